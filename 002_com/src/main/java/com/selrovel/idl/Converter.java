/*
 * Turns loosely typed decoded values (numbers, byte arrays, Object arrays, Maps) into the Java
 * types a method or Marshal class expects. batchCast and castByType dispatch on reflected
 * parameter types to cast, asList or asMap. cast recurses through arrays and Marshal objects,
 * whose fields are filled by fieldId from a decoded Map. Only one level of generic List or Map is
 * handled, at a parameter or at a Marshal field; a raw List or Map reached through cast is
 * rejected.
 */
package com.selrovel.idl;

import com.selrovel.idl.common.LoggerFactory;
import com.selrovel.idl.msgpacklite.FieldInfo;
import com.selrovel.idl.msgpacklite.MarshalMeta;
import com.selrovel.idl.msgpacklite.MessageException;

import java.lang.reflect.Array;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Converter {

    /**
     * Null maps to null for any target; otherwise arrays, Marshal types and Strings get special
     * handling, and everything else falls to primitive.
     */
    public static Object cast(Class<?> clazz, Object o) throws Exception {
        if (o == null) {
            return null;
        }

        if (clazz.isArray()) {
            // When both sides hold primitives, the array is returned as is, without converting its
            // elements.
            if (clazz.getComponentType().isPrimitive() && o.getClass().getComponentType().isPrimitive()) {
                return o;
            }
            return asArray(clazz.getComponentType(), o);
        }

        if (Marshal.class.isAssignableFrom(clazz)) {
            return asMarshalObject(clazz, o);
        }

        if (clazz == String.class) {
            // Raw bytes become a String by UTF-8 decoding; any other value for a String target
            // goes on to primitive unchanged.
            if (o instanceof byte[]) {
                return new String((byte[]) o, "UTF-8");
            }
        } else if (clazz == List.class || clazz == Map.class) {
            // Without generic arguments the element types are unknown, so List and Map can only be
            // targets through castByType or a Marshal field.
            throw new MessageException("object can not be nest list & map:" + clazz);
        }
        return primitive(clazz, o);
    }

    /**
     * Converts by target class: an Integer 7 asked as long.class becomes 7L, and a Long 1000 asked
     * as Date becomes the Date 1000 ms after the epoch.
     */
    private static Object primitive(Class<?> clazz, Object value) throws Exception {
        final Class valueClazz = value.getClass();
        if (valueClazz == clazz) {
            return value;
        } else if (value instanceof Number) {
            final Number numValue = (Number) value;
            if (clazz == Integer.class || clazz == int.class) {
                return numValue.intValue();
            } else if (clazz == Long.class || clazz == long.class) {
                return numValue.longValue();
            } else if (clazz == Short.class || clazz == short.class) {
                return numValue.shortValue();
            } else if (clazz == Float.class || clazz == float.class) {
                return numValue.floatValue();
            } else if (clazz == Double.class || clazz == double.class) {
                return numValue.doubleValue();
            } else if (clazz == Byte.class || clazz == byte.class) {
                return numValue.byteValue();
            } else if (clazz == Date.class) {
                return new Date(numValue.longValue());
            } else if (clazz.isEnum()) {
                // Enums are looked up through a static get(int) method that the enum must declare;
                // without one this throws NoSuchMethodException.
                return clazz.getMethod("get", int.class).invoke(null, numValue.intValue());
            }
        }
        // Values matching no rule come back unchanged. For example, a Boolean asked as
        // boolean.class passes through, because Boolean.class is not boolean.class and Boolean is
        // no Number.
        return value;
    }

    public static Object asList(Class<?> componentClazz, Object o) throws Exception {
        if (o == null) {
            return null;
        }
        // Lists arrive here as arrays, and each element is cast to the component class and added
        // to a new ArrayList.
        if (!o.getClass().isArray()) {
            throw new MessageException("object not Array " + o.getClass() + ", need:" + componentClazz);
        }
        List<Object> list = new ArrayList<Object>();
        int count = Array.getLength(o);
        for (int i = 0; i < count; i++) {
            Object item = cast(componentClazz, Array.get(o, i));
            list.add(item);
        }
        return list;
    }

    public static Object asMap(Class<?> keyClazz, Class<?> valueClazz, Object o) throws Exception {
        if (o == null) {
            return null;
        }
        // Keys and values are each cast; if two keys become equal after casting, the one iterated
        // later wins.
        Map newMapObject = new HashMap();
        Map origMapObject = (Map) o;
        for (Object object : origMapObject.entrySet()) {
            Map.Entry kv = (Map.Entry) object;
            Object newKey = cast(keyClazz, kv.getKey());
            Object newValue = cast(valueClazz, kv.getValue());
            newMapObject.put(newKey, newValue);
        }

        return newMapObject;
    }

    private static Object asArray(Class<?> clazz, Object o) throws Exception {
        if (!o.getClass().isArray()) {
            throw new MessageException("object not Array " + o.getClass() + ", need:" + clazz);
        }
        int count = Array.getLength(o);
        // A new array of the target component type is filled element by element, so a primitive
        // target such as int[] receives unboxed values.
        Object vals = Array.newInstance(clazz, count);
        for (int i = 0; i < count; i++) {
            Object item = cast(clazz, Array.get(o, i));
            Array.set(vals, i, item);
        }
        return vals;
    }

    private static Object asMarshalObject(Class<?> clazz, Object o) throws Exception {
        if (!(o instanceof Map)) {
            throw new MessageException("object not Map " + o.getClass() + ", need:" + clazz);
        }

        // The Marshal class needs an accessible no-argument constructor for newInstance.
        Object newObject = clazz.newInstance();
        MarshalMeta.MarshalObjectMeta meta = MarshalMeta.get(clazz);
        Map<Object, Object> values = (Map) o;

        for (FieldInfo field : meta.fields) {
            Object fieldValue = values.get(field.fieldId);
            // Absent or null fields are skipped, leaving whatever value the constructor set.
            if (fieldValue == null) {
                continue;
            }
            Class fieldClazz = field.fieldClazz;
            if (fieldClazz == Map.class && fieldValue instanceof Map) {
                // The field's declared generic type supplies the key and value classes; these must
                // be plain classes, not further generics.
                ParameterizedType pt = (ParameterizedType) field.genericType;
                fieldValue = asMap((Class) pt.getActualTypeArguments()[0], (Class) pt.getActualTypeArguments()[1], fieldValue);
            } else if (fieldClazz == List.class) {
                ParameterizedType pt = (ParameterizedType) field.genericType;
                fieldValue = asList((Class) pt.getActualTypeArguments()[0], fieldValue);
            } else {
                fieldValue = cast(fieldClazz, fieldValue);
            }

            // A field that fails to decode is logged and skipped, so the remaining fields are
            // still set.
            try {
                ((Marshal) newObject).decode(field.fieldId, fieldValue);
            } catch (Exception e) {
                LoggerFactory.getLogger().error("[Converter-002]asMarshalObject class: " + clazz + ", set field fail " + e.getMessage(), e);
            }
        }

        return newObject;
    }

    public static Object[] batchCast(Type[] types, Object[] msgpackObjects) throws Exception {
        // Every type needs exactly one value; a count mismatch throws before any conversion.
        if (types.length != msgpackObjects.length) {
            throw new MessageException("types num is not match values");
        }

        List<Object> parameters = new ArrayList<Object>(types.length);
        for (int i = 0; i < types.length; i++) {
            parameters.add(castByType(types[i], msgpackObjects[i]));
        }
        return parameters.toArray();
    }

    public static Object castByType(Type t, Object msgpackObject) throws Exception {
        if (t instanceof Class) {
            return cast((Class<?>) t, msgpackObject);
        } else if (t instanceof ParameterizedType) {
            ParameterizedType pt = (ParameterizedType) t;
            Type raw = pt.getRawType();
            if (raw instanceof Class) {
                Class rawClass = (Class) raw;
                if (rawClass == List.class) {
                    return asList((Class<?>) pt.getActualTypeArguments()[0], msgpackObject);
                } else if (rawClass == Map.class) {
                    return asMap((Class<?>) pt.getActualTypeArguments()[0], (Class<?>) pt.getActualTypeArguments()[1], msgpackObject);
                }
            }
            // Only List and Map are allowed as parameterized types, so List<Integer> works but
            // Set<Integer> throws here.
            throw new MessageException("type can not be nest generic type");
        }
        // Wildcards, type variables and generic array types are all refused.
        throw new MessageException("type forbidden :" + t);
    }
}
