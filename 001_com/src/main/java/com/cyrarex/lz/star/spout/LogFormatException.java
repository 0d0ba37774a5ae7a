/*
 * Checked exception carrying a message about a malformed log value.
 */
package com.cyrarex.lz.star.spout;

public class LogFormatException extends Exception {
  private static final long serialVersionUID = -2559917850727629596L;
  public LogFormatException(String string) {
    super(string);
  }
}
