/*
 * Static diagnostics helpers built on the JVM management beans. formatException logs one
 * internal-error line with the start line, the "mid" header, the caller and the real IP. jstack
 * writes every thread's dump to a stream, and memoryUsed writes heap usage and returns the share
 * in use. jmap writes a heap dump file through the HotSpot diagnostic bean.
 */
package com.selrovel.rpc.server.utils;

import com.selrovel.idl.LoggerManager;
import com.selrovel.rpc.server.RpcRequestContext;
import com.sun.management.HotSpotDiagnosticMXBean;
import com.taobao.middleware.logger.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.lang.management.ThreadInfo;
import java.nio.charset.StandardCharsets;

/**
 * Error logging and JVM dumps for the RPC server.
 */
public class IDLCommonTools {

    private static final Logger logger = LoggerManager.LOGGER;

    public static void formatException(RpcRequestContext requestContext, String callerIp, String realIp, Throwable t) {
        logger.error("idl-001", "idl_internal_error uri " + requestContext.getStartLine() + " mid "
                + requestContext.getHeader("mid") + " caller " + callerIp + " real-ip " + realIp, t);
    }

    public static void jstack(OutputStream out) throws IOException {
        // Includes locked monitors and synchronizers; ThreadInfo.toString prints only a shortened
        // stack for each thread.
        for (ThreadInfo info : ManagementFactory.getThreadMXBean().dumpAllThreads(true, true)) {
            out.write(info.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Writes the heap usage to out and returns the used share of the maximum heap.
     */
    public static double memoryUsed(OutputStream out) throws IOException {
        MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
        out.write(("heap " + heap + "\n").getBytes(StandardCharsets.UTF_8));
        // getMax is -1 when no maximum is defined, so the committed size is used instead. For
        // example, 512 MB used of a 2048 MB maximum returns 0.25.
        return (double) heap.getUsed() / (heap.getMax() > 0 ? heap.getMax() : heap.getCommitted());
    }

    public static void jmap(String file, boolean live) throws IOException {
        // With live set, only reachable objects are dumped; dumpHeap fails with an IOException
        // when the file already exists.
        ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(file, live);
    }
}
