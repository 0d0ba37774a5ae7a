/*
 * Stand-in for the VIPServer naming client (com.taobao.vipserver.client.core.VIPClient), which no public registry
 * serves: an address table in this process. A domain is seeded from the system property
 * "vipserver.<domain>" (comma-separated host:port), registered with addIP4Dom and withdrawn with remvIP4Dom;
 * srvIP hands out its addresses in turn.
 */
package com.taobao.vipserver.client.core;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class VIPClient {

    private static final ConcurrentMap<String, List<String>> DOMAINS = new ConcurrentHashMap<String, List<String>>();
    private static final AtomicInteger NEXT = new AtomicInteger();

    public static String srvIP(String domain) {
        List<String> ips = ips(domain);
        if (ips.isEmpty()) {
            throw new IllegalStateException("no address for domain " + domain);
        }
        return ips.get((NEXT.getAndIncrement() & Integer.MAX_VALUE) % ips.size());
    }

    public static void addIP4Dom(String domain, String token, String ip) {
        List<String> ips = ips(domain);
        if (!ips.contains(ip)) {
            ips.add(ip);
        }
    }

    public static void remvIP4Dom(String domain, String token, String ip) {
        ips(domain).remove(ip);
    }

    private static List<String> ips(String domain) {
        List<String> ips = DOMAINS.get(domain);
        if (ips == null) {
            ips = new CopyOnWriteArrayList<String>();
            String seed = System.getProperty("vipserver." + domain);
            if (seed != null) {
                for (String ip : seed.split(",")) {
                    ips.add(ip.trim());
                }
            }
            List<String> old = DOMAINS.putIfAbsent(domain, ips);
            ips = old == null ? ips : old;
        }
        return ips;
    }
}
