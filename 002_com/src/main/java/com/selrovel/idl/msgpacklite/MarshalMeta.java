/*
 * Builds and caches, per class, the list of marshallable fields and whether the class declares a
 * decode method. The first get for a class scans its declared fields through MarshalHelper and its
 * declared methods, then stores the result in a shared concurrent map. Later calls return the
 * cached entry, and MessageWriter reads its field list to write objects.
 */
package com.selrovel.idl.msgpacklite;

import com.selrovel.idl.FieldId;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class MarshalMeta {

    public static class MarshalObjectMeta {

        public Class<?> marshalClass;
        public List<FieldInfo> fields;
        public boolean canAccessDecodeMethod = true;

        private MarshalObjectMeta(
                Class<?> marshalClass, List<FieldInfo> fields, boolean canAccessDecodeMethod
        ) {
            this.marshalClass = marshalClass;
            this.fields = fields;
            this.canAccessDecodeMethod = canAccessDecodeMethod;
        }
    }

    private static ConcurrentHashMap<Class<?>, MarshalObjectMeta> marshalMetas = new ConcurrentHashMap<Class<?>, MarshalObjectMeta>();

    public static MarshalObjectMeta get(Class<?> clazz) {
        MarshalObjectMeta meta = marshalMetas.get(clazz);
        if (meta != null) {
            return meta;
        }

        // Only fields declared directly on clazz are scanned, not inherited ones, and
        // getDeclaredFields gives no guaranteed order, so the list follows the reflection order.
        Field[] fields = clazz.getDeclaredFields();
        List<FieldInfo> fieldArray = new ArrayList<FieldInfo>();
        for (Field field : fields) {
            if (!MarshalHelper.canMarshal(field)) {
                continue;
            }
            FieldInfo fieldInfo = new FieldInfo();
            fieldInfo.field = field;
            fieldInfo.fieldId = field.getAnnotation(FieldId.class).value();
            fieldInfo.fieldClazz = field.getType();
            fieldInfo.genericType = field.getGenericType();
            fieldArray.add(fieldInfo);
        }

        // true when the class declares its own "decode" method
        boolean canAccessDecodeMethod = false;
        Method[] methods = clazz.getDeclaredMethods();
        for (Method method : methods) {
            if ("decode".equals(method.getName())) {
                canAccessDecodeMethod = true;
                break;
            }
        }

        meta = new MarshalObjectMeta(clazz, fieldArray, canAccessDecodeMethod);
        // If another thread cached an entry first, putIfAbsent keeps that one, and this call
        // returns its own equivalent instance.
        marshalMetas.putIfAbsent(clazz, meta);

        return meta;
    }

}
