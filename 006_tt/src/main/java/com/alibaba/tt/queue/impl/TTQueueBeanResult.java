package com.alibaba.tt.queue.impl;

import java.util.Arrays;

/**
 * Filled by Gson from the queue service's reply: result 1 means OK, data holds the queues.
 */
public class TTQueueBeanResult {
    private int result;
    private String message;
    private TTQueueBean[] data = new TTQueueBean[0];

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public TTQueueBean[] getData() {
        return data;
    }

    /**
     * Every reader must number the queues alike, so they are put in queue name order.
     */
    public void sort() {
        if (data != null) {
            Arrays.sort(data);
        }
    }
}
