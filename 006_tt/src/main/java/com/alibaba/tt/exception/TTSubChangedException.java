package com.alibaba.tt.exception;

/**
 * The position where has been consumed in the subscription queue 
 * has been deleted,send or follow will get this exception. needs 
 * to notify the users 
 *
 */
public class TTSubChangedException extends Exception
{

    /**
     * Declared by every TTLogInput read, so readers must handle a consumed position that no longer
     * exists.
     */
    public TTSubChangedException()
    {
        super();
    }

    public TTSubChangedException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public TTSubChangedException(String message)
    {
        super(message);
    }

    public TTSubChangedException(Throwable cause)
    {
        super(cause);
    }

}
