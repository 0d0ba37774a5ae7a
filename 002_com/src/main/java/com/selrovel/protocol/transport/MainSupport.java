/*
 * Base for an application's command-line entry point, where run accepts exactly one argument. init
 * writes start and stop shell scripts and copies logback.xml and application.conf from the class
 * path into the working directory. start calls the subclass's start, then registers a hook that
 * runs shutdown and closes LWP when the JVM exits. Any other input prints a usage line.
 */
package com.selrovel.protocol.transport;

import com.selrovel.protocol.LWP;
import com.google.common.base.Charsets;
import com.google.common.io.ByteStreams;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;

/**
 * <pre>
 *
 * Application main entry
 *
 * </pre>
 */
public abstract class MainSupport {

    /**
     * With java -jar this is the jar's path, which the generated scripts reuse.
     */
    public static final String JAR = System.getProperty("java.class.path");

    public void run(String[] args) throws Exception {

        switch (args.length) {

            case 1:
                if ("init".equals(args[0])) {
                    init();
                    return;
                }
                if ("start".equals(args[0])) {
                    start();
                    // The hook is registered only after start returns normally; if start throws,
                    // no hook is added.
                    Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
                        @Override
                        public void run() {
                            shutdown();
                            LWP.close();
                        }
                    }, "lws-proxy-server-shutdown"));
                    return;
                }

            // An unmatched single argument falls through to here and ends at the usage line.
            default:
                break;
        }

        System.err.println("Usage: java -jar " + JAR + " init");
    }


    public abstract void start() throws Exception;

    protected void shutdown() {

    }

    protected void init() throws Exception {
        Files.write(startShell(), new File("./start.sh"), Charsets.UTF_8);
        Files.write(stopShell(), new File("./stop.sh"), Charsets.UTF_8);
        copyOutResource("logback.xml");
        copyOutResource("application.conf");
    }

    protected void copyOutResource(String name) throws IOException {
        Files.write(bytesOfResource(name), new File("./" + name));
    }

    protected byte[] bytesOfResource(String name) throws IOException {
        return ByteStreams.toByteArray(ClassLoader.getSystemResourceAsStream(name));
    }

    /**
     * The start script runs this same jar in the background with a 2g heap, reading logging and
     * config files from the working directory.
     */
    protected CharSequence startShell() {
        return "#! /bin/bash\n"
                + "export JVM_OPTS='-Xmx2g -Xms2g'\n"
                + "nohup java $JVM_OPTS -Dlogback.configurationFile=./logback.xml -Dconfig.file=./application.conf -jar " + JAR + " start &";
    }

    /**
     * Kills every process jps lists under this jar's file name. The pid is taken as the number
     * that starts the line.
     */
    protected CharSequence stopShell() {
        return "#! /bin/bash\n"
                + "jps | grep " + JAR.substring(JAR.lastIndexOf('/') + 1) + " | grep -oE '^[0-9]+' | xargs kill";
    }
}
