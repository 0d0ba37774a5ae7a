/*
 * Holds filter expression text, trimmed on construction, so " a " and "a" are equal filters; a
 * null expression throws at construction. and and or build a new filter that wraps both operands
 * in parentheses: for example, a and b gives "(a) and (b)". Equality, hash and toString use only
 * the text.
 */
package com.alibaba.tt.sub.impl;

import com.alibaba.tt.sub.Filter;
import com.google.common.base.Objects;

public class FilterImpl implements Filter {
    private String value ;

    public FilterImpl (String filter) {
        this.value = filter.trim();
    }

    public String getValue() {
        return this.value;
    }

    public Filter and (Filter filter) {
        return new FilterImpl("(" + value + ") and " + "(" + filter.getValue() + ")");
    }

    public Filter or (Filter filter) {
        return new FilterImpl("(" + value + ") or " + "(" + filter.getValue() + ")");

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if ( !(o instanceof FilterImpl)) {
            return false;
        }

        FilterImpl filter = (FilterImpl) o;
        return Objects.equal(this.value, filter.value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.value);
    }

    @Override
    public String toString() {
       return Objects.toStringHelper(this)
               .add("value", this.value)
               .toString();
    }
}
