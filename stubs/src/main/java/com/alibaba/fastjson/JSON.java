// Stand-in for fastjson's com.alibaba.fastjson.JSON (the maker's package, not used here): the
// members JsonCast and SecurityInfoLogFilter call, handing the JSON work to Jackson.
package com.alibaba.fastjson;

import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.PropertyPreFilter;
import com.alibaba.fastjson.serializer.SerializeFilter;
import com.alibaba.fastjson.serializer.SerializeWriter;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads JSON into the type asked for (unknown properties are skipped) and writes objects as
 * JSONSerializer does.
 */
public abstract class JSON {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    public static <T> T parseObject(byte[] bytes, Type type, Feature... features) throws IOException {
        return MAPPER.readValue(bytes, MAPPER.constructType(type));
    }

    /**
     * Reads a JSON array, each element against the type at the same index; missing elements
     * are null.
     */
    public static List<Object> parseArray(String text, Type[] types) throws IOException {
        JsonNode array = MAPPER.readTree(text);
        if (array == null || array.isNull()) {
            return null;
        }
        List<Object> list = new ArrayList<Object>(types.length);
        for (int i = 0; i < types.length; i++) {
            JsonNode item = array.get(i);
            list.add(item == null ? null : MAPPER.convertValue(item, MAPPER.constructType(types[i])));
        }
        return list;
    }

    public static String toJSONString(Object object, SerializeFilter filter, SerializerFeature... features) {
        SerializeWriter out = new SerializeWriter();
        for (SerializerFeature feature : features) {
            out.config(feature, true);
        }
        JSONSerializer serializer = new JSONSerializer(out);
        if (filter instanceof PropertyPreFilter) {
            serializer.getPropertyPreFilters().add((PropertyPreFilter) filter);
        }
        serializer.write(object);
        return out.toString();
    }
}
