/*
 * Decides which fields take part in marshalling. A field qualifies only if it carries FieldId, is
 * public and is not static; the rest are skipped.
 */
package com.selrovel.idl.msgpacklite;

import com.selrovel.idl.FieldId;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class MarshalHelper {

    public static boolean canMarshal(Field field) {
        if (!field.isAnnotationPresent(FieldId.class)) {
            return Boolean.FALSE;
        }

        int mdf = field.getModifiers();
        if (!Modifier.isPublic(mdf) || Modifier.isStatic(mdf)) {
            return Boolean.FALSE;
        }

        return Boolean.TRUE;
    }

    private MarshalHelper() {
    }
}
