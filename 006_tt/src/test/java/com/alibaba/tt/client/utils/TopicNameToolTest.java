/*
 * Runs TopicNameTool's main with standard output captured as UTF-8 and compares each printed line
 * with the expected value. The split keeps trailing empty strings, so the "" entries at both ends
 * mean the output starts with an empty line and ends with a line break.
 */
package com.alibaba.tt.client.utils;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class TopicNameToolTest {

    @Test
    public void mainPrintsTheNamesItComputes() throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            TopicNameTool.main(new String[0]);
        } finally {
            // Restored in finally, so a main that throws does not leave later tests printing into
            // the buffer.
            System.setOut(old);
        }
        String[] lines = out.toString("UTF-8").split("\\r?\\n", -1);
        assertArrayEquals(new String[] {"", "dd", "true", "tst", "true", "true", "key[0-9]/.*", "dfs", "cf1",
                "chat", "topic2", "ts", ""}, lines);
    }
}
