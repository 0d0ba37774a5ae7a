/*
 * Checked exception for a server in safemode, declared by the read methods of the log inputs; its
 * constructors only forward message and cause to Exception.
 */
package com.alibaba.tt.exception;

/**
 * 表示服务器此时处于safemode，无法继续处理请求 无法使用的队列(safemode)，可以按照返回值的异常等待或主动重建队列，重建CQ/PQ
 * 
 */
public class TTQueueSafemodeException extends Exception
{

    public TTQueueSafemodeException()
    {
        super();
    }

    public TTQueueSafemodeException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public TTQueueSafemodeException(String message)
    {
        super(message);
    }

    public TTQueueSafemodeException(Throwable cause)
    {
        super(cause);
    }
}
