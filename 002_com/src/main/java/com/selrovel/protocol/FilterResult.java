/*
 * Pairs a response with a request, as returned by request filters.
 */
package com.selrovel.protocol;

public interface FilterResult {

    Response getResponse();

    public Request getRequest();
}
