/*
 * Checks that LwpInitializer permits start-up only when enable.pandora.lwp is "true". When it
 * does, it sets wire.log.forbidden and access.log.forbidden to "true" unless they are already set.
 */
package com.selrovel.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taobao.pandora.api.service.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LwpInitializerTest {

    private final Context context = new Context() { };

    /**
     * Runs both before and after each test, so these JVM-wide properties do not leak into other
     * tests.
     */
    @Before
    @After
    public void clear() {
        System.clearProperty("enable.pandora.lwp");
        System.clearProperty("wire.log.forbidden");
        System.clearProperty("access.log.forbidden");
    }

    @Test
    public void refusedUnlessEnabled() {
        // Unset and "false" are both refused, and a refusal sets neither log property.
        assertFalse(new LwpInitializer().permitStartup(context));
        System.setProperty("enable.pandora.lwp", "false");
        assertFalse(new LwpInitializer().permitStartup(context));
        assertNull(System.getProperty("wire.log.forbidden"));
        assertNull(System.getProperty("access.log.forbidden"));
    }

    @Test
    public void enabledTurnsLogsOffUnlessSet() {
        System.setProperty("enable.pandora.lwp", "true");
        // A value that is already set is kept. Only the unset wire.log.forbidden gets "true".
        System.setProperty("access.log.forbidden", "false");
        assertTrue(new LwpInitializer().permitStartup(context));
        assertEquals("true", System.getProperty("wire.log.forbidden"));
        assertEquals("false", System.getProperty("access.log.forbidden"));
    }
}
