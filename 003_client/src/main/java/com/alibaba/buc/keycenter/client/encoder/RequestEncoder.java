package com.alibaba.buc.keycenter.client.encoder;

/**
 * message encoding for signature
 */
public interface RequestEncoder<ClientRequest> {

    /**
     * Sets the signing fields on the request in place, once per request sent.
     */
    void encode(ClientRequest request);

}
