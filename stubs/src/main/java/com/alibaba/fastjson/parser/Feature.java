// Stand-in for fastjson's com.alibaba.fastjson.parser.Feature (parser switches); see JSON.
package com.alibaba.fastjson.parser;

/**
 * Parser switches. The callers pass none, so none is defined.
 */
public enum Feature {
}
