package com.cyrarex.lz.star.spout;

import java.util.Map;
import java.util.Stack;

/**
 * One mapping command (such as "@int"). Its parameters are popped from the command stack, and a
 * parameter that is itself a command is evaluated first, so "@int @field 3" is the third field
 * as an Integer.
 */
public abstract class FieldProcessor {
  private Map<String, FieldProcessor> processors;

  public FieldProcessor(Map<String, FieldProcessor> processors) {
    this.processors = processors;
  }

  public abstract Object process(String field, Stack<String> params) throws LogFormatException;

  protected Object evalParam(String field, Stack<String> params) throws LogFormatException {
    if (params.empty())
      throw new LogFormatException("Missing parameter in the mapping of " + field);
    String token = params.pop();
    if (!token.startsWith("@"))
      return token;
    FieldProcessor processor = processors.get(token);
    if (processor == null)
      throw new IllegalStateException("Unrecognized command " + token);
    return processor.process(field, params);
  }
}
