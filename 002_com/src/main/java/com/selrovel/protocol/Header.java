/*
 * Pairs a header name with a codec between its typed value and the wire text. Message uses name()
 * as the map key, calls encode on set and push, and calls decode on peek and get. Four subclasses
 * cover strings, which pass through unchanged, integers, booleans and URIs. The last three trim
 * surrounding whitespace before parsing, so a value written as " 42 " reads back as 42.
 */
package com.selrovel.protocol;

import java.net.URI;

/**
 * A typed header: its name on the wire and how its values are written as text and read back.
 */
public abstract class Header<T> {

    private final String name;

    protected Header(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    public abstract String encode(T value);

    public abstract T decode(String value);

    @Override
    public String toString() {
        return name;
    }

    public static class StringHeader extends Header<String> {
        public StringHeader(String name) {
            super(name);
        }

        public String encode(String value) {
            return value;
        }

        public String decode(String value) {
            return value;
        }
    }

    public static class IntegerHeader extends Header<Integer> {
        public IntegerHeader(String name) {
            super(name);
        }

        public String encode(Integer value) {
            return value.toString();
        }

        public Integer decode(String value) {
            return Integer.valueOf(value.trim());
        }
    }

    public static class BooleanHeader extends Header<Boolean> {
        public BooleanHeader(String name) {
            super(name);
        }

        public String encode(Boolean value) {
            return value.toString();
        }

        public Boolean decode(String value) {
            // Boolean.valueOf yields false for any text other than "true" in any case, so a
            // garbled value reads as false rather than failing.
            return Boolean.valueOf(value.trim());
        }
    }

    public static class URIHeader extends Header<URI> {
        public URIHeader(String name) {
            super(name);
        }

        public String encode(URI value) {
            return value.toString();
        }

        public URI decode(String value) {
            return URI.create(value.trim());
        }
    }
}
