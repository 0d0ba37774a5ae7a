// Stand-in for fastjson's com.alibaba.fastjson.serializer.SerializerFeature; see JSON.
package com.alibaba.fastjson.serializer;

/**
 * Writer switches. WriteSlashAsSpecial and BrowserCompatible change the output; the others name
 * what the writer does anyway: tabs escaped, no reference markers, fields in declared order,
 * map keys written as strings.
 */
public enum SerializerFeature {
    WriteSlashAsSpecial,
    WriteTabAsSpecial,
    DisableCircularReferenceDetect,
    SortField,
    WriteNonStringKeyAsString,
    BrowserCompatible
}
