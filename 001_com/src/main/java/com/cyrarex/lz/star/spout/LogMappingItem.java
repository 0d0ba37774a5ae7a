package com.cyrarex.lz.star.spout;

import java.util.Stack;

/**
 * One line of a mapping: the StarLogProtos field name and the prefix-notation expression that
 * gives its value, e.g. "buyer_id = @field 6".
 */
public class LogMappingItem {
  private String name;
  private String[] tokens;

  public LogMappingItem(String name, String expression) {
    this.name = name;
    this.tokens = expression.trim().length() == 0 ? new String[0] : expression.trim().split("\\s+");
  }

  public String getName() {
    return name;
  }

  /**
   * Leaves the expression's tokens on the stack with the first one on top.
   */
  public void fillCommandStack(Stack<String> stack) {
    stack.clear();
    for (int i = tokens.length - 1; i >= 0; i--)
      stack.push(tokens[i]);
  }
}
