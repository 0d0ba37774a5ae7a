/*
 * A request message whose start line is a Path; copy builds a new Request from the given parts. A
 * Path holds a value that must be non-empty and start with '/'. It compares by exact string and
 * matches by prefix.
 */
package com.selrovel.protocol;

import java.util.List;
import java.util.Map;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class Request extends Message<Request, Request.Path> {

    /**
     * Package-private, so code outside the package creates requests through LWP.request.
     */
    Request(Path startLine, Map<String, List<String>> headers, Content body) {
        super(startLine, headers, body);
    }

    @Override
    protected Request copy(Path startLine, Map<String, List<String>> headers, Content body) {
        return new Request(startLine, headers, body);
    }

    /**
     * Path
     */
    public static class Path {

        private final String value;

        public Path(String value) {
            Preconditions.checkArgument(!Preconditions.isNullOrEmpty(value), "Path value should not be null or empty.");
            Preconditions.checkArgument(value.charAt(0) == '/', "Path value should start withs '/'.");
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            Path path = (Path) o;
            return value.equals(path.value);
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        /**
         * This is a plain prefix test, not a pattern: the path /user/list matches "/user" and also
         * "/us".
         */
        public boolean matches(String value) {
            return this.value.startsWith(value);
        }
    }
}
