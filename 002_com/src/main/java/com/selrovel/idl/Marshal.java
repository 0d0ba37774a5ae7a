package com.selrovel.idl;

/**
 * A class written as a map from FieldId to field value. The reader builds it with the no-arg
 * constructor and hands every field read back to decode, which sets it (a switch on fieldId).
 */
public interface Marshal {

    void decode(int fieldId, Object value);
}
