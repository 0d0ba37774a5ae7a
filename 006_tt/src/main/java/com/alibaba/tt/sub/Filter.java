/*
 * A filter expression held as text, combinable with another by and or or.
 */
package com.alibaba.tt.sub;

public interface Filter {
    public String getValue ();

    public Filter and(Filter filter);

    public Filter or (Filter filter);
}
