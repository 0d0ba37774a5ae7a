// Stand-in for fastjson's com.alibaba.fastjson.serializer.SerializeWriter; see JSON.
package com.alibaba.fastjson.serializer;

import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.EnumSet;

/**
 * The text a JSONSerializer writes, with the features switched on for it.
 */
public class SerializeWriter extends StringWriter {

    private final EnumSet<SerializerFeature> features = EnumSet.noneOf(SerializerFeature.class);

    public void config(SerializerFeature feature, boolean state) {
        if (state) {
            features.add(feature);
        } else {
            features.remove(feature);
        }
    }

    public boolean isEnabled(SerializerFeature feature) {
        return features.contains(feature);
    }

    public byte[] toBytes(String charsetName) {
        return toString().getBytes(Charset.forName(charsetName));
    }
}
