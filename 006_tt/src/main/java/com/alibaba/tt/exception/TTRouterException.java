/*
 * Checked exception for routing failures; its four constructors forward an optional message and
 * cause to Exception unchanged.
 */
package com.alibaba.tt.exception;

/**
 * 路由异常
 * 
 */
public class TTRouterException extends Exception
{

    public TTRouterException()
    {
        super();
    }

    public TTRouterException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public TTRouterException(String message)
    {
        super(message);
    }

    public TTRouterException(Throwable cause)
    {
        super(cause);
    }
}
