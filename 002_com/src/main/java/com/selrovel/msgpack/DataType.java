/*
 * Eleven value kinds: nil, boolean, six numeric widths, array, map and raw.
 */
package com.selrovel.msgpack;

public enum DataType {
  NIL,
  BOOLEAN,
  BYTE,
  SHORT,
  INTEGER,
  LONG,
  FLOAT,
  DOUBLE,
  ARRAY,
  MAP,
  RAW
}
