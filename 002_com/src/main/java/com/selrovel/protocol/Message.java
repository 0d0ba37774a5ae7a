package com.selrovel.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An immutable LWP message: a start line, headers (each name with its values in arrival order) and
 * a body. Every setter returns a changed copy.
 */
public abstract class Message<M extends Message<M, S>, S> {

    private final S startLine;
    private final Map<String, List<String>> headers;
    private final Content body;

    protected Message(S startLine, Map<String, List<String>> headers, Content body) {
        this.startLine = startLine;
        this.headers = Collections.unmodifiableMap(headers);
        this.body = body == null ? Content.NO_CONTENT : body;
    }

    protected abstract M copy(S startLine, Map<String, List<String>> headers, Content body);

    public S startLine() {
        return startLine;
    }

    public Map<String, List<String>> headers() {
        return headers;
    }

    public Content body() {
        return body;
    }

    public M body(Content body) {
        return copy(startLine, headers, body);
    }

    /**
     * The first value of the header, or null when it is absent.
     */
    public <T> T peek(Header<T> header) {
        String value = peek(header.name());
        return value == null ? null : header.decode(value);
    }

    public <T> T peek(Header<T> header, T dflt) {
        T value = peek(header);
        return value == null ? dflt : value;
    }

    public String peek(String name) {
        List<String> values = headers.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /**
     * Every value of the header; empty when it is absent.
     */
    public <T> List<T> get(Header<T> header) {
        List<T> result = new ArrayList<T>();
        List<String> values = headers.get(header.name());
        if (values != null) {
            for (String value : values) {
                result.add(header.decode(value));
            }
        }
        return result;
    }

    public boolean contains(Header<?> header) {
        return headers.containsKey(header.name());
    }

    /**
     * A null value removes the header.
     */
    public <T> M set(Header<T> header, T value) {
        return value == null ? remove(header) : set(header.name(), header.encode(value));
    }

    /**
     * A null or empty list removes the header.
     */
    public <T> M set(Header<T> header, List<T> values) {
        if (values == null || values.isEmpty()) {
            return remove(header);
        }
        List<String> encoded = new ArrayList<String>();
        for (T value : values) {
            encoded.add(header.encode(value));
        }
        return set(header.name(), encoded);
    }

    public M set(String name, String value) {
        return set(name, Collections.singletonList(value));
    }

    public M set(String name, List<String> values) {
        Map<String, List<String>> copy = new LinkedHashMap<String, List<String>>(headers);
        copy.put(name, Collections.unmodifiableList(new ArrayList<String>(values)));
        return copy(startLine, copy, body);
    }

    /**
     * Appends a value after the values the header already has.
     */
    public <T> M push(Header<T> header, T value) {
        List<String> values = new ArrayList<String>();
        if (headers.containsKey(header.name())) {
            values.addAll(headers.get(header.name()));
        }
        values.add(header.encode(value));
        return set(header.name(), values);
    }

    public M remove(Header<?> header) {
        Map<String, List<String>> copy = new LinkedHashMap<String, List<String>>(headers);
        copy.remove(header.name());
        return copy(startLine, copy, body);
    }
}
