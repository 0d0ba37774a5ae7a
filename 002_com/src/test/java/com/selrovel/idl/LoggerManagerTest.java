/*
 * Checks LoggerManager.changeLogLevel by sending System.err to a buffer and asserting which lines
 * reach it. Level 3 is ERROR, so warnings are dropped. "warn" lets warnings through again, and
 * "fatal" switches logging off. An unknown name prints no failure message, and errors still stay
 * silent after it. The finally block restores the real stream and level 1 before the assertions
 * run.
 */
package com.selrovel.idl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class LoggerManagerTest {

    @Test
    public void changeLogLevelChangesWhatIsLogged() {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush makes each logged line land in the buffer as soon as it is printed.
        System.setErr(new PrintStream(out, true));
        try {
            // changeLogLevel returns the new level's name; at ERROR, the warning on the next line
            // is not logged.
            assertEquals("ERROR", LoggerManager.changeLogLevel(3));
            LoggerManager.LOGGER.warn("T", "line one");
            LoggerManager.LOGGER.error("T", "line two");
            LoggerManager.changeLogLevel("warn");
            LoggerManager.LOGGER.warn("T", "line three");
            // "fatal" gives the OFF level that the "change log level to OFF" assertion checks.
            LoggerManager.changeLogLevel("fatal");
            LoggerManager.LOGGER.error("T", "line four");
            LoggerManager.changeLogLevel("no such level");
            LoggerManager.LOGGER.error("T", "line five");
        } finally {
            System.setErr(err);
            // The real stream is restored first, so the message from this reset does not land in
            // the captured buffer.
            LoggerManager.changeLogLevel(1);
        }
        String log = out.toString();
        assertFalse(log.contains("line one"));
        assertTrue(log.contains("line two"));
        assertTrue(log.contains("change log level to WARN"));
        assertTrue(log.contains("line three"));
        assertTrue(log.contains("change log level to OFF"));
        assertFalse(log.contains("line four"));
        assertFalse(log.contains("change log level failed"));
        assertFalse(log.contains("line five"));
    }
}
