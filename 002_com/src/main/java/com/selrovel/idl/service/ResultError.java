/*
 * Carries the code (field 1) and reason (field 2) of an error reply, and decode fills them back in
 * one field at a time.
 */
package com.selrovel.idl.service;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

/**
 * The body of an error reply: a business code and its reason.
 */
public class ResultError implements Marshal {

    @FieldId(1)
    public String code;

    @FieldId(2)
    public String reason;

    public ResultError() {
    }

    public ResultError(String code, String reason) {
        this.code = code;
        this.reason = reason;
    }

    @Override
    public void decode(int fieldId, Object value) {
        // Other field ids are ignored. A value that is not a String throws ClassCastException in
        // the casts below.
        switch (fieldId) {
            case 1:
                code = (String) value;
                break;
            case 2:
                reason = (String) value;
                break;
            default:
        }
    }
}
