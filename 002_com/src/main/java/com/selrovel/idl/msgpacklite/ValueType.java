/*
 * Kinds of value msgpacklite distinguishes; dates form their own kind next to raw bytes.
 */
package com.selrovel.idl.msgpacklite;

public enum ValueType {
    NIL, BOOLEAN, INTEGER, FLOAT, ARRAY, MAP, DATE, RAW;
}
