package com.selrovel.idl.common;

/**
 * The log sink used until LoggerFactory.setLogger installs another: prints to standard output.
 */
public class StdoutLogger implements Logger {

    @Override
    public void error(String msg) {
        System.out.println(msg);
    }

    @Override
    public void error(String msg, Throwable t) {
        System.out.println(msg);
        t.printStackTrace(System.out);
    }
}
