package com.selrovel.rpc.server.conf;

/**
 * A protocol the services are published on and the port it listens on; by default "lwp" on 7001.
 */
public class ProtocolMeta {

    public static final String DEFAULT_PROTOCOL = "lwp";

    public static final int DEFAULT_PORT = 7001;

    private final String name;
    private final int port;

    private ProtocolMeta(String name, int port) {
        this.name = name;
        this.port = port;
    }

    public static ProtocolMeta defaultMeta() {
        return new ProtocolMeta(DEFAULT_PROTOCOL, DEFAULT_PORT);
    }

    public static ProtocolMeta getNewMeta(String protocol, int port) {
        return new ProtocolMeta(protocol, port);
    }

    public String getName() {
        return name;
    }

    public int getPort() {
        return port;
    }
}
