/*
 * Converts between bytes and Java objects with fastjson. It parses a single typed object, or a
 * JSON array whose elements become an ordered array of typed values, and it writes any object back
 * as UTF-8 JSON bytes. Each write uses a fresh writer from the feature-configuring helper, and the
 * writer is closed afterwards.
 */
package com.selrovel.pack.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.SerializeWriter;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.lang.reflect.Type;
import java.util.List;

public class JsonCast implements Cast {
  protected JsonCast() {
  }

  /**
   * A new writer is built for every call. It escapes slashes and tabs, turns circular-reference
   * detection off, leaves field order unsorted, writes non-string map keys as strings and uses
   * browser-compatible output.
   */
  static SerializeWriter getJSONResponseWriter() {
    SerializeWriter writer = new SerializeWriter();
    writer.config(SerializerFeature.WriteSlashAsSpecial, true);
    writer.config(SerializerFeature.WriteTabAsSpecial, true);
    writer.config(SerializerFeature.DisableCircularReferenceDetect, true);
    writer.config(SerializerFeature.SortField, false);
    writer.config(SerializerFeature.WriteNonStringKeyAsString, true);
    writer.config(SerializerFeature.BrowserCompatible, true);
    return writer;
  }

  @Override
  public Object cast(final byte[] data, final Type type) throws Exception {
    Object result = null;
    // Null or empty input yields null rather than a parse error.
    if (data != null && data.length > 0) {
      result = JSON.parseObject(data, type, new Feature[0]);
    }
    return result;
  }

  @Override
  public Object[] cast(final byte[] data, final Type[] types) throws Exception {
    Object[] result = null;
    if (data != null && data.length > 0) {
      // The bytes are decoded as UTF-8 and must hold a JSON array; its elements are converted to
      // the given types by position.
      List<Object> o = JSON.parseArray(new String(data, "UTF8"), types);
      result = o.toArray(new Object[o.size()]);
    }
    return result;
  }

  @Override
  public byte[] cast(final Object object, final boolean delegator) throws Exception {
    // A null object yields an empty byte array, not null.
    byte[] result = new byte[0];
    SerializeWriter jsonWriter = null;
    JSONSerializer serializer = null;
    if (object != null) {
      try {
        jsonWriter = getJSONResponseWriter();
        serializer = new JSONSerializer(jsonWriter);
        serializer.write(object);
        result = jsonWriter.toBytes("UTF-8");
      } finally {
        // Closing in finally releases the writer even when serialization throws; a failure while
        // closing is ignored, so it cannot replace the result or the original exception.
        if (jsonWriter != null) {
          try {
            jsonWriter.close();
          } catch (Exception e) {
          }
        }
      }
    }
    return result;
  }
}
