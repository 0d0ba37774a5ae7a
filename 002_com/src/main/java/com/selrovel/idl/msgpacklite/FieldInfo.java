/*
 * Per-field record built by MarshalMeta: the reflected field, its FieldId number and its types.
 */
package com.selrovel.idl.msgpacklite;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

public class FieldInfo {

    public Field field;
    public Class<?> fieldClazz;
    public int fieldId;
    public Type genericType;
}
