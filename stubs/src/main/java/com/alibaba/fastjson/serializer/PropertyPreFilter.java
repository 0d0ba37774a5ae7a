// Stand-in for fastjson's com.alibaba.fastjson.serializer.PropertyPreFilter; see JSON.
package com.alibaba.fastjson.serializer;

/**
 * Decides, before a property of a bean (or an entry of a map) is written, whether it is written.
 */
public interface PropertyPreFilter extends SerializeFilter {

    boolean apply(JSONSerializer serializer, Object object, String name);
}
