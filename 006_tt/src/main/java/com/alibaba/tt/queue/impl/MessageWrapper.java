/*
 * Pairs a delivered Message with its MessageKey, so the receiver can acknowledge the message
 * through the key after processing it.
 */
package com.alibaba.tt.queue.impl;

import com.alibaba.tt.client.Message;

public class MessageWrapper {
    private final Message message;
    private final MessageKey key;
    public MessageWrapper(Message message, MessageKey key) {
        this.message = message;
        this.key = key;
    }
    
    public Message getMessage() {
        return message;
    }
    
    public MessageKey getMessageKey() {
        return key;
    }
}
