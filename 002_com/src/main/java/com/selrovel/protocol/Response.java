package com.selrovel.protocol;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class Response extends Message<Response, Response.Status> {

    Response(Status startLine, Map<String, List<String>> headers, Content body) {
        super(startLine, headers, body);
    }

    @Override
    protected Response copy(Status startLine, Map<String, List<String>> headers, Content body) {
        return new Response(startLine, headers, body);
    }

    /**
     * A response status, written on the wire as its start line "code reason". Each status made
     * registers itself under its code (the first one made for a code stays), so a decoded start
     * line maps back to the statuses that status.Transport defines.
     */
    public static class Status {

        private static final ConcurrentMap<Integer, Status> BY_CODE = new ConcurrentHashMap<Integer, Status>();

        private final int code;
        private final String reason;

        public Status(int code, String reason) {
            this.code = code;
            this.reason = reason;
            BY_CODE.putIfAbsent(code, this);
        }

        public int code() {
            return code;
        }

        public String reason() {
            return reason;
        }

        @Override
        public String toString() {
            return code + " " + reason;
        }

        /**
         * Parses a start line "code reason" back to the status registered for the code, or to a new
         * one. A line that does not start with a number throws IllegalArgumentException.
         */
        public static Status parse(String startLine) {
            int sp = startLine.indexOf(' ');
            String codeText = sp < 0 ? startLine : startLine.substring(0, sp);
            int code;
            try {
                code = Integer.parseInt(codeText);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Invalid response start line: " + startLine);
            }
            Status status = BY_CODE.get(code);
            return status != null ? status : new Status(code, sp < 0 ? "" : startLine.substring(sp + 1));
        }
    }
}
