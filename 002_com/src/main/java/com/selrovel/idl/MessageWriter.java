/*
 * Serializes Java object graphs into MessagePack-style bytes held in memory. write dispatches on
 * the runtime class: Marshal types go through writeMarshalObject, which takes MarshalMeta's cached
 * field list and emits a map keyed by numeric field ids. Maps, lists and arrays call back into
 * write for each element. Every value goes to one packer that writes into a shared byte buffer, so
 * consecutive write calls append to the same output, which toByteArray copies out.
 */
package com.selrovel.idl;

import com.selrovel.idl.msgpacklite.FieldInfo;
import com.selrovel.idl.msgpacklite.FieldPair;
import com.selrovel.idl.msgpacklite.MarshalMeta;
import com.selrovel.idl.msgpacklite.MessageException;
import com.selrovel.idl.msgpacklite.PackConfig;
import com.selrovel.idl.msgpacklite.PackEnum;
import com.selrovel.idl.msgpacklite.packer.MessagePackPacker;
import com.selrovel.idl.msgpacklite.packer.StreamOutput;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MessageWriter {

    /**
     * Chain of streams ending in this in-memory buffer: the packer writes through StreamOutput and
     * DataOutputStream into it.
     */
    private ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    private DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
    private StreamOutput output = new StreamOutput(dataOutputStream);
    private MessagePackPacker packer = new MessagePackPacker(output);

    /**
     * Returns a copy of the bytes that have reached the buffer so far; it can be called again
     * after further writes.
     */
    public byte[] toByteArray() {
        return byteArrayOutputStream.toByteArray();
    }

    public void writeMarshalObject(Class<?> clazz, Object object) throws IOException, IllegalAccessException {
        MarshalMeta.MarshalObjectMeta meta = MarshalMeta.get(clazz);
        List<FieldInfo> fields = meta.fields;
        // A class with no qualifying fields is still written as an empty map, never omitted.
        if (fields == null || fields.size() == 0) {
            packer.writeMapBegin(0);
            packer.writeMapEnd();
            return;
        }

        // Entries are collected before the header is written because the map size must count only
        // non-null fields. Example: fields 1, 2, 3 with field 2 null give a two-entry map keyed 1
        // and 3.
        List<FieldPair<Short, Object>> fieldPairList = new ArrayList<FieldPair<Short, Object>>();
        for (FieldInfo field : fields) {
            Object value = field.field.get(object);
            if (value == null) {
                continue;
            }
            // The id is narrowed to short, so only ids within the short range keep their value on
            // the wire.
            FieldPair<Short, Object> fieldPair = new FieldPair<Short, Object>((short) field.fieldId, value);
            fieldPairList.add(fieldPair);
        }

        packer.writeMapBegin(fieldPairList.size());
        for (FieldPair<Short, Object> fieldPair : fieldPairList) {
            packer.write(fieldPair.first);
            write(fieldPair.second);
        }
        packer.writeMapEnd();
    }

    @SuppressWarnings({"unchecked"})
    public void write(Object object) throws IOException, IllegalAccessException {
        if (object == null) {
            packer.writeNil();
            return;
        }

        Class<?> clazz = object.getClass();
        // Marshal is tested first, so a Marshal class that is also a Map or List is still written
        // field by field.
        boolean hasMarshal = Marshal.class.isAssignableFrom(clazz);
        if (hasMarshal) {
            writeMarshalObject(clazz, object);
        } else if (object instanceof Map) {
            writeMap((Map) object);
        } else if (object instanceof List) {
            // A List becomes an Object[], so even a List of Byte is written element by element
            // rather than as raw bytes.
            Object[] values = ((List) object).toArray();
            writeArray(values.getClass(), values);
        } else if (clazz.isArray()) {
            writeArray(clazz, object);
        } else if (clazz == String.class) {
            packer.write((String) object);
        } else if (clazz == Integer.class) {
            packer.write((Integer) object);
        } else if (clazz == Short.class) {
            packer.write((Short) object);
        } else if (clazz == Date.class) {
            if (PackConfig.SupportWriteDate) {
                packer.write((Date) object);
            } else {
                packer.write(((Date) object).getTime());
            }
        } else if (clazz == Long.class) {
            packer.write((Long) object);
        } else if (clazz == Boolean.class) {
            packer.write((Boolean) object);
        } else if (clazz == Float.class) {
            packer.write((Float) object);
        } else if (clazz == Double.class) {
            packer.write((Double) object);
        } else if (clazz == Byte.class) {
            packer.write((Byte) object);
        } else if (clazz.isEnum()) {
            packer.write(((PackEnum) object).valueOf());
        } else {
            // Any other type, Character for example, stops serialization with MessageException.
            throw new MessageException("unknown objectype:" + clazz.getName());
        }
    }

    private void writeArray(Class<?> clazz, Object array) throws IOException, IllegalAccessException {
        // Only a primitive byte[] is written as one raw block; Byte[] and other arrays go element
        // by element, with primitives boxed by Array.get.
        if (clazz.getComponentType() == byte.class) {
            packer.write((byte[]) array);
        } else {
            int len = Array.getLength(array);
            packer.writeArrayBegin(len);
            for (int i = 0; i < len; ++i) {
                Object arrayItem = Array.get(array, i);
                write(arrayItem);
            }

            packer.writeArrayEnd();
        }

    }

    @SuppressWarnings({"unchecked"})
    private void writeMap(Map map) throws IOException, IllegalAccessException {
        // Entries follow the map's own iteration order; keys and values may be any type write
        // accepts.
        packer.writeMapBegin(map.size());

        for (Object o : map.entrySet()) {
            Map.Entry kv = (Map.Entry) o;
            write(kv.getKey());
            write(kv.getValue());
        }

        packer.writeMapEnd();
    }

    /**
     * Exceptions from closing are ignored. Closing a ByteArrayOutputStream has no effect, so
     * toByteArray still works afterwards.
     */
    public void close() {
        try {
            output.close();
            dataOutputStream.close();
        } catch (Exception e) {
        }

    }
}
