/*
 * Hands out one of two shared Cast instances: the JSON one when the code is "j", and the other one
 * for any other code, including null.
 */
package com.selrovel.pack.common;

public final class CastFactory {
  private static Cast jsonCast = new JsonCast();
  private static Cast packCast = new PackCast();

  public static Cast getCast(final String dt) {
    if (dt != null && "j".equals(dt)) {
      return jsonCast;
    }
    return packCast;
  }

  private CastFactory() {
  }

}
