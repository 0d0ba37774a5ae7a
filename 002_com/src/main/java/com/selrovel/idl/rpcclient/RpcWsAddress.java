/*
 * Holds a service domain paired with a concrete server URI, as returned by the round robin and
 * used by the proxy as its ask target and remote IP.
 */
package com.selrovel.idl.rpcclient;

import java.net.URI;

public class RpcWsAddress {
    public String sdomain;
    public URI address;

    public RpcWsAddress(String sdomain, URI address) {
        this.sdomain = sdomain;
        this.address = address;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return Boolean.TRUE;
        }
        if (obj instanceof RpcWsAddress) {
            if (!sdomain.equals(((RpcWsAddress) obj).sdomain)) {
                return Boolean.FALSE;
            }
            return address.equals(((RpcWsAddress) obj).address);
        }
        return Boolean.FALSE;

    }

    @Override
    public int hashCode() {
        // Hashes the concatenated text, so an equal domain and address give equal hashes.
        return (sdomain + address.toString()).hashCode();
    }

    @Override
    public String toString() {
        return sdomain + " " + address.toString();
    }
}
