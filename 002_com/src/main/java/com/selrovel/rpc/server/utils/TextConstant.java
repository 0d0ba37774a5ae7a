package com.selrovel.rpc.server.utils;

/**
 * Error texts, by the caller's language ("zh…" or else English).
 */
public enum TextConstant {

    ILLEGAL_REQUEST("400", "illegal request", "非法请求");

    /**
     * EagleEye user-data key of the caller's language.
     */
    public static final String EAGLE_EYE_LANG = "lang";

    private final String code;
    private final String en;
    private final String zh;

    TextConstant(String code, String en, String zh) {
        this.code = code;
        this.en = en;
        this.zh = zh;
    }

    public String getCode() {
        return code;
    }

    public String getText(String lang) {
        return lang != null && lang.startsWith("zh") ? zh : en;
    }
}
