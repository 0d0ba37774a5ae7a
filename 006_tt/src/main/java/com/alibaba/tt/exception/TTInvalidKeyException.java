/*
 * Checked exception for a rejected property key; TTLogBlock.setProp throws it for reserved keys
 * and for keys with the reserved prefix.
 */
package com.alibaba.tt.exception;

/**
 * Prop的key是非法的.
 * 
 */
public class TTInvalidKeyException extends Exception
{
    public TTInvalidKeyException()
    {
    }

    public TTInvalidKeyException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public TTInvalidKeyException(String message)
    {
        super(message);
    }

    public TTInvalidKeyException(Throwable cause)
    {
        super(cause);
    }
}
