/*
 * A checked exception with no fields of its own; its four constructors pass message and cause
 * straight to Exception.
 */
package com.alibaba.tt.exception;

public class PirateException extends Exception
{
    public PirateException()
    {
    }

    public PirateException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public PirateException(String message)
    {
        super(message);
    }

    public PirateException(Throwable cause)
    {
        super(cause);
    }
}
