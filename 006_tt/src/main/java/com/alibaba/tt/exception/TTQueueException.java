/*
 * Checked exception for queue failures; TTLogImpl rethrows it unchanged from cluster construction
 * and wraps any other exception in it.
 */
package com.alibaba.tt.exception;

/**
 * 队列通道常规异常，表示发生了IO问题
 * 
 */
public class TTQueueException extends Exception
{

    public TTQueueException()
    {
        super();
    }

    public TTQueueException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public TTQueueException(String message)
    {
        super(message);
    }

    public TTQueueException(Throwable cause)
    {
        super(cause);
    }
}
