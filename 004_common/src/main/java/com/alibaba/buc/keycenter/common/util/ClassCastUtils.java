package com.alibaba.buc.keycenter.common.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassCastUtils {

    /**
     * Keeps each list as the value, as SignatureGenerator serializes lists; null stays null.
     */
    public static Map<String, Object> castMapListToMapObj(Map<String, List<String>> mapList) {
        if (mapList == null) {
            return null;
        }
        return new HashMap<String, Object>(mapList);
    }
}
