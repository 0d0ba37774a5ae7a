// Stand-in for fastjson's com.alibaba.fastjson.serializer.SerializeFilter; see JSON.
package com.alibaba.fastjson.serializer;

/**
 * A filter handed to JSON.toJSONString.
 */
public interface SerializeFilter {
}
