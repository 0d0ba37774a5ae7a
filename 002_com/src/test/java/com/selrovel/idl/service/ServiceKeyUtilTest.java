/*
 * Checks how ServiceKeyUtil.getFull turns a request path into a registry key. "/r/Service/method"
 * gives "Service.method", and "/r/Adaptor/alias/methodAlias" gives the alias key. Paths with other
 * shapes give null, and a suffix set in ServiceMeta is appended to the service part after an
 * underscore. The keys are compared with MethodSignature's getKey and getAliasKey, so the client
 * path and the server key stay in step. The @After hook clears the suffix because SERVICE_META is
 * one shared object.
 */
package com.selrovel.idl.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.selrovel.idl.Alias;
import com.selrovel.idl.rpcclient.RpcClientUtils;
import com.selrovel.rpc.server.conf.ServiceMeta;
import com.selrovel.rpc.server.invoke.MethodSignature;

import org.junit.After;
import org.junit.Test;

/**
 * The client's path and the server's registry key meet: plain, through the adaptor, by alias, with
 * the server's suffix.
 */
public class ServiceKeyUtilTest {

    /**
     * The interface's alias "svc" and the method alias "buy" give the alias key tested through the
     * adaptor path.
     */
    @Alias("svc")
    interface Shop extends SRemote {
        @Alias("buy")
        void order(String item);

        /**
         * No alias, so its alias key still uses the method name, as "/r/svc/list" shows.
         */
        void list();
    }

    @After
    public void noSuffix() {
        // Runs after each test so the suffix set below does not change keys in other tests.
        ServiceMeta.SERVICE_META.setServiceSuffix(null);
    }

    @Test
    public void pathsGiveRegistryKeys() throws Exception {
        assertEquals("Shop.list", ServiceKeyUtil.getFull("/r/Shop/list"));
        assertEquals("svc.buy", ServiceKeyUtil.getFull("/r/Adaptor/svc/buy"));
        // "/r/status" has too few segments, "/!" does not parse, and ".../list/more" has too many;
        // each gives null.
        assertNull(ServiceKeyUtil.getFull("/r/status"));
        assertNull(ServiceKeyUtil.getFull("/!"));
        assertNull(ServiceKeyUtil.getFull("/r/Shop/list/more"));

        ServiceMeta.SERVICE_META.setServiceSuffix("gray");
        // With the suffix "gray", the service part becomes "Shop_gray".
        assertEquals("Shop_gray.list", ServiceKeyUtil.getFull("/r/Shop/list"));
        MethodSignature order = new MethodSignature(null, Shop.class, "svc", Shop.class.getMethod("order", String.class));
        MethodSignature list = new MethodSignature(null, Shop.class, "svc", Shop.class.getMethod("list"));
        assertEquals(order.getAliasKey(), ServiceKeyUtil.getFull("/r/Adaptor/svc/buy"));
        assertEquals(list.getKey(), ServiceKeyUtil.getFull("/r/Shop/list"));
        assertEquals(list.getAliasKey(), ServiceKeyUtil.getFull("/r/svc/list"));
    }

    @Test
    public void missingResultIsRaised() throws Throwable {
        try {
            // A null response value is expected to throw NullPointerException rather than return.
            RpcClientUtils.processResponseValue(null);
            fail();
        } catch (NullPointerException expected) {
        }
    }
}
