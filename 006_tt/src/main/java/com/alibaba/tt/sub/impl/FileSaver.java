/*
 * Stores each subscription's offset in a local file under a directory, which is created on
 * construction, and reads it back. save writes the offset value and the status version as two
 * lines to a temporary file, then replaces the target by deleting it and renaming the temporary
 * file in its place. load returns both lines in an offset bean's data map, or null when the file
 * is missing or cannot be read. load ignores the extension and the access key.
 */
package com.alibaba.tt.sub.impl;

import com.alibaba.tt.exception.TTQueueException;
import com.alibaba.tt.sub.Saver;
import com.alibaba.tt.util.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileSaver implements Saver {
    final private static Logger log = org.slf4j.LoggerFactory.getLogger(FileSaver.class);

    private String dir;

    public FileSaver(String checkdir) {
        this.dir = checkdir;
        File file = new File(dir);
        file.mkdirs();
    }

    public boolean save(OffsetWrapper offset) {
        TTSubStatus status = offset.getSatus();
        // The path is dir/queue.subid, for example /tmp/q1.s1, with the temporary copy at
        // /tmp/q1.s1.tmp. The extension plays no part, so subscriptions that differ only by
        // extension share one file.
        final String filepath = this.dir + "/" + status.getQueue().getName() + "." + status.getQueue().getSubid();
        final String tmpfilepath = filepath + ".tmp";

        try {
            File tmpfile = new File(tmpfilepath);
            FileOutputStream out = new FileOutputStream(tmpfile);
            // getBytes uses the platform charset, the same default that load's reader decodes
            // with.
            out.write(offset.getOffset().getValue().getBytes());
            out.write("\n".getBytes());
            out.write(status.getVersion().getBytes());
            out.close();

            File file = new File(filepath);
            // The delete comes first because File.renameTo is platform-dependent and can fail when
            // the target exists; between delete and rename there is no file at that path.
            if (file.exists())
                file.delete();
            if (tmpfile.renameTo(file))
                return true;
            else {
                log.error("rename " + tmpfile.getAbsolutePath() + " to " + file.getAbsolutePath() + " failed.");
                return false;
            }

        } catch (IOException e) {
            // Write and close failures are reported as false, so CheckPoint leaves the wrapper
            // unsaved and tries again on a later pass.
            log.error("{}", e);
        }

        return false;
    }

    /**
     * 返回的人消息中包含两个字段：
     * offset
     * version
     */
    public OffsetBean load(String queuename, String extention, String subid, String accesskey)
            throws TTQueueException {
        final String filepath = this.dir + "/" + queuename + "." + subid;

        File file = new File(filepath);
        FileInputStream in;
        try {
            in = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            log.warn(filepath + " is not exist.");
            return null;
        }
        InputStreamReader reader = new InputStreamReader(in);
        BufferedReader breader = new BufferedReader(reader);
        try {
            // readLine returns null at end of file: a one-line file gives a null version, and an
            // empty file gives null for both entries.
            String rowkey = breader.readLine();
            String version = breader.readLine();
            OffsetBean bean = new OffsetBean();
            bean.getData().put("offset",rowkey);
            bean.getData().put("version",version);
            return bean;
        } catch (IOException e) {
            log.warn("{}", e);
            return null;
        } finally {
            try {
                breader.close();
            } catch (IOException e) {
                ;
            }
        }
    }

    /**
     * Manual check that loads one hard-coded subscription from the configured checkpoint
     * directory, default /tmp, and prints the bean's message.
     */
    public static void main(String[] args) throws TTQueueException {
        Saver saver = new FileSaver(Config.getWithDefault("checkpoint_dir", "/tmp"));
        OffsetBean bean = saver.load("id1", null, "B7F44C2C6E094261ABADF173B8B6562C", "");
        System.out.println(bean.getMessage());
    }
}
