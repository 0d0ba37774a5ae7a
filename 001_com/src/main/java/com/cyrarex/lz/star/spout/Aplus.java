/*
 * Defines a log record with 48 fields, five of them required, plus a builder, a read interface
 * shared by both, and the descriptor setup the protobuf runtime needs to reflect over the record.
 * Data enters through the Builder's setters, or through Builder.mergeFrom, which reads tagged
 * fields from a CodedInputStream. It leaves through buildPartial, which copies values and presence
 * bits into an AplusLog that writeTo and getSerializedSize then encode. Both classes record which
 * fields were set in two int masks, bitField0_ and bitField1_, and the has, write, size and merge
 * steps decide by those bits, not by the values. The outer static block must build the file
 * descriptor before any descriptor or accessor-table use, and AplusLog's static block builds the
 * shared default instance that mergeFrom and the clear methods rely on.
 */
package com.cyrarex.lz.star.spout;

/**
 * Holds only static members: the message class, its read interface, and the descriptor fields
 * filled by the static block at the end. The private constructor means it is never instantiated.
 */
public final class Aplus {
  private Aplus() {}
  /**
   * Adds nothing to the registry, because no extension fields are declared for this message, so
   * calling it has no effect.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
  }
  /**
   * The built record. Its values and presence bits are assigned only by buildPartial, or by
   * initFields for the default instance. Unset fields return defaults (empty bytes, 0, or the
   * version default) that look the same as explicitly set ones through the getter, so readers
   * check hasX before trusting getX.
   */
  public static final class AplusLog extends
      com.google.protobuf.GeneratedMessage
      implements com.cyrarex.lz.star.spout.Aplus.AplusLogOrBuilder {
    /**
     * Used only by Builder.buildPartial, which assigns every value field and both bit masks right
     * after this constructor returns.
     */
    private AplusLog(Builder builder) {
      super(builder);
    }
    /**
     * Used only for the default instance. It skips all setup, so the ByteString fields stay null
     * until the static block calls initFields; the boolean argument only selects this overload.
     */
    private AplusLog(boolean noInit) {}
    
    /**
     * The shared empty message. Every presence bit is zero, so it fails isInitialized, and its
     * getters return the values set by initFields.
     */
    private static final AplusLog defaultInstance;
    /**
     * Always returns the same object. Builder.mergeFrom compares against it by identity, and the
     * builder's clear methods take their reset values for bytes fields from it.
     */
    public static AplusLog getDefaultInstance() {
      return defaultInstance;
    }
    
    public AplusLog getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    /**
     * Reads a static field of the outer class, so the first call triggers Aplus's static
     * initializer, which parses the descriptor and fills that field.
     */
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return com.cyrarex.lz.star.spout.Aplus.internal_static_com_cyrarex_lz_star_spout_AplusLog_descriptor;
    }
    
    /**
     * The runtime's reflective accessors (getField, setField and the like) use this table to route
     * a descriptor field to the typed method named in the outer static block.
     */
    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return com.cyrarex.lz.star.spout.Aplus.internal_static_com_cyrarex_lz_star_spout_AplusLog_fieldAccessorTable;
    }
    
    /**
     * Presence mask for the first 32 fields in declaration order: field numbers 1 to 33, without
     * 15. After field 14 the bit positions no longer match the field numbers; for example scr,
     * field 16, uses bit 14 (0x00004000).
     */
    private int bitField0_;
    /**
     * Presence mask for the remaining 16 fields, field numbers 36 to 52 without 50, starting again
     * at bit 0 with wm_pageid.
     */
    private int bitField1_;
    // required bytes version = 1 [default = "1.0"];
    public static final int
      VERSION_FIELD_NUMBER = 1;
    /**
     * Field 1, tag 10 on the wire. When unset it holds the bytes of "1.0", yet hasVersion stays
     * false, so isInitialized rejects any message whose version was never set or parsed, even
     * though the getter returns a non-empty value.
     */
    private com.google.protobuf.ByteString version_;
    /**
     * Tests bit 0 of bitField0_. Every has method below follows this pattern with its own bit,
     * which must match the bit used in writeTo, getSerializedSize and the builder.
     */
    public boolean hasVersion() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * Returns the "1.0" bytes even when hasVersion is false, so only the has method tells a sent
     * value from the default.
     */
    public com.google.protobuf.ByteString getVersion() {
      return version_;
    }
    
    // required uint32 ip = 2;
    public static final int
      IP_FIELD_NUMBER = 2;
    /**
     * Field 2, tag 16: an unsigned 32-bit varint held in a signed int. A wire value of 4294967295
     * reads back as -1, and widening with & 0xFFFFFFFFL restores 4294967295.
     */
    private int ip_;
    public boolean hasIp() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    public int getIp() {
      return ip_;
    }
    
    // required uint32 time = 3;
    public static final int
      TIME_FIELD_NUMBER = 3;
    /**
     * Field 3, tag 24. The same unsigned-in-int rule as ip_ applies, so wire values of 2^31 and
     * above read as negative ints.
     */
    private int time_;
    public boolean hasTime() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    public int getTime() {
      return time_;
    }
    
    // required bytes url = 4;
    public static final int
      URL_FIELD_NUMBER = 4;
    /**
     * Field 4, tag 34, required. Set to empty bytes it still counts as present, because the
     * required check looks only at bit 0x00000008, never at the length.
     */
    private com.google.protobuf.ByteString url_;
    public boolean hasUrl() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    public com.google.protobuf.ByteString getUrl() {
      return url_;
    }
    
    // required bytes user_agent = 5;
    public static final int
      USER_AGENT_FIELD_NUMBER = 5;
    /**
     * Field 5, tag 42, the last of the five required fields that isInitialized checks.
     */
    private com.google.protobuf.ByteString userAgent_;
    public boolean hasUserAgent() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    public com.google.protobuf.ByteString getUserAgent() {
      return userAgent_;
    }
    
    // optional bytes linezing_session = 6;
    public static final int
      LINEZING_SESSION_FIELD_NUMBER = 6;
    /**
     * Field 6, tag 50, the first optional field. Its absence never blocks build(), and when unset
     * it adds nothing to the output.
     */
    private com.google.protobuf.ByteString linezingSession_;
    public boolean hasLinezingSession() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    public com.google.protobuf.ByteString getLinezingSession() {
      return linezingSession_;
    }
    
    // optional bytes cna = 7;
    public static final int
      CNA_FIELD_NUMBER = 7;
    /**
     * Field 7, tag 58 (7 << 3 | 2, the length-delimited wire type), presence bit 0x00000040.
     */
    private com.google.protobuf.ByteString cna_;
    public boolean hasCna() {
      return ((bitField0_ & 0x00000040) == 0x00000040);
    }
    public com.google.protobuf.ByteString getCna() {
      return cna_;
    }
    
    // optional bytes adid = 8;
    public static final int
      ADID_FIELD_NUMBER = 8;
    /**
     * Field 8, tag 66. getAdid returns ByteString.EMPTY when unset, so hasAdid is the only way to
     * tell an empty value from an absent one.
     */
    private com.google.protobuf.ByteString adid_;
    public boolean hasAdid() {
      return ((bitField0_ & 0x00000080) == 0x00000080);
    }
    public com.google.protobuf.ByteString getAdid() {
      return adid_;
    }
    
    // optional bytes amid = 9;
    public static final int
      AMID_FIELD_NUMBER = 9;
    /**
     * Field 9, tag 74, presence in bit 8 (0x00000100) of bitField0_.
     */
    private com.google.protobuf.ByteString amid_;
    public boolean hasAmid() {
      return ((bitField0_ & 0x00000100) == 0x00000100);
    }
    public com.google.protobuf.ByteString getAmid() {
      return amid_;
    }
    
    // optional bytes cmid = 10;
    public static final int
      CMID_FIELD_NUMBER = 10;
    /**
     * Field 10, tag 82. It is written and counted in the size only when bit 0x00000200 is set.
     */
    private com.google.protobuf.ByteString cmid_;
    public boolean hasCmid() {
      return ((bitField0_ & 0x00000200) == 0x00000200);
    }
    public com.google.protobuf.ByteString getCmid() {
      return cmid_;
    }
    
    // optional bytes pmid = 11;
    public static final int
      PMID_FIELD_NUMBER = 11;
    /**
     * Field 11, tag 90, bit 0x00000400. buildPartial copies the value whether or not that bit is
     * set, but only the bit decides whether it is written.
     */
    private com.google.protobuf.ByteString pmid_;
    public boolean hasPmid() {
      return ((bitField0_ & 0x00000400) == 0x00000400);
    }
    public com.google.protobuf.ByteString getPmid() {
      return pmid_;
    }
    
    // optional bytes uid = 12;
    public static final int
      UID_FIELD_NUMBER = 12;
    /**
     * Field 12, tag 98, bit 0x00000800 of bitField0_.
     */
    private com.google.protobuf.ByteString uid_;
    public boolean hasUid() {
      return ((bitField0_ & 0x00000800) == 0x00000800);
    }
    public com.google.protobuf.ByteString getUid() {
      return uid_;
    }
    
    // optional bytes sid = 13;
    public static final int
      SID_FIELD_NUMBER = 13;
    /**
     * Field 13, tag 106. It needs a single tag byte, as does every field numbered up to 15,
     * because the tag stays below 128.
     */
    private com.google.protobuf.ByteString sid_;
    public boolean hasSid() {
      return ((bitField0_ & 0x00001000) == 0x00001000);
    }
    public com.google.protobuf.ByteString getSid() {
      return sid_;
    }
    
    // optional bytes pre = 14;
    public static final int
      PRE_FIELD_NUMBER = 14;
    /**
     * Field 14, tag 114, bit 0x00002000: the last field whose bit index equals its field number
     * minus one.
     */
    private com.google.protobuf.ByteString pre_;
    public boolean hasPre() {
      return ((bitField0_ & 0x00002000) == 0x00002000);
    }
    public com.google.protobuf.ByteString getPre() {
      return pre_;
    }
    
    // optional bytes scr = 16;
    public static final int
      SCR_FIELD_NUMBER = 16;
    /**
     * Field 16, tag 130, the first field needing a two-byte tag because 130 exceeds 127. With
     * field 15 absent, it takes bit 14 (0x00004000).
     */
    private com.google.protobuf.ByteString scr_;
    public boolean hasScr() {
      return ((bitField0_ & 0x00004000) == 0x00004000);
    }
    public com.google.protobuf.ByteString getScr() {
      return scr_;
    }
    
    // optional bytes nick = 17;
    public static final int
      NICK_FIELD_NUMBER = 17;
    /**
     * Field 17, tag 138, bit 0x00008000 of bitField0_.
     */
    private com.google.protobuf.ByteString nick_;
    public boolean hasNick() {
      return ((bitField0_ & 0x00008000) == 0x00008000);
    }
    public com.google.protobuf.ByteString getNick() {
      return nick_;
    }
    
    // optional bytes at_autype = 18;
    public static final int
      AT_AUTYPE_FIELD_NUMBER = 18;
    /**
     * Field 18, tag 146, bit 0x00010000.
     */
    private com.google.protobuf.ByteString atAutype_;
    public boolean hasAtAutype() {
      return ((bitField0_ & 0x00010000) == 0x00010000);
    }
    public com.google.protobuf.ByteString getAtAutype() {
      return atAutype_;
    }
    
    // optional uint32 bbid = 19;
    public static final int
      BBID_FIELD_NUMBER = 19;
    /**
     * Field 19, tag 152 (19 << 3 | 0, the varint wire type). The value is 0 when unset, so hasBbid
     * is needed to tell a sent 0 from an absent field.
     */
    private int bbid_;
    public boolean hasBbid() {
      return ((bitField0_ & 0x00020000) == 0x00020000);
    }
    public int getBbid() {
      return bbid_;
    }
    
    // optional uint32 at_isb = 20;
    public static final int
      AT_ISB_FIELD_NUMBER = 20;
    /**
     * Field 20, tag 160, an unsigned varint held in an int, bit 0x00040000.
     */
    private int atIsb_;
    public boolean hasAtIsb() {
      return ((bitField0_ & 0x00040000) == 0x00040000);
    }
    public int getAtIsb() {
      return atIsb_;
    }
    
    // optional uint32 at_mall_pro_re = 21;
    public static final int
      AT_MALL_PRO_RE_FIELD_NUMBER = 21;
    /**
     * Field 21, tag 168, bit 0x00080000.
     */
    private int atMallProRe_;
    public boolean hasAtMallProRe() {
      return ((bitField0_ & 0x00080000) == 0x00080000);
    }
    public int getAtMallProRe() {
      return atMallProRe_;
    }
    
    // optional uint32 at_mall_re = 22;
    public static final int
      AT_MALL_RE_FIELD_NUMBER = 22;
    /**
     * Field 22, tag 176, bit 0x00100000.
     */
    private int atMallRe_;
    public boolean hasAtMallRe() {
      return ((bitField0_ & 0x00100000) == 0x00100000);
    }
    public int getAtMallRe() {
      return atMallRe_;
    }
    
    // optional bytes at_shoptype = 23;
    public static final int
      AT_SHOPTYPE_FIELD_NUMBER = 23;
    /**
     * Field 23, tag 186, bytes, bit 0x00200000.
     */
    private com.google.protobuf.ByteString atShoptype_;
    public boolean hasAtShoptype() {
      return ((bitField0_ & 0x00200000) == 0x00200000);
    }
    public com.google.protobuf.ByteString getAtShoptype() {
      return atShoptype_;
    }
    
    // optional uint32 b2c_auction = 24;
    public static final int
      B2C_AUCTION_FIELD_NUMBER = 24;
    /**
     * Field 24, tag 192, an unsigned varint held in an int, bit 0x00400000.
     */
    private int b2CAuction_;
    public boolean hasB2CAuction() {
      return ((bitField0_ & 0x00400000) == 0x00400000);
    }
    public int getB2CAuction() {
      return b2CAuction_;
    }
    
    // optional uint32 b2c_brand = 25;
    public static final int
      B2C_BRAND_FIELD_NUMBER = 25;
    /**
     * Field 25, tag 200, bit 0x00800000.
     */
    private int b2CBrand_;
    public boolean hasB2CBrand() {
      return ((bitField0_ & 0x00800000) == 0x00800000);
    }
    public int getB2CBrand() {
      return b2CBrand_;
    }
    
    // optional bytes b2c_orid = 26;
    public static final int
      B2C_ORID_FIELD_NUMBER = 26;
    /**
     * Field 26, tag 210, bytes, bit 0x01000000.
     */
    private com.google.protobuf.ByteString b2COrid_;
    public boolean hasB2COrid() {
      return ((bitField0_ & 0x01000000) == 0x01000000);
    }
    public com.google.protobuf.ByteString getB2COrid() {
      return b2COrid_;
    }
    
    // optional bytes at_type = 27;
    public static final int
      AT_TYPE_FIELD_NUMBER = 27;
    /**
     * Field 27, tag 218, bit 0x02000000.
     */
    private com.google.protobuf.ByteString atType_;
    public boolean hasAtType() {
      return ((bitField0_ & 0x02000000) == 0x02000000);
    }
    public com.google.protobuf.ByteString getAtType() {
      return atType_;
    }
    
    // optional bytes category = 28;
    public static final int
      CATEGORY_FIELD_NUMBER = 28;
    /**
     * Field 28, tag 226, bit 0x04000000.
     */
    private com.google.protobuf.ByteString category_;
    public boolean hasCategory() {
      return ((bitField0_ & 0x04000000) == 0x04000000);
    }
    public com.google.protobuf.ByteString getCategory() {
      return category_;
    }
    
    // optional bytes marketinfo = 29;
    public static final int
      MARKETINFO_FIELD_NUMBER = 29;
    /**
     * Field 29, tag 234, bit 0x08000000.
     */
    private com.google.protobuf.ByteString marketinfo_;
    public boolean hasMarketinfo() {
      return ((bitField0_ & 0x08000000) == 0x08000000);
    }
    public com.google.protobuf.ByteString getMarketinfo() {
      return marketinfo_;
    }
    
    // optional bytes atp_isdpp = 30;
    public static final int
      ATP_ISDPP_FIELD_NUMBER = 30;
    /**
     * Field 30, tag 242, bit 0x10000000.
     */
    private com.google.protobuf.ByteString atpIsdpp_;
    public boolean hasAtpIsdpp() {
      return ((bitField0_ & 0x10000000) == 0x10000000);
    }
    public com.google.protobuf.ByteString getAtpIsdpp() {
      return atpIsdpp_;
    }
    
    // optional bytes at_bucketid = 31;
    public static final int
      AT_BUCKETID_FIELD_NUMBER = 31;
    /**
     * Field 31, tag 250, bit 0x20000000.
     */
    private com.google.protobuf.ByteString atBucketid_;
    public boolean hasAtBucketid() {
      return ((bitField0_ & 0x20000000) == 0x20000000);
    }
    public com.google.protobuf.ByteString getAtBucketid() {
      return atBucketid_;
    }
    
    // optional bytes at_insid = 32;
    public static final int
      AT_INSID_FIELD_NUMBER = 32;
    /**
     * Field 32, tag 258, bit 0x40000000.
     */
    private com.google.protobuf.ByteString atInsid_;
    public boolean hasAtInsid() {
      return ((bitField0_ & 0x40000000) == 0x40000000);
    }
    public com.google.protobuf.ByteString getAtInsid() {
      return atInsid_;
    }
    
    // optional bytes at_jporid = 33;
    public static final int
      AT_JPORID_FIELD_NUMBER = 33;
    /**
     * Field 33, tag 266, kept in bit 31 of bitField0_, the int sign bit. The mask 0x80000000 is
     * the int -2147483648, and the masked equality test still works because both sides are that
     * same int.
     */
    private com.google.protobuf.ByteString atJporid_;
    public boolean hasAtJporid() {
      return ((bitField0_ & 0x80000000) == 0x80000000);
    }
    public com.google.protobuf.ByteString getAtJporid() {
      return atJporid_;
    }
    
    // optional bytes wm_pageid = 36;
    public static final int
      WM_PAGEID_FIELD_NUMBER = 36;
    /**
     * Field 36, tag 290. Field numbers 34 and 35 are not used, and this first field of bitField1_
     * takes bit 0x00000001.
     */
    private com.google.protobuf.ByteString wmPageid_;
    public boolean hasWmPageid() {
      return ((bitField1_ & 0x00000001) == 0x00000001);
    }
    public com.google.protobuf.ByteString getWmPageid() {
      return wmPageid_;
    }
    
    // optional bytes wm_prototypeid = 37;
    public static final int
      WM_PROTOTYPEID_FIELD_NUMBER = 37;
    /**
     * Field 37, tag 298, bit 0x00000002 of bitField1_.
     */
    private com.google.protobuf.ByteString wmPrototypeid_;
    public boolean hasWmPrototypeid() {
      return ((bitField1_ & 0x00000002) == 0x00000002);
    }
    public com.google.protobuf.ByteString getWmPrototypeid() {
      return wmPrototypeid_;
    }
    
    // optional bytes wm_sid = 38;
    public static final int
      WM_SID_FIELD_NUMBER = 38;
    /**
     * Field 38, tag 306, bit 0x00000004 of bitField1_.
     */
    private com.google.protobuf.ByteString wmSid_;
    public boolean hasWmSid() {
      return ((bitField1_ & 0x00000004) == 0x00000004);
    }
    public com.google.protobuf.ByteString getWmSid() {
      return wmSid_;
    }
    
    // optional bytes spm_cnt = 39;
    public static final int
      SPM_CNT_FIELD_NUMBER = 39;
    /**
     * Field 39, tag 314, bit 0x00000008 of bitField1_.
     */
    private com.google.protobuf.ByteString spmCnt_;
    public boolean hasSpmCnt() {
      return ((bitField1_ & 0x00000008) == 0x00000008);
    }
    public com.google.protobuf.ByteString getSpmCnt() {
      return spmCnt_;
    }
    
    // optional bytes title = 40;
    public static final int
      TITLE_FIELD_NUMBER = 40;
    /**
     * Field 40, tag 322. As a bytes field, its content is stored and written as given, with no
     * text validation.
     */
    private com.google.protobuf.ByteString title_;
    public boolean hasTitle() {
      return ((bitField1_ & 0x00000010) == 0x00000010);
    }
    public com.google.protobuf.ByteString getTitle() {
      return title_;
    }
    
    // optional bytes url_type = 41;
    public static final int
      URL_TYPE_FIELD_NUMBER = 41;
    /**
     * Field 41, tag 330, bit 0x00000020 of bitField1_.
     */
    private com.google.protobuf.ByteString urlType_;
    public boolean hasUrlType() {
      return ((bitField1_ & 0x00000020) == 0x00000020);
    }
    public com.google.protobuf.ByteString getUrlType() {
      return urlType_;
    }
    
    // optional bytes ref_type = 42;
    public static final int
      REF_TYPE_FIELD_NUMBER = 42;
    /**
     * Field 42, tag 338, bit 0x00000040 of bitField1_.
     */
    private com.google.protobuf.ByteString refType_;
    public boolean hasRefType() {
      return ((bitField1_ & 0x00000040) == 0x00000040);
    }
    public com.google.protobuf.ByteString getRefType() {
      return refType_;
    }
    
    // optional bytes ref_shopid = 43;
    public static final int
      REF_SHOPID_FIELD_NUMBER = 43;
    /**
     * Field 43, tag 346, bit 0x00000080 of bitField1_.
     */
    private com.google.protobuf.ByteString refShopid_;
    public boolean hasRefShopid() {
      return ((bitField1_ & 0x00000080) == 0x00000080);
    }
    public com.google.protobuf.ByteString getRefShopid() {
      return refShopid_;
    }
    
    // optional bytes logkey = 44;
    public static final int
      LOGKEY_FIELD_NUMBER = 44;
    /**
     * Field 44, tag 354, bit 0x00000100 of bitField1_.
     */
    private com.google.protobuf.ByteString logkey_;
    public boolean hasLogkey() {
      return ((bitField1_ & 0x00000100) == 0x00000100);
    }
    public com.google.protobuf.ByteString getLogkey() {
      return logkey_;
    }
    
    // optional bytes gmkey = 45;
    public static final int
      GMKEY_FIELD_NUMBER = 45;
    /**
     * Field 45, tag 362, bit 0x00000200 of bitField1_.
     */
    private com.google.protobuf.ByteString gmkey_;
    public boolean hasGmkey() {
      return ((bitField1_ & 0x00000200) == 0x00000200);
    }
    public com.google.protobuf.ByteString getGmkey() {
      return gmkey_;
    }
    
    // optional bytes gokey = 46;
    public static final int
      GOKEY_FIELD_NUMBER = 46;
    /**
     * Field 46, tag 370, bit 0x00000400 of bitField1_.
     */
    private com.google.protobuf.ByteString gokey_;
    public boolean hasGokey() {
      return ((bitField1_ & 0x00000400) == 0x00000400);
    }
    public com.google.protobuf.ByteString getGokey() {
      return gokey_;
    }
    
    // optional bytes logtype = 47;
    public static final int
      LOGTYPE_FIELD_NUMBER = 47;
    /**
     * Field 47, tag 378, bit 0x00000800 of bitField1_.
     */
    private com.google.protobuf.ByteString logtype_;
    public boolean hasLogtype() {
      return ((bitField1_ & 0x00000800) == 0x00000800);
    }
    public com.google.protobuf.ByteString getLogtype() {
      return logtype_;
    }
    
    // optional bytes atp_sid = 48;
    public static final int
      ATP_SID_FIELD_NUMBER = 48;
    /**
     * Field 48, tag 386, bit 0x00001000 of bitField1_.
     */
    private com.google.protobuf.ByteString atpSid_;
    public boolean hasAtpSid() {
      return ((bitField1_ & 0x00001000) == 0x00001000);
    }
    public com.google.protobuf.ByteString getAtpSid() {
      return atpSid_;
    }
    
    // optional uint32 userid = 49;
    public static final int
      USERID_FIELD_NUMBER = 49;
    /**
     * Field 49, tag 392, the only unsigned varint tracked in bitField1_ (bit 0x00002000). Values
     * above 2147483647 read as negative.
     */
    private int userid_;
    public boolean hasUserid() {
      return ((bitField1_ & 0x00002000) == 0x00002000);
    }
    public int getUserid() {
      return userid_;
    }
    
    // optional bytes spm_url = 51;
    public static final int
      SPM_URL_FIELD_NUMBER = 51;
    /**
     * Field 51, tag 410. Field number 50 is not used, so this field follows userid directly at bit
     * 0x00004000.
     */
    private com.google.protobuf.ByteString spmUrl_;
    public boolean hasSpmUrl() {
      return ((bitField1_ & 0x00004000) == 0x00004000);
    }
    public com.google.protobuf.ByteString getSpmUrl() {
      return spmUrl_;
    }
    
    // optional bytes spm_pre = 52;
    public static final int
      SPM_PRE_FIELD_NUMBER = 52;
    /**
     * Field 52, tag 418: the highest field number and the top used bit (0x00008000) of bitField1_.
     */
    private com.google.protobuf.ByteString spmPre_;
    public boolean hasSpmPre() {
      return ((bitField1_ & 0x00008000) == 0x00008000);
    }
    public com.google.protobuf.ByteString getSpmPre() {
      return spmPre_;
    }
    
    /**
     * Sets the getter values of the default instance: the "1.0" bytes for version, 0 for the
     * integers and empty bytes for the rest. It touches no presence bit, so every hasX on the
     * default instance stays false.
     */
    private void initFields() {
      version_ = com.google.protobuf.Internal.bytesDefaultValue("1.0");
      ip_ = 0;
      time_ = 0;
      url_ = com.google.protobuf.ByteString.EMPTY;
      userAgent_ = com.google.protobuf.ByteString.EMPTY;
      linezingSession_ = com.google.protobuf.ByteString.EMPTY;
      cna_ = com.google.protobuf.ByteString.EMPTY;
      adid_ = com.google.protobuf.ByteString.EMPTY;
      amid_ = com.google.protobuf.ByteString.EMPTY;
      cmid_ = com.google.protobuf.ByteString.EMPTY;
      pmid_ = com.google.protobuf.ByteString.EMPTY;
      uid_ = com.google.protobuf.ByteString.EMPTY;
      sid_ = com.google.protobuf.ByteString.EMPTY;
      pre_ = com.google.protobuf.ByteString.EMPTY;
      scr_ = com.google.protobuf.ByteString.EMPTY;
      nick_ = com.google.protobuf.ByteString.EMPTY;
      atAutype_ = com.google.protobuf.ByteString.EMPTY;
      bbid_ = 0;
      atIsb_ = 0;
      atMallProRe_ = 0;
      atMallRe_ = 0;
      atShoptype_ = com.google.protobuf.ByteString.EMPTY;
      b2CAuction_ = 0;
      b2CBrand_ = 0;
      b2COrid_ = com.google.protobuf.ByteString.EMPTY;
      atType_ = com.google.protobuf.ByteString.EMPTY;
      category_ = com.google.protobuf.ByteString.EMPTY;
      marketinfo_ = com.google.protobuf.ByteString.EMPTY;
      atpIsdpp_ = com.google.protobuf.ByteString.EMPTY;
      atBucketid_ = com.google.protobuf.ByteString.EMPTY;
      atInsid_ = com.google.protobuf.ByteString.EMPTY;
      atJporid_ = com.google.protobuf.ByteString.EMPTY;
      wmPageid_ = com.google.protobuf.ByteString.EMPTY;
      wmPrototypeid_ = com.google.protobuf.ByteString.EMPTY;
      wmSid_ = com.google.protobuf.ByteString.EMPTY;
      spmCnt_ = com.google.protobuf.ByteString.EMPTY;
      title_ = com.google.protobuf.ByteString.EMPTY;
      urlType_ = com.google.protobuf.ByteString.EMPTY;
      refType_ = com.google.protobuf.ByteString.EMPTY;
      refShopid_ = com.google.protobuf.ByteString.EMPTY;
      logkey_ = com.google.protobuf.ByteString.EMPTY;
      gmkey_ = com.google.protobuf.ByteString.EMPTY;
      gokey_ = com.google.protobuf.ByteString.EMPTY;
      logtype_ = com.google.protobuf.ByteString.EMPTY;
      atpSid_ = com.google.protobuf.ByteString.EMPTY;
      userid_ = 0;
      spmUrl_ = com.google.protobuf.ByteString.EMPTY;
      spmPre_ = com.google.protobuf.ByteString.EMPTY;
    }
    /**
     * Cache for isInitialized: -1 means not yet computed, 0 means a required field is missing, 1
     * means all five are present. Keeping it is sound because the presence bits it depends on are
     * assigned in buildPartial before the message reaches any caller.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * Checks the five required fields in field-number order and stops at the first one missing;
     * optional fields never affect the result. For example, with version, ip, time and url set but
     * no user_agent, it stores 0 and returns false, and later calls return false from the cache.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;
      
      if (!hasVersion()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasIp()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasTime()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasUrl()) {
        memoizedIsInitialized = 0;
        return false;
      }
      if (!hasUserAgent()) {
        memoizedIsInitialized = 0;
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }
    
    /**
     * Writes each present field as tag plus value in ascending field-number order, then appends
     * the unknown fields kept from parsing, so a parse-then-write round trip keeps fields this
     * class does not recognise.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Fills memoizedSerializedSize before any bytes are written; the returned value itself is
      // not needed here.
      getSerializedSize();
      // Every field is guarded by its presence bit, so an optional field never set costs no bytes,
      // while one set to 0 or to empty bytes is still written with its tag.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeBytes(1, version_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeUInt32(2, ip_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeUInt32(3, time_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeBytes(4, url_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeBytes(5, userAgent_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        output.writeBytes(6, linezingSession_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        output.writeBytes(7, cna_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        output.writeBytes(8, adid_);
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        output.writeBytes(9, amid_);
      }
      if (((bitField0_ & 0x00000200) == 0x00000200)) {
        output.writeBytes(10, cmid_);
      }
      if (((bitField0_ & 0x00000400) == 0x00000400)) {
        output.writeBytes(11, pmid_);
      }
      if (((bitField0_ & 0x00000800) == 0x00000800)) {
        output.writeBytes(12, uid_);
      }
      if (((bitField0_ & 0x00001000) == 0x00001000)) {
        output.writeBytes(13, sid_);
      }
      if (((bitField0_ & 0x00002000) == 0x00002000)) {
        output.writeBytes(14, pre_);
      }
      if (((bitField0_ & 0x00004000) == 0x00004000)) {
        output.writeBytes(16, scr_);
      }
      if (((bitField0_ & 0x00008000) == 0x00008000)) {
        output.writeBytes(17, nick_);
      }
      if (((bitField0_ & 0x00010000) == 0x00010000)) {
        output.writeBytes(18, atAutype_);
      }
      if (((bitField0_ & 0x00020000) == 0x00020000)) {
        output.writeUInt32(19, bbid_);
      }
      if (((bitField0_ & 0x00040000) == 0x00040000)) {
        output.writeUInt32(20, atIsb_);
      }
      if (((bitField0_ & 0x00080000) == 0x00080000)) {
        output.writeUInt32(21, atMallProRe_);
      }
      if (((bitField0_ & 0x00100000) == 0x00100000)) {
        output.writeUInt32(22, atMallRe_);
      }
      if (((bitField0_ & 0x00200000) == 0x00200000)) {
        output.writeBytes(23, atShoptype_);
      }
      if (((bitField0_ & 0x00400000) == 0x00400000)) {
        output.writeUInt32(24, b2CAuction_);
      }
      if (((bitField0_ & 0x00800000) == 0x00800000)) {
        output.writeUInt32(25, b2CBrand_);
      }
      if (((bitField0_ & 0x01000000) == 0x01000000)) {
        output.writeBytes(26, b2COrid_);
      }
      if (((bitField0_ & 0x02000000) == 0x02000000)) {
        output.writeBytes(27, atType_);
      }
      if (((bitField0_ & 0x04000000) == 0x04000000)) {
        output.writeBytes(28, category_);
      }
      if (((bitField0_ & 0x08000000) == 0x08000000)) {
        output.writeBytes(29, marketinfo_);
      }
      if (((bitField0_ & 0x10000000) == 0x10000000)) {
        output.writeBytes(30, atpIsdpp_);
      }
      if (((bitField0_ & 0x20000000) == 0x20000000)) {
        output.writeBytes(31, atBucketid_);
      }
      if (((bitField0_ & 0x40000000) == 0x40000000)) {
        output.writeBytes(32, atInsid_);
      }
      // Bit 31: the mask is negative as an int, but the equality test still isolates exactly that
      // bit.
      if (((bitField0_ & 0x80000000) == 0x80000000)) {
        output.writeBytes(33, atJporid_);
      }
      // From field 36 on, presence comes from bitField1_, restarting at bit 0.
      if (((bitField1_ & 0x00000001) == 0x00000001)) {
        output.writeBytes(36, wmPageid_);
      }
      if (((bitField1_ & 0x00000002) == 0x00000002)) {
        output.writeBytes(37, wmPrototypeid_);
      }
      if (((bitField1_ & 0x00000004) == 0x00000004)) {
        output.writeBytes(38, wmSid_);
      }
      if (((bitField1_ & 0x00000008) == 0x00000008)) {
        output.writeBytes(39, spmCnt_);
      }
      if (((bitField1_ & 0x00000010) == 0x00000010)) {
        output.writeBytes(40, title_);
      }
      if (((bitField1_ & 0x00000020) == 0x00000020)) {
        output.writeBytes(41, urlType_);
      }
      if (((bitField1_ & 0x00000040) == 0x00000040)) {
        output.writeBytes(42, refType_);
      }
      if (((bitField1_ & 0x00000080) == 0x00000080)) {
        output.writeBytes(43, refShopid_);
      }
      if (((bitField1_ & 0x00000100) == 0x00000100)) {
        output.writeBytes(44, logkey_);
      }
      if (((bitField1_ & 0x00000200) == 0x00000200)) {
        output.writeBytes(45, gmkey_);
      }
      if (((bitField1_ & 0x00000400) == 0x00000400)) {
        output.writeBytes(46, gokey_);
      }
      if (((bitField1_ & 0x00000800) == 0x00000800)) {
        output.writeBytes(47, logtype_);
      }
      if (((bitField1_ & 0x00001000) == 0x00001000)) {
        output.writeBytes(48, atpSid_);
      }
      if (((bitField1_ & 0x00002000) == 0x00002000)) {
        output.writeUInt32(49, userid_);
      }
      if (((bitField1_ & 0x00004000) == 0x00004000)) {
        output.writeBytes(51, spmUrl_);
      }
      if (((bitField1_ & 0x00008000) == 0x00008000)) {
        output.writeBytes(52, spmPre_);
      }
      // Unknown fields always go last, so when parsing kept any, the output is not sorted by field
      // number overall.
      getUnknownFields().writeTo(output);
    }
    
    /**
     * -1 means not yet computed. Once set, the value is returned unchanged, which relies on the
     * message not changing after it is built.
     */
    private int memoizedSerializedSize = -1;
    /**
     * Adds, for each present field, the tag size plus the encoded value size, then the unknown
     * fields. Example: with version at its "1.0" bytes and ip = 300 present, version costs 1 tag +
     * 1 length + 3 bytes = 5 and ip costs 1 tag + 2 varint bytes = 3, so the total is 8.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(1, version_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(2, ip_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(3, time_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(4, url_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(5, userAgent_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(6, linezingSession_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(7, cna_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(8, adid_);
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(9, amid_);
      }
      if (((bitField0_ & 0x00000200) == 0x00000200)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(10, cmid_);
      }
      if (((bitField0_ & 0x00000400) == 0x00000400)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(11, pmid_);
      }
      if (((bitField0_ & 0x00000800) == 0x00000800)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(12, uid_);
      }
      if (((bitField0_ & 0x00001000) == 0x00001000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(13, sid_);
      }
      if (((bitField0_ & 0x00002000) == 0x00002000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(14, pre_);
      }
      // Field 16's tag, 130, takes two bytes, so the size counted here includes 2 for the tag,
      // against 1 for fields 1 to 14.
      if (((bitField0_ & 0x00004000) == 0x00004000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(16, scr_);
      }
      if (((bitField0_ & 0x00008000) == 0x00008000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(17, nick_);
      }
      if (((bitField0_ & 0x00010000) == 0x00010000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(18, atAutype_);
      }
      // computeUInt32Size counts the varint length of the value: 0 costs 1 byte, values of 2^28
      // and above cost 5, and negative ints, which stand for unsigned values of 2^31 and up, also
      // cost 5.
      if (((bitField0_ & 0x00020000) == 0x00020000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(19, bbid_);
      }
      if (((bitField0_ & 0x00040000) == 0x00040000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(20, atIsb_);
      }
      if (((bitField0_ & 0x00080000) == 0x00080000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(21, atMallProRe_);
      }
      if (((bitField0_ & 0x00100000) == 0x00100000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(22, atMallRe_);
      }
      if (((bitField0_ & 0x00200000) == 0x00200000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(23, atShoptype_);
      }
      if (((bitField0_ & 0x00400000) == 0x00400000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(24, b2CAuction_);
      }
      if (((bitField0_ & 0x00800000) == 0x00800000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(25, b2CBrand_);
      }
      if (((bitField0_ & 0x01000000) == 0x01000000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(26, b2COrid_);
      }
      if (((bitField0_ & 0x02000000) == 0x02000000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(27, atType_);
      }
      if (((bitField0_ & 0x04000000) == 0x04000000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(28, category_);
      }
      if (((bitField0_ & 0x08000000) == 0x08000000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(29, marketinfo_);
      }
      if (((bitField0_ & 0x10000000) == 0x10000000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(30, atpIsdpp_);
      }
      if (((bitField0_ & 0x20000000) == 0x20000000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(31, atBucketid_);
      }
      if (((bitField0_ & 0x40000000) == 0x40000000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(32, atInsid_);
      }
      if (((bitField0_ & 0x80000000) == 0x80000000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(33, atJporid_);
      }
      if (((bitField1_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(36, wmPageid_);
      }
      if (((bitField1_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(37, wmPrototypeid_);
      }
      if (((bitField1_ & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(38, wmSid_);
      }
      if (((bitField1_ & 0x00000008) == 0x00000008)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(39, spmCnt_);
      }
      if (((bitField1_ & 0x00000010) == 0x00000010)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(40, title_);
      }
      if (((bitField1_ & 0x00000020) == 0x00000020)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(41, urlType_);
      }
      if (((bitField1_ & 0x00000040) == 0x00000040)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(42, refType_);
      }
      if (((bitField1_ & 0x00000080) == 0x00000080)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(43, refShopid_);
      }
      if (((bitField1_ & 0x00000100) == 0x00000100)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(44, logkey_);
      }
      if (((bitField1_ & 0x00000200) == 0x00000200)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(45, gmkey_);
      }
      if (((bitField1_ & 0x00000400) == 0x00000400)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(46, gokey_);
      }
      if (((bitField1_ & 0x00000800) == 0x00000800)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(47, logtype_);
      }
      if (((bitField1_ & 0x00001000) == 0x00001000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(48, atpSid_);
      }
      if (((bitField1_ & 0x00002000) == 0x00002000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(49, userid_);
      }
      if (((bitField1_ & 0x00004000) == 0x00004000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(51, spmUrl_);
      }
      if (((bitField1_ & 0x00008000) == 0x00008000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(52, spmPre_);
      }
      // Unknown fields are counted here so the total matches what writeTo emits.
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }
    
    private static final long serialVersionUID = 0L;
    /**
     * Java serialization of this object goes through the superclass's writeReplace, which supplies
     * the object actually written to the stream.
     */
    @java.lang.Override
    protected java.lang.Object writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }
    
    /**
     * Every parseFrom merges into a fresh builder and finishes with buildParsed, so input missing
     * any required field throws InvalidProtocolBufferException instead of returning a partial
     * message.
     */
    public static com.cyrarex.lz.star.spout.Aplus.AplusLog parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    /**
     * The same path as above, with the registry passed on to mergeFrom and from there to
     * parseUnknownField.
     */
    public static com.cyrarex.lz.star.spout.Aplus.AplusLog parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    /**
     * For example, an empty array yields no fields at all and is rejected by the required-field
     * check in buildParsed.
     */
    public static com.cyrarex.lz.star.spout.Aplus.AplusLog parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static com.cyrarex.lz.star.spout.Aplus.AplusLog parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    /**
     * Reads the stream to its end as one message. For several messages in one stream,
     * parseDelimitedFrom reads them one length-prefixed record at a time.
     */
    public static com.cyrarex.lz.star.spout.Aplus.AplusLog parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static com.cyrarex.lz.star.spout.Aplus.AplusLog parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Reads a varint length prefix and then that many bytes. It returns null instead of throwing
     * when mergeDelimitedFrom reports that no message began, as at end of stream, so a loop
     * reading records can stop on null.
     */
    public static com.cyrarex.lz.star.spout.Aplus.AplusLog parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static com.cyrarex.lz.star.spout.Aplus.AplusLog parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    /**
     * Reads from the current position until tag 0 or an end-group tag, as handled in
     * Builder.mergeFrom.
     */
    public static com.cyrarex.lz.star.spout.Aplus.AplusLog parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static com.cyrarex.lz.star.spout.Aplus.AplusLog parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    
    /**
     * Each call returns a new, independent builder with no presence bits set.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Starts from the prototype's present fields only. Fields unset in the prototype stay unset in
     * the new builder, even though their values would be the same defaults.
     */
    public static Builder newBuilder(com.cyrarex.lz.star.spout.Aplus.AplusLog prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    /**
     * Gives a builder holding this message's present fields and unknown fields. Edits to it never
     * change this message.
     */
    public Builder toBuilder() { return newBuilder(this); }
    
    /**
     * Creates a builder tied to a parent builder. The onChanged calls in every setter and clear
     * method report edits to that parent.
     */
    @java.lang.Override
    protected Builder newBuilderForType(
        com.google.protobuf.GeneratedMessage.BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * The mutable counterpart of AplusLog, with its own copy of every value field and both bit
     * masks. Setters set a bit, clear methods unset it, and buildPartial copies everything into a
     * new message. A builder reused after build() keeps its values, and later edits do not alter
     * messages already built.
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder>
       implements com.cyrarex.lz.star.spout.Aplus.AplusLogOrBuilder {
      /**
       * Uses the same descriptor and accessor table as the message, so reflective access works the
       * same way on either.
       */
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return com.cyrarex.lz.star.spout.Aplus.internal_static_com_cyrarex_lz_star_spout_AplusLog_descriptor;
      }
      
      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return com.cyrarex.lz.star.spout.Aplus.internal_static_com_cyrarex_lz_star_spout_AplusLog_fieldAccessorTable;
      }
      
      // Construct using com.cyrarex.lz.star.spout.Aplus.AplusLog.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }
      
      private Builder(BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * No field holds a nested message, so there are no sub-builders for this hook to create.
       */
      private void maybeForceBuilderInitialization() {
        if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
        }
      }
      private static Builder create() {
        return new Builder();
      }
      
      /**
       * Resets each field to the value the default instance reports and drops its presence bit;
       * super.clear() also discards unknown fields. Afterwards the builder fails isInitialized
       * until all five required fields are set again.
       */
      public Builder clear() {
        super.clear();
        // version goes back to the "1.0" bytes but its bit is cleared, so hasVersion is false even
        // though getVersion is not empty.
        version_ = com.google.protobuf.Internal.bytesDefaultValue("1.0");
        bitField0_ = (bitField0_ & ~0x00000001);
        ip_ = 0;
        bitField0_ = (bitField0_ & ~0x00000002);
        time_ = 0;
        bitField0_ = (bitField0_ & ~0x00000004);
        url_ = com.google.protobuf.ByteString.EMPTY;
        bitField0_ = (bitField0_ & ~0x00000008);
        userAgent_ = com.google.protobuf.ByteString.EMPTY;
        bitField0_ = (bitField0_ & ~0x00000010);
        linezingSession_ = com.google.protobuf.ByteString.EMPTY;
        bitField0_ = (bitField0_ & ~0x00000020);
        cna_ = com.google.protobuf.ByteString.EMPTY;
        bitField0_ = (bitField0_ & ~0x00000040);
        adid_ = com.google.protobuf.ByteString.EMPTY;
        bitField0_ = (bitField0_ & ~0x00000080);
        amid_ = com.google.protobuf.ByteString.EMPTY;
        bitField0_ = (bitField0_ & ~0x00000100);
        cmid_ = com.google.protobuf.ByteString.EMPTY;
        bitField0_ = (bitField0_ & ~0x00000200);
        pmid_ = com.google.protobuf.ByteString.EMPTY;
        bitField0_ = (bitField0_ & ~0x00000400);
        uid_ = com.google.protobuf.ByteString.EMPTY;
        bitField0_ = (bitField0_ & ~0x00000800);
        sid_ = com.google.protobuf.ByteString.EMPTY;
        bitField0_ = (bitField0_ & ~0x00001000);
        pre_ = com.google.protobuf.ByteString.EMPTY;
        bitField0_ = (bitField0_ & ~0x00002000);
        scr_ = com.google.protobuf.ByteString.EMPTY;
        bitField0_ = (bitField0_ & ~0x00004000);
        nick_ = com.google.protobuf.ByteString.EMPTY;
        bitField0_ = (bitField0_ & ~0x00008000);
        atAutype_ = com.google.protobuf.ByteString.EMPTY;
        bitField0_ = (bitField0_ & ~0x00010000);
        bbid_ = 0;
        bitField0_ = (bitField0_ & ~0x00020000);
        atIsb_ = 0;
        bitField0_ = (bitField0_ & ~0x00040000);
        atMallProRe_ = 0;
        bitField0_ = (bitField0_ & ~0x00080000);
        atMallRe_ = 0;
        bitField0_ = (bitField0_ & ~0x00100000);
        atShoptype_ = com.google.protobuf.ByteString.EMPTY;
        bitField0_ = (bitField0_ & ~0x00200000);
        b2CAuction_ = 0;
        bitField0_ = (bitField0_ & ~0x00400000);
        b2CBrand_ = 0;
        bitField0_ = (bitField0_ & ~0x00800000);
        b2COrid_ = com.google.protobuf.ByteString.EMPTY;
        bitField0_ = (bitField0_ & ~0x01000000);
        atType_ = com.google.protobuf.ByteString.EMPTY;
        bitField0_ = (bitField0_ & ~0x02000000);
        category_ = com.google.protobuf.ByteString.EMPTY;
        bitField0_ = (bitField0_ & ~0x04000000);
        marketinfo_ = com.google.protobuf.ByteString.EMPTY;
        bitField0_ = (bitField0_ & ~0x08000000);
        atpIsdpp_ = com.google.protobuf.ByteString.EMPTY;
        bitField0_ = (bitField0_ & ~0x10000000);
        atBucketid_ = com.google.protobuf.ByteString.EMPTY;
        bitField0_ = (bitField0_ & ~0x20000000);
        atInsid_ = com.google.protobuf.ByteString.EMPTY;
        bitField0_ = (bitField0_ & ~0x40000000);
        atJporid_ = com.google.protobuf.ByteString.EMPTY;
        // Clearing bit 31: ~0x80000000 is 0x7FFFFFFF, which keeps the other 31 bits untouched.
        bitField0_ = (bitField0_ & ~0x80000000);
        // The same reset continues over bitField1_ for fields 36 to 52.
        wmPageid_ = com.google.protobuf.ByteString.EMPTY;
        bitField1_ = (bitField1_ & ~0x00000001);
        wmPrototypeid_ = com.google.protobuf.ByteString.EMPTY;
        bitField1_ = (bitField1_ & ~0x00000002);
        wmSid_ = com.google.protobuf.ByteString.EMPTY;
        bitField1_ = (bitField1_ & ~0x00000004);
        spmCnt_ = com.google.protobuf.ByteString.EMPTY;
        bitField1_ = (bitField1_ & ~0x00000008);
        title_ = com.google.protobuf.ByteString.EMPTY;
        bitField1_ = (bitField1_ & ~0x00000010);
        urlType_ = com.google.protobuf.ByteString.EMPTY;
        bitField1_ = (bitField1_ & ~0x00000020);
        refType_ = com.google.protobuf.ByteString.EMPTY;
        bitField1_ = (bitField1_ & ~0x00000040);
        refShopid_ = com.google.protobuf.ByteString.EMPTY;
        bitField1_ = (bitField1_ & ~0x00000080);
        logkey_ = com.google.protobuf.ByteString.EMPTY;
        bitField1_ = (bitField1_ & ~0x00000100);
        gmkey_ = com.google.protobuf.ByteString.EMPTY;
        bitField1_ = (bitField1_ & ~0x00000200);
        gokey_ = com.google.protobuf.ByteString.EMPTY;
        bitField1_ = (bitField1_ & ~0x00000400);
        logtype_ = com.google.protobuf.ByteString.EMPTY;
        bitField1_ = (bitField1_ & ~0x00000800);
        atpSid_ = com.google.protobuf.ByteString.EMPTY;
        bitField1_ = (bitField1_ & ~0x00001000);
        userid_ = 0;
        bitField1_ = (bitField1_ & ~0x00002000);
        spmUrl_ = com.google.protobuf.ByteString.EMPTY;
        bitField1_ = (bitField1_ & ~0x00004000);
        spmPre_ = com.google.protobuf.ByteString.EMPTY;
        bitField1_ = (bitField1_ & ~0x00008000);
        return this;
      }
      
      /**
       * Copies through buildPartial, so the clone carries the same present fields and unknown
       * fields, and no required-field check runs even if some are missing.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }
      
      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return com.cyrarex.lz.star.spout.Aplus.AplusLog.getDescriptor();
      }
      
      public com.cyrarex.lz.star.spout.Aplus.AplusLog getDefaultInstanceForType() {
        return com.cyrarex.lz.star.spout.Aplus.AplusLog.getDefaultInstance();
      }
      
      /**
       * Throws the unchecked exception from newUninitializedMessageException when any of the five
       * required fields is absent. buildPartial returns the incomplete message instead.
       */
      public com.cyrarex.lz.star.spout.Aplus.AplusLog build() {
        com.cyrarex.lz.star.spout.Aplus.AplusLog result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }
      
      /**
       * Runs the same check as build but converts the failure to InvalidProtocolBufferException,
       * so parse callers catch one checked exception type for both malformed bytes and missing
       * required fields.
       */
      private com.cyrarex.lz.star.spout.Aplus.AplusLog buildParsed()
          throws com.google.protobuf.InvalidProtocolBufferException {
        com.cyrarex.lz.star.spout.Aplus.AplusLog result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return result;
      }
      
      /**
       * Builds without checking required fields. Each value is copied unconditionally, and each
       * presence bit is copied only if set, so unset fields carry their defaults. ByteString
       * values cannot change once made, so sharing them between builder and message is enough.
       */
      public com.cyrarex.lz.star.spout.Aplus.AplusLog buildPartial() {
        com.cyrarex.lz.star.spout.Aplus.AplusLog result = new com.cyrarex.lz.star.spout.Aplus.AplusLog(this);
        int from_bitField0_ = bitField0_;
        int from_bitField1_ = bitField1_;
        // The result masks start at zero and gain, one by one, the bits set in the builder's
        // masks.
        int to_bitField0_ = 0;
        int to_bitField1_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.version_ = version_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.ip_ = ip_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.time_ = time_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.url_ = url_;
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000010;
        }
        result.userAgent_ = userAgent_;
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x00000020;
        }
        result.linezingSession_ = linezingSession_;
        if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
          to_bitField0_ |= 0x00000040;
        }
        result.cna_ = cna_;
        if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
          to_bitField0_ |= 0x00000080;
        }
        result.adid_ = adid_;
        if (((from_bitField0_ & 0x00000100) == 0x00000100)) {
          to_bitField0_ |= 0x00000100;
        }
        result.amid_ = amid_;
        if (((from_bitField0_ & 0x00000200) == 0x00000200)) {
          to_bitField0_ |= 0x00000200;
        }
        result.cmid_ = cmid_;
        if (((from_bitField0_ & 0x00000400) == 0x00000400)) {
          to_bitField0_ |= 0x00000400;
        }
        result.pmid_ = pmid_;
        if (((from_bitField0_ & 0x00000800) == 0x00000800)) {
          to_bitField0_ |= 0x00000800;
        }
        result.uid_ = uid_;
        if (((from_bitField0_ & 0x00001000) == 0x00001000)) {
          to_bitField0_ |= 0x00001000;
        }
        result.sid_ = sid_;
        if (((from_bitField0_ & 0x00002000) == 0x00002000)) {
          to_bitField0_ |= 0x00002000;
        }
        result.pre_ = pre_;
        if (((from_bitField0_ & 0x00004000) == 0x00004000)) {
          to_bitField0_ |= 0x00004000;
        }
        result.scr_ = scr_;
        if (((from_bitField0_ & 0x00008000) == 0x00008000)) {
          to_bitField0_ |= 0x00008000;
        }
        result.nick_ = nick_;
        if (((from_bitField0_ & 0x00010000) == 0x00010000)) {
          to_bitField0_ |= 0x00010000;
        }
        result.atAutype_ = atAutype_;
        if (((from_bitField0_ & 0x00020000) == 0x00020000)) {
          to_bitField0_ |= 0x00020000;
        }
        result.bbid_ = bbid_;
        if (((from_bitField0_ & 0x00040000) == 0x00040000)) {
          to_bitField0_ |= 0x00040000;
        }
        result.atIsb_ = atIsb_;
        if (((from_bitField0_ & 0x00080000) == 0x00080000)) {
          to_bitField0_ |= 0x00080000;
        }
        result.atMallProRe_ = atMallProRe_;
        if (((from_bitField0_ & 0x00100000) == 0x00100000)) {
          to_bitField0_ |= 0x00100000;
        }
        result.atMallRe_ = atMallRe_;
        if (((from_bitField0_ & 0x00200000) == 0x00200000)) {
          to_bitField0_ |= 0x00200000;
        }
        result.atShoptype_ = atShoptype_;
        if (((from_bitField0_ & 0x00400000) == 0x00400000)) {
          to_bitField0_ |= 0x00400000;
        }
        result.b2CAuction_ = b2CAuction_;
        if (((from_bitField0_ & 0x00800000) == 0x00800000)) {
          to_bitField0_ |= 0x00800000;
        }
        result.b2CBrand_ = b2CBrand_;
        if (((from_bitField0_ & 0x01000000) == 0x01000000)) {
          to_bitField0_ |= 0x01000000;
        }
        result.b2COrid_ = b2COrid_;
        if (((from_bitField0_ & 0x02000000) == 0x02000000)) {
          to_bitField0_ |= 0x02000000;
        }
        result.atType_ = atType_;
        if (((from_bitField0_ & 0x04000000) == 0x04000000)) {
          to_bitField0_ |= 0x04000000;
        }
        result.category_ = category_;
        if (((from_bitField0_ & 0x08000000) == 0x08000000)) {
          to_bitField0_ |= 0x08000000;
        }
        result.marketinfo_ = marketinfo_;
        if (((from_bitField0_ & 0x10000000) == 0x10000000)) {
          to_bitField0_ |= 0x10000000;
        }
        result.atpIsdpp_ = atpIsdpp_;
        if (((from_bitField0_ & 0x20000000) == 0x20000000)) {
          to_bitField0_ |= 0x20000000;
        }
        result.atBucketid_ = atBucketid_;
        if (((from_bitField0_ & 0x40000000) == 0x40000000)) {
          to_bitField0_ |= 0x40000000;
        }
        result.atInsid_ = atInsid_;
        if (((from_bitField0_ & 0x80000000) == 0x80000000)) {
          to_bitField0_ |= 0x80000000;
        }
        result.atJporid_ = atJporid_;
        if (((from_bitField1_ & 0x00000001) == 0x00000001)) {
          to_bitField1_ |= 0x00000001;
        }
        result.wmPageid_ = wmPageid_;
        if (((from_bitField1_ & 0x00000002) == 0x00000002)) {
          to_bitField1_ |= 0x00000002;
        }
        result.wmPrototypeid_ = wmPrototypeid_;
        if (((from_bitField1_ & 0x00000004) == 0x00000004)) {
          to_bitField1_ |= 0x00000004;
        }
        result.wmSid_ = wmSid_;
        if (((from_bitField1_ & 0x00000008) == 0x00000008)) {
          to_bitField1_ |= 0x00000008;
        }
        result.spmCnt_ = spmCnt_;
        if (((from_bitField1_ & 0x00000010) == 0x00000010)) {
          to_bitField1_ |= 0x00000010;
        }
        result.title_ = title_;
        if (((from_bitField1_ & 0x00000020) == 0x00000020)) {
          to_bitField1_ |= 0x00000020;
        }
        result.urlType_ = urlType_;
        if (((from_bitField1_ & 0x00000040) == 0x00000040)) {
          to_bitField1_ |= 0x00000040;
        }
        result.refType_ = refType_;
        if (((from_bitField1_ & 0x00000080) == 0x00000080)) {
          to_bitField1_ |= 0x00000080;
        }
        result.refShopid_ = refShopid_;
        if (((from_bitField1_ & 0x00000100) == 0x00000100)) {
          to_bitField1_ |= 0x00000100;
        }
        result.logkey_ = logkey_;
        if (((from_bitField1_ & 0x00000200) == 0x00000200)) {
          to_bitField1_ |= 0x00000200;
        }
        result.gmkey_ = gmkey_;
        if (((from_bitField1_ & 0x00000400) == 0x00000400)) {
          to_bitField1_ |= 0x00000400;
        }
        result.gokey_ = gokey_;
        if (((from_bitField1_ & 0x00000800) == 0x00000800)) {
          to_bitField1_ |= 0x00000800;
        }
        result.logtype_ = logtype_;
        if (((from_bitField1_ & 0x00001000) == 0x00001000)) {
          to_bitField1_ |= 0x00001000;
        }
        result.atpSid_ = atpSid_;
        if (((from_bitField1_ & 0x00002000) == 0x00002000)) {
          to_bitField1_ |= 0x00002000;
        }
        result.userid_ = userid_;
        if (((from_bitField1_ & 0x00004000) == 0x00004000)) {
          to_bitField1_ |= 0x00004000;
        }
        result.spmUrl_ = spmUrl_;
        if (((from_bitField1_ & 0x00008000) == 0x00008000)) {
          to_bitField1_ |= 0x00008000;
        }
        result.spmPre_ = spmPre_;
        // The masks are stored after all values, so the message's has methods reflect exactly the
        // builder's state at the moment of this call.
        result.bitField0_ = to_bitField0_;
        result.bitField1_ = to_bitField1_;
        onBuilt();
        return result;
      }
      
      /**
       * Uses the typed merge below when other is an AplusLog. Any other message type goes to the
       * superclass's reflective merge.
       */
      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof com.cyrarex.lz.star.spout.Aplus.AplusLog) {
          return mergeFrom((com.cyrarex.lz.star.spout.Aplus.AplusLog)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }
      
      /**
       * Copies only the fields present in other, overwriting this builder's values for them and
       * setting their bits. Fields absent in other keep their current state. Example: if this
       * holds ip = 1 and a url, and other holds only ip = 2, the result has ip = 2 and the
       * original url.
       */
      public Builder mergeFrom(com.cyrarex.lz.star.spout.Aplus.AplusLog other) {
        // Identity check against the shared default instance, which has no present fields, so
        // merging it would set nothing.
        if (other == com.cyrarex.lz.star.spout.Aplus.AplusLog.getDefaultInstance()) return this;
        if (other.hasVersion()) {
          setVersion(other.getVersion());
        }
        if (other.hasIp()) {
          setIp(other.getIp());
        }
        if (other.hasTime()) {
          setTime(other.getTime());
        }
        if (other.hasUrl()) {
          setUrl(other.getUrl());
        }
        if (other.hasUserAgent()) {
          setUserAgent(other.getUserAgent());
        }
        if (other.hasLinezingSession()) {
          setLinezingSession(other.getLinezingSession());
        }
        if (other.hasCna()) {
          setCna(other.getCna());
        }
        if (other.hasAdid()) {
          setAdid(other.getAdid());
        }
        if (other.hasAmid()) {
          setAmid(other.getAmid());
        }
        if (other.hasCmid()) {
          setCmid(other.getCmid());
        }
        if (other.hasPmid()) {
          setPmid(other.getPmid());
        }
        if (other.hasUid()) {
          setUid(other.getUid());
        }
        if (other.hasSid()) {
          setSid(other.getSid());
        }
        if (other.hasPre()) {
          setPre(other.getPre());
        }
        if (other.hasScr()) {
          setScr(other.getScr());
        }
        if (other.hasNick()) {
          setNick(other.getNick());
        }
        if (other.hasAtAutype()) {
          setAtAutype(other.getAtAutype());
        }
        if (other.hasBbid()) {
          setBbid(other.getBbid());
        }
        if (other.hasAtIsb()) {
          setAtIsb(other.getAtIsb());
        }
        if (other.hasAtMallProRe()) {
          setAtMallProRe(other.getAtMallProRe());
        }
        if (other.hasAtMallRe()) {
          setAtMallRe(other.getAtMallRe());
        }
        if (other.hasAtShoptype()) {
          setAtShoptype(other.getAtShoptype());
        }
        if (other.hasB2CAuction()) {
          setB2CAuction(other.getB2CAuction());
        }
        if (other.hasB2CBrand()) {
          setB2CBrand(other.getB2CBrand());
        }
        if (other.hasB2COrid()) {
          setB2COrid(other.getB2COrid());
        }
        if (other.hasAtType()) {
          setAtType(other.getAtType());
        }
        if (other.hasCategory()) {
          setCategory(other.getCategory());
        }
        if (other.hasMarketinfo()) {
          setMarketinfo(other.getMarketinfo());
        }
        if (other.hasAtpIsdpp()) {
          setAtpIsdpp(other.getAtpIsdpp());
        }
        if (other.hasAtBucketid()) {
          setAtBucketid(other.getAtBucketid());
        }
        if (other.hasAtInsid()) {
          setAtInsid(other.getAtInsid());
        }
        if (other.hasAtJporid()) {
          setAtJporid(other.getAtJporid());
        }
        if (other.hasWmPageid()) {
          setWmPageid(other.getWmPageid());
        }
        if (other.hasWmPrototypeid()) {
          setWmPrototypeid(other.getWmPrototypeid());
        }
        if (other.hasWmSid()) {
          setWmSid(other.getWmSid());
        }
        if (other.hasSpmCnt()) {
          setSpmCnt(other.getSpmCnt());
        }
        if (other.hasTitle()) {
          setTitle(other.getTitle());
        }
        if (other.hasUrlType()) {
          setUrlType(other.getUrlType());
        }
        if (other.hasRefType()) {
          setRefType(other.getRefType());
        }
        if (other.hasRefShopid()) {
          setRefShopid(other.getRefShopid());
        }
        if (other.hasLogkey()) {
          setLogkey(other.getLogkey());
        }
        if (other.hasGmkey()) {
          setGmkey(other.getGmkey());
        }
        if (other.hasGokey()) {
          setGokey(other.getGokey());
        }
        if (other.hasLogtype()) {
          setLogtype(other.getLogtype());
        }
        if (other.hasAtpSid()) {
          setAtpSid(other.getAtpSid());
        }
        if (other.hasUserid()) {
          setUserid(other.getUserid());
        }
        if (other.hasSpmUrl()) {
          setSpmUrl(other.getSpmUrl());
        }
        if (other.hasSpmPre()) {
          setSpmPre(other.getSpmPre());
        }
        // Unknown fields are merged, not replaced, so those from both sides are kept.
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }
      
      /**
       * Runs the same five required checks as the message, without caching, because the builder's
       * bits change with every setter.
       */
      public final boolean isInitialized() {
        if (!hasVersion()) {
          return false;
        }
        if (!hasIp()) {
          return false;
        }
        if (!hasTime()) {
          return false;
        }
        if (!hasUrl()) {
          return false;
        }
        if (!hasUserAgent()) {
          return false;
        }
        return true;
      }
      
      /**
       * Reads tags until the input ends and sends each known tag to its field. A tag is field
       * number << 3 plus the wire type: field 4 (bytes, wire type 2) arrives as 34, and field 19
       * (varint, type 0) as 152. A field seen twice keeps the later value, and fields already set
       * but absent from the input keep their values.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        // Starts from the builder's current unknown fields, so repeated merges add to them rather
        // than replace them.
        com.google.protobuf.UnknownFieldSet.Builder unknownFields =
          com.google.protobuf.UnknownFieldSet.newBuilder(
            this.getUnknownFields());
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            // readTag returns 0 at end of input. The collected unknown fields are installed before
            // returning, so nothing read so far is lost.
            case 0:
              this.setUnknownFields(unknownFields.build());
              onChanged();
              return this;
            // Any tag not listed below, including a known field number sent with an unexpected
            // wire type (field 2 as bytes arrives as 18), is kept in unknownFields.
            // parseUnknownField returns false on an end-group tag, which ends this message.
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                this.setUnknownFields(unknownFields.build());
                onChanged();
                return this;
              }
              break;
            }
            case 10: {
              bitField0_ |= 0x00000001;
              version_ = input.readBytes();
              break;
            }
            // Field 2 as a varint: 2 << 3 | 0 = 16.
            case 16: {
              bitField0_ |= 0x00000002;
              ip_ = input.readUInt32();
              break;
            }
            case 24: {
              bitField0_ |= 0x00000004;
              time_ = input.readUInt32();
              break;
            }
            case 34: {
              bitField0_ |= 0x00000008;
              url_ = input.readBytes();
              break;
            }
            case 42: {
              bitField0_ |= 0x00000010;
              userAgent_ = input.readBytes();
              break;
            }
            case 50: {
              bitField0_ |= 0x00000020;
              linezingSession_ = input.readBytes();
              break;
            }
            case 58: {
              bitField0_ |= 0x00000040;
              cna_ = input.readBytes();
              break;
            }
            case 66: {
              bitField0_ |= 0x00000080;
              adid_ = input.readBytes();
              break;
            }
            case 74: {
              bitField0_ |= 0x00000100;
              amid_ = input.readBytes();
              break;
            }
            case 82: {
              bitField0_ |= 0x00000200;
              cmid_ = input.readBytes();
              break;
            }
            case 90: {
              bitField0_ |= 0x00000400;
              pmid_ = input.readBytes();
              break;
            }
            case 98: {
              bitField0_ |= 0x00000800;
              uid_ = input.readBytes();
              break;
            }
            case 106: {
              bitField0_ |= 0x00001000;
              sid_ = input.readBytes();
              break;
            }
            case 114: {
              bitField0_ |= 0x00002000;
              pre_ = input.readBytes();
              break;
            }
            // Field 16 as bytes: 16 << 3 | 2 = 130, which arrives as a two-byte varint tag.
            case 130: {
              bitField0_ |= 0x00004000;
              scr_ = input.readBytes();
              break;
            }
            case 138: {
              bitField0_ |= 0x00008000;
              nick_ = input.readBytes();
              break;
            }
            case 146: {
              bitField0_ |= 0x00010000;
              atAutype_ = input.readBytes();
              break;
            }
            case 152: {
              bitField0_ |= 0x00020000;
              bbid_ = input.readUInt32();
              break;
            }
            case 160: {
              bitField0_ |= 0x00040000;
              atIsb_ = input.readUInt32();
              break;
            }
            case 168: {
              bitField0_ |= 0x00080000;
              atMallProRe_ = input.readUInt32();
              break;
            }
            case 176: {
              bitField0_ |= 0x00100000;
              atMallRe_ = input.readUInt32();
              break;
            }
            case 186: {
              bitField0_ |= 0x00200000;
              atShoptype_ = input.readBytes();
              break;
            }
            case 192: {
              bitField0_ |= 0x00400000;
              b2CAuction_ = input.readUInt32();
              break;
            }
            case 200: {
              bitField0_ |= 0x00800000;
              b2CBrand_ = input.readUInt32();
              break;
            }
            case 210: {
              bitField0_ |= 0x01000000;
              b2COrid_ = input.readBytes();
              break;
            }
            case 218: {
              bitField0_ |= 0x02000000;
              atType_ = input.readBytes();
              break;
            }
            case 226: {
              bitField0_ |= 0x04000000;
              category_ = input.readBytes();
              break;
            }
            case 234: {
              bitField0_ |= 0x08000000;
              marketinfo_ = input.readBytes();
              break;
            }
            case 242: {
              bitField0_ |= 0x10000000;
              atpIsdpp_ = input.readBytes();
              break;
            }
            case 250: {
              bitField0_ |= 0x20000000;
              atBucketid_ = input.readBytes();
              break;
            }
            case 258: {
              bitField0_ |= 0x40000000;
              atInsid_ = input.readBytes();
              break;
            }
            // OR with 0x80000000 sets bit 31 and turns bitField0_ negative once at_jporid is
            // present. The has checks still work because they compare masked values.
            case 266: {
              bitField0_ |= 0x80000000;
              atJporid_ = input.readBytes();
              break;
            }
            // Field 36 as bytes: 36 << 3 | 2 = 290. From here on, presence goes to bitField1_.
            case 290: {
              bitField1_ |= 0x00000001;
              wmPageid_ = input.readBytes();
              break;
            }
            case 298: {
              bitField1_ |= 0x00000002;
              wmPrototypeid_ = input.readBytes();
              break;
            }
            case 306: {
              bitField1_ |= 0x00000004;
              wmSid_ = input.readBytes();
              break;
            }
            case 314: {
              bitField1_ |= 0x00000008;
              spmCnt_ = input.readBytes();
              break;
            }
            case 322: {
              bitField1_ |= 0x00000010;
              title_ = input.readBytes();
              break;
            }
            case 330: {
              bitField1_ |= 0x00000020;
              urlType_ = input.readBytes();
              break;
            }
            case 338: {
              bitField1_ |= 0x00000040;
              refType_ = input.readBytes();
              break;
            }
            case 346: {
              bitField1_ |= 0x00000080;
              refShopid_ = input.readBytes();
              break;
            }
            case 354: {
              bitField1_ |= 0x00000100;
              logkey_ = input.readBytes();
              break;
            }
            case 362: {
              bitField1_ |= 0x00000200;
              gmkey_ = input.readBytes();
              break;
            }
            case 370: {
              bitField1_ |= 0x00000400;
              gokey_ = input.readBytes();
              break;
            }
            case 378: {
              bitField1_ |= 0x00000800;
              logtype_ = input.readBytes();
              break;
            }
            case 386: {
              bitField1_ |= 0x00001000;
              atpSid_ = input.readBytes();
              break;
            }
            // Field 49 as a varint: 49 << 3 | 0 = 392.
            case 392: {
              bitField1_ |= 0x00002000;
              userid_ = input.readUInt32();
              break;
            }
            case 410: {
              bitField1_ |= 0x00004000;
              spmUrl_ = input.readBytes();
              break;
            }
            // Field 52 as bytes: 52 << 3 | 2 = 418, the highest tag handled.
            case 418: {
              bitField1_ |= 0x00008000;
              spmPre_ = input.readBytes();
              break;
            }
          }
        }
      }
      
      /**
       * The builder's presence masks use the same bit layout as the message's, so buildPartial can
       * copy each bit to the same position.
       */
      private int bitField0_;
      private int bitField1_;
      
      // required bytes version = 1 [default = "1.0"];
      private com.google.protobuf.ByteString version_ = com.google.protobuf.Internal.bytesDefaultValue("1.0");
      public boolean hasVersion() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      public com.google.protobuf.ByteString getVersion() {
        return version_;
      }
      /**
       * Sets bit 0x00000001 and stores the bytes. Passing the same "1.0" bytes the default already
       * holds still makes hasVersion true, which is what build() needs.
       */
      public Builder setVersion(com.google.protobuf.ByteString value) {
        // Null is rejected before any state changes, so a failed call leaves both bit and value as
        // they were. Every bytes setter below does the same.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
        version_ = value;
        onChanged();
        return this;
      }
      /**
       * Restores the default instance's version bytes ("1.0"), not empty bytes, and drops the bit,
       * so the field again counts as missing.
       */
      public Builder clearVersion() {
        bitField0_ = (bitField0_ & ~0x00000001);
        version_ = getDefaultInstance().getVersion();
        onChanged();
        return this;
      }
      
      // required uint32 ip = 2;
      private int ip_ ;
      public boolean hasIp() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      public int getIp() {
        return ip_;
      }
      /**
       * No range check: any int is accepted and written as an unsigned 32-bit varint, so -1 goes
       * out as 4294967295 in five bytes.
       */
      public Builder setIp(int value) {
        bitField0_ |= 0x00000002;
        ip_ = value;
        onChanged();
        return this;
      }
      /**
       * Drops the bit and sets 0. A later build() fails until ip is set again, because ip is
       * required.
       */
      public Builder clearIp() {
        bitField0_ = (bitField0_ & ~0x00000002);
        ip_ = 0;
        onChanged();
        return this;
      }
      
      // required uint32 time = 3;
      private int time_ ;
      public boolean hasTime() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      public int getTime() {
        return time_;
      }
      /**
       * Takes the raw int like setIp. A negative argument is written as a value of 2^31 or more
       * once read as unsigned.
       */
      public Builder setTime(int value) {
        bitField0_ |= 0x00000004;
        time_ = value;
        onChanged();
        return this;
      }
      /**
       * Drops required bit 0x00000004, so build() fails until time is set again.
       */
      public Builder clearTime() {
        bitField0_ = (bitField0_ & ~0x00000004);
        time_ = 0;
        onChanged();
        return this;
      }
      
      // required bytes url = 4;
      private com.google.protobuf.ByteString url_ = com.google.protobuf.ByteString.EMPTY;
      public boolean hasUrl() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      public com.google.protobuf.ByteString getUrl() {
        return url_;
      }
      /**
       * Empty bytes are accepted and mark url present. That satisfies the required check even
       * though only the tag and a zero length are written.
       */
      public Builder setUrl(com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000008;
        url_ = value;
        onChanged();
        return this;
      }
      /**
       * Drops the bit and restores empty bytes from the default instance; build() then fails until
       * url is set again.
       */
      public Builder clearUrl() {
        bitField0_ = (bitField0_ & ~0x00000008);
        url_ = getDefaultInstance().getUrl();
        onChanged();
        return this;
      }
      
      // required bytes user_agent = 5;
      private com.google.protobuf.ByteString userAgent_ = com.google.protobuf.ByteString.EMPTY;
      public boolean hasUserAgent() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      public com.google.protobuf.ByteString getUserAgent() {
        return userAgent_;
      }
      /**
       * Sets the fifth required bit, 0x00000010. With version, ip, time and url also set, build()
       * succeeds.
       */
      public Builder setUserAgent(com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000010;
        userAgent_ = value;
        onChanged();
        return this;
      }
      /**
       * Clearing any one required field is enough to make isInitialized return false again.
       */
      public Builder clearUserAgent() {
        bitField0_ = (bitField0_ & ~0x00000010);
        userAgent_ = getDefaultInstance().getUserAgent();
        onChanged();
        return this;
      }
      
      // optional bytes linezing_session = 6;
      private com.google.protobuf.ByteString linezingSession_ = com.google.protobuf.ByteString.EMPTY;
      public boolean hasLinezingSession() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }
      public com.google.protobuf.ByteString getLinezingSession() {
        return linezingSession_;
      }
      /**
       * Optional field: setting it marks it for writing; left unset, it is omitted from the output
       * entirely.
       */
      public Builder setLinezingSession(com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000020;
        linezingSession_ = value;
        onChanged();
        return this;
      }
      /**
       * After clearing, getLinezingSession still returns empty bytes, so only hasLinezingSession
       * shows the difference.
       */
      public Builder clearLinezingSession() {
        bitField0_ = (bitField0_ & ~0x00000020);
        linezingSession_ = getDefaultInstance().getLinezingSession();
        onChanged();
        return this;
      }
      
      // optional bytes cna = 7;
      private com.google.protobuf.ByteString cna_ = com.google.protobuf.ByteString.EMPTY;
      public boolean hasCna() {
        return ((bitField0_ & 0x00000040) == 0x00000040);
      }
      public com.google.protobuf.ByteString getCna() {
        return cna_;
      }
      /**
       * Each call replaces the previous value; setting the field again does not append.
       */
      public Builder setCna(com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000040;
        cna_ = value;
        onChanged();
        return this;
      }
      public Builder clearCna() {
        bitField0_ = (bitField0_ & ~0x00000040);
        cna_ = getDefaultInstance().getCna();
        onChanged();
        return this;
      }
      
      // optional bytes adid = 8;
      private com.google.protobuf.ByteString adid_ = com.google.protobuf.ByteString.EMPTY;
      public boolean hasAdid() {
        return ((bitField0_ & 0x00000080) == 0x00000080);
      }
      public com.google.protobuf.ByteString getAdid() {
        return adid_;
      }
      /**
       * Stores the given ByteString reference. A ByteString cannot be modified, so no copy is
       * taken.
       */
      public Builder setAdid(com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000080;
        adid_ = value;
        onChanged();
        return this;
      }
      public Builder clearAdid() {
        bitField0_ = (bitField0_ & ~0x00000080);
        adid_ = getDefaultInstance().getAdid();
        onChanged();
        return this;
      }
      
      // optional bytes amid = 9;
      private com.google.protobuf.ByteString amid_ = com.google.protobuf.ByteString.EMPTY;
      public boolean hasAmid() {
        return ((bitField0_ & 0x00000100) == 0x00000100);
      }
      public com.google.protobuf.ByteString getAmid() {
        return amid_;
      }
      /**
       * Calls onChanged after the update, as every setter and clear method here does, so a parent
       * builder learns of the edit.
       */
      public Builder setAmid(com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000100;
        amid_ = value;
        onChanged();
        return this;
      }
      public Builder clearAmid() {
        bitField0_ = (bitField0_ & ~0x00000100);
        amid_ = getDefaultInstance().getAmid();
        onChanged();
        return this;
      }
      
      // optional bytes cmid = 10;
      private com.google.protobuf.ByteString cmid_ = com.google.protobuf.ByteString.EMPTY;
      public boolean hasCmid() {
        return ((bitField0_ & 0x00000200) == 0x00000200);
      }
      public com.google.protobuf.ByteString getCmid() {
        return cmid_;
      }
      /**
       * Sets bit 0x00000200 of bitField0_, and a message built afterwards shows that same bit.
       */
      public Builder setCmid(com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000200;
        cmid_ = value;
        onChanged();
        return this;
      }
      public Builder clearCmid() {
        bitField0_ = (bitField0_ & ~0x00000200);
        cmid_ = getDefaultInstance().getCmid();
        onChanged();
        return this;
      }
      
      // optional bytes pmid = 11;
      private com.google.protobuf.ByteString pmid_ = com.google.protobuf.ByteString.EMPTY;
      public boolean hasPmid() {
        return ((bitField0_ & 0x00000400) == 0x00000400);
      }
      public com.google.protobuf.ByteString getPmid() {
        return pmid_;
      }
      /**
       * Returns this, so calls chain, for example newBuilder().setPmid(a).setUid(b).
       */
      public Builder setPmid(com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000400;
        pmid_ = value;
        onChanged();
        return this;
      }
      public Builder clearPmid() {
        bitField0_ = (bitField0_ & ~0x00000400);
        pmid_ = getDefaultInstance().getPmid();
        onChanged();
        return this;
      }
      
      // optional bytes uid = 12;
      private com.google.protobuf.ByteString uid_ = com.google.protobuf.ByteString.EMPTY;
      public boolean hasUid() {
        return ((bitField0_ & 0x00000800) == 0x00000800);
      }
      public com.google.protobuf.ByteString getUid() {
        return uid_;
      }
      /**
       * Sets bit 0x00000800; hasUid here and in any message built afterwards reads that bit.
       */
      public Builder setUid(com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000800;
        uid_ = value;
        onChanged();
        return this;
      }
      public Builder clearUid() {
        bitField0_ = (bitField0_ & ~0x00000800);
        uid_ = getDefaultInstance().getUid();
        onChanged();
        return this;
      }
      
      // optional bytes sid = 13;
      private com.google.protobuf.ByteString sid_ = com.google.protobuf.ByteString.EMPTY;
      public boolean hasSid() {
        return ((bitField0_ & 0x00001000) == 0x00001000);
      }
      public com.google.protobuf.ByteString getSid() {
        return sid_;
      }
      /**
       * Sets bit 0x00001000 for field 13.
       */
      public Builder setSid(com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00001000;
        sid_ = value;
        onChanged();
        return this;
      }
      public Builder clearSid() {
        bitField0_ = (bitField0_ & ~0x00001000);
        sid_ = getDefaultInstance().getSid();
        onChanged();
        return this;
      }
      
      // optional bytes pre = 14;
      private com.google.protobuf.ByteString pre_ = com.google.protobuf.ByteString.EMPTY;
      public boolean hasPre() {
        return ((bitField0_ & 0x00002000) == 0x00002000);
      }
      public com.google.protobuf.ByteString getPre() {
        return pre_;
      }
      /**
       * Sets bit 0x00002000 for field 14.
       */
      public Builder setPre(com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00002000;
        pre_ = value;
        onChanged();
        return this;
      }
      public Builder clearPre() {
        bitField0_ = (bitField0_ & ~0x00002000);
        pre_ = getDefaultInstance().getPre();
        onChanged();
        return this;
      }
      
      // optional bytes scr = 16;
      private com.google.protobuf.ByteString scr_ = com.google.protobuf.ByteString.EMPTY;
      public boolean hasScr() {
        return ((bitField0_ & 0x00004000) == 0x00004000);
      }
      public com.google.protobuf.ByteString getScr() {
        return scr_;
      }
      /**
       * Sets bit 0x00004000 for field 16, one bit lower than the field number would suggest
       * because field 15 does not exist.
       */
      public Builder setScr(com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00004000;
        scr_ = value;
        onChanged();
        return this;
      }
      public Builder clearScr() {
        bitField0_ = (bitField0_ & ~0x00004000);
        scr_ = getDefaultInstance().getScr();
        onChanged();
        return this;
      }
      
      // optional bytes nick = 17;
      private com.google.protobuf.ByteString nick_ = com.google.protobuf.ByteString.EMPTY;
      public boolean hasNick() {
        return ((bitField0_ & 0x00008000) == 0x00008000);
      }
      public com.google.protobuf.ByteString getNick() {
        return nick_;
      }
      /**
       * Sets bit 0x00008000 for field 17.
       */
      public Builder setNick(com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00008000;
        nick_ = value;
        onChanged();
        return this;
      }
      public Builder clearNick() {
        bitField0_ = (bitField0_ & ~0x00008000);
        nick_ = getDefaultInstance().getNick();
        onChanged();
        return this;
      }
      
      // optional bytes at_autype = 18;
      private com.google.protobuf.ByteString atAutype_ = com.google.protobuf.ByteString.EMPTY;
      public boolean hasAtAutype() {
        return ((bitField0_ & 0x00010000) == 0x00010000);
      }
      public com.google.protobuf.ByteString getAtAutype() {
        return atAutype_;
      }
      /**
       * Sets bit 0x00010000 for field 18.
       */
      public Builder setAtAutype(com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00010000;
        atAutype_ = value;
        onChanged();
        return this;
      }
      public Builder clearAtAutype() {
        bitField0_ = (bitField0_ & ~0x00010000);
        atAutype_ = getDefaultInstance().getAtAutype();
        onChanged();
        return this;
      }
      
      // optional uint32 bbid = 19;
      private int bbid_ ;
      public boolean hasBbid() {
        return ((bitField0_ & 0x00020000) == 0x00020000);
      }
      public int getBbid() {
        return bbid_;
      }
      /**
       * Sets bit 0x00020000. Setting 0 still marks the field present, and it is then written as
       * tag 152 plus a single 0 byte.
       */
      public Builder setBbid(int value) {
        bitField0_ |= 0x00020000;
        bbid_ = value;
        onChanged();
        return this;
      }
      /**
       * Drops the bit and sets 0 directly, as clear methods do for every integer field, instead of
       * reading the default instance.
       */
      public Builder clearBbid() {
        bitField0_ = (bitField0_ & ~0x00020000);
        bbid_ = 0;
        onChanged();
        return this;
      }
      
      // optional uint32 at_isb = 20;
      private int atIsb_ ;
      public boolean hasAtIsb() {
        return ((bitField0_ & 0x00040000) == 0x00040000);
      }
      public int getAtIsb() {
        return atIsb_;
      }
      /**
       * Integer setter for field 20, bit 0x00040000; negative ints become large unsigned values on
       * the wire.
       */
      public Builder setAtIsb(int value) {
        bitField0_ |= 0x00040000;
        atIsb_ = value;
        onChanged();
        return this;
      }
      public Builder clearAtIsb() {
        bitField0_ = (bitField0_ & ~0x00040000);
        atIsb_ = 0;
        onChanged();
        return this;
      }
      
      // optional uint32 at_mall_pro_re = 21;
      private int atMallProRe_ ;
      public boolean hasAtMallProRe() {
        return ((bitField0_ & 0x00080000) == 0x00080000);
      }
      public int getAtMallProRe() {
        return atMallProRe_;
      }
      /**
       * Sets bit 0x00080000 for field 21.
       */
      public Builder setAtMallProRe(int value) {
        bitField0_ |= 0x00080000;
        atMallProRe_ = value;
        onChanged();
        return this;
      }
      public Builder clearAtMallProRe() {
        bitField0_ = (bitField0_ & ~0x00080000);
        atMallProRe_ = 0;
        onChanged();
        return this;
      }
      
      // optional uint32 at_mall_re = 22;
      private int atMallRe_ ;
      public boolean hasAtMallRe() {
        return ((bitField0_ & 0x00100000) == 0x00100000);
      }
      public int getAtMallRe() {
        return atMallRe_;
      }
      /**
       * Sets bit 0x00100000 for field 22.
       */
      public Builder setAtMallRe(int value) {
        bitField0_ |= 0x00100000;
        atMallRe_ = value;
        onChanged();
        return this;
      }
      public Builder clearAtMallRe() {
        bitField0_ = (bitField0_ & ~0x00100000);
        atMallRe_ = 0;
        onChanged();
        return this;
      }
      
      // optional bytes at_shoptype = 23;
      private com.google.protobuf.ByteString atShoptype_ = com.google.protobuf.ByteString.EMPTY;
      public boolean hasAtShoptype() {
        return ((bitField0_ & 0x00200000) == 0x00200000);
      }
      public com.google.protobuf.ByteString getAtShoptype() {
        return atShoptype_;
      }
      /**
       * Sets bit 0x00200000 for field 23, a bytes field between integer fields 22 and 24.
       */
      public Builder setAtShoptype(com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00200000;
        atShoptype_ = value;
        onChanged();
        return this;
      }
      public Builder clearAtShoptype() {
        bitField0_ = (bitField0_ & ~0x00200000);
        atShoptype_ = getDefaultInstance().getAtShoptype();
        onChanged();
        return this;
      }
      
      // optional uint32 b2c_auction = 24;
      private int b2CAuction_ ;
      public boolean hasB2CAuction() {
        return ((bitField0_ & 0x00400000) == 0x00400000);
      }
      public int getB2CAuction() {
        return b2CAuction_;
      }
      /**
       * Sets bit 0x00400000 for field 24, an unsigned varint.
       */
      public Builder setB2CAuction(int value) {
        bitField0_ |= 0x00400000;
        b2CAuction_ = value;
        onChanged();
        return this;
      }
      public Builder clearB2CAuction() {
        bitField0_ = (bitField0_ & ~0x00400000);
        b2CAuction_ = 0;
        onChanged();
        return this;
      }
      
      // optional uint32 b2c_brand = 25;
      private int b2CBrand_ ;
      public boolean hasB2CBrand() {
        return ((bitField0_ & 0x00800000) == 0x00800000);
      }
      public int getB2CBrand() {
        return b2CBrand_;
      }
      /**
       * Sets bit 0x00800000 for field 25.
       */
      public Builder setB2CBrand(int value) {
        bitField0_ |= 0x00800000;
        b2CBrand_ = value;
        onChanged();
        return this;
      }
      public Builder clearB2CBrand() {
        bitField0_ = (bitField0_ & ~0x00800000);
        b2CBrand_ = 0;
        onChanged();
        return this;
      }
      
      // optional bytes b2c_orid = 26;
      private com.google.protobuf.ByteString b2COrid_ = com.google.protobuf.ByteString.EMPTY;
      public boolean hasB2COrid() {
        return ((bitField0_ & 0x01000000) == 0x01000000);
      }
      public com.google.protobuf.ByteString getB2COrid() {
        return b2COrid_;
      }
      /**
       * Sets bit 0x01000000 for field 26.
       */
      public Builder setB2COrid(com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x01000000;
        b2COrid_ = value;
        onChanged();
        return this;
      }
      public Builder clearB2COrid() {
        bitField0_ = (bitField0_ & ~0x01000000);
        b2COrid_ = getDefaultInstance().getB2COrid();
        onChanged();
        return this;
      }
      
      // optional bytes at_type = 27;
      private com.google.protobuf.ByteString atType_ = com.google.protobuf.ByteString.EMPTY;
      public boolean hasAtType() {
        return ((bitField0_ & 0x02000000) == 0x02000000);
      }
      public com.google.protobuf.ByteString getAtType() {
        return atType_;
      }
      /**
       * Sets bit 0x02000000 for field 27.
       */
      public Builder setAtType(com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x02000000;
        atType_ = value;
        onChanged();
        return this;
      }
      public Builder clearAtType() {
        bitField0_ = (bitField0_ & ~0x02000000);
        atType_ = getDefaultInstance().getAtType();
        onChanged();
        return this;
      }
      
      // optional bytes category = 28;
      private com.google.protobuf.ByteString category_ = com.google.protobuf.ByteString.EMPTY;
      public boolean hasCategory() {
        return ((bitField0_ & 0x04000000) == 0x04000000);
      }
      public com.google.protobuf.ByteString getCategory() {
        return category_;
      }
      /**
       * Sets bit 0x04000000 for field 28.
       */
      public Builder setCategory(com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x04000000;
        category_ = value;
        onChanged();
        return this;
      }
      public Builder clearCategory() {
        bitField0_ = (bitField0_ & ~0x04000000);
        category_ = getDefaultInstance().getCategory();
        onChanged();
        return this;
      }
      
      // optional bytes marketinfo = 29;
      private com.google.protobuf.ByteString marketinfo_ = com.google.protobuf.ByteString.EMPTY;
      public boolean hasMarketinfo() {
        return ((bitField0_ & 0x08000000) == 0x08000000);
      }
      public com.google.protobuf.ByteString getMarketinfo() {
        return marketinfo_;
      }
      /**
       * Sets bit 0x08000000 for field 29.
       */
      public Builder setMarketinfo(com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x08000000;
        marketinfo_ = value;
        onChanged();
        return this;
      }
      public Builder clearMarketinfo() {
        bitField0_ = (bitField0_ & ~0x08000000);
        marketinfo_ = getDefaultInstance().getMarketinfo();
        onChanged();
        return this;
      }
      
      // optional bytes atp_isdpp = 30;
      private com.google.protobuf.ByteString atpIsdpp_ = com.google.protobuf.ByteString.EMPTY;
      public boolean hasAtpIsdpp() {
        return ((bitField0_ & 0x10000000) == 0x10000000);
      }
      public com.google.protobuf.ByteString getAtpIsdpp() {
        return atpIsdpp_;
      }
      /**
       * Sets bit 0x10000000 for field 30.
       */
      public Builder setAtpIsdpp(com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x10000000;
        atpIsdpp_ = value;
        onChanged();
        return this;
      }
      public Builder clearAtpIsdpp() {
        bitField0_ = (bitField0_ & ~0x10000000);
        atpIsdpp_ = getDefaultInstance().getAtpIsdpp();
        onChanged();
        return this;
      }
      
      // optional bytes at_bucketid = 31;
      private com.google.protobuf.ByteString atBucketid_ = com.google.protobuf.ByteString.EMPTY;
      public boolean hasAtBucketid() {
        return ((bitField0_ & 0x20000000) == 0x20000000);
      }
      public com.google.protobuf.ByteString getAtBucketid() {
        return atBucketid_;
      }
      /**
       * Sets bit 0x20000000 for field 31.
       */
      public Builder setAtBucketid(com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x20000000;
        atBucketid_ = value;
        onChanged();
        return this;
      }
      public Builder clearAtBucketid() {
        bitField0_ = (bitField0_ & ~0x20000000);
        atBucketid_ = getDefaultInstance().getAtBucketid();
        onChanged();
        return this;
      }
      
      // optional bytes at_insid = 32;
      private com.google.protobuf.ByteString atInsid_ = com.google.protobuf.ByteString.EMPTY;
      public boolean hasAtInsid() {
        return ((bitField0_ & 0x40000000) == 0x40000000);
      }
      public com.google.protobuf.ByteString getAtInsid() {
        return atInsid_;
      }
      /**
       * Sets bit 0x40000000 for field 32.
       */
      public Builder setAtInsid(com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x40000000;
        atInsid_ = value;
        onChanged();
        return this;
      }
      public Builder clearAtInsid() {
        bitField0_ = (bitField0_ & ~0x40000000);
        atInsid_ = getDefaultInstance().getAtInsid();
        onChanged();
        return this;
      }
      
      // optional bytes at_jporid = 33;
      private com.google.protobuf.ByteString atJporid_ = com.google.protobuf.ByteString.EMPTY;
      public boolean hasAtJporid() {
        return ((bitField0_ & 0x80000000) == 0x80000000);
      }
      public com.google.protobuf.ByteString getAtJporid() {
        return atJporid_;
      }
      /**
       * Sets bit 0x80000000, the sign bit of bitField0_. After this call the mask is negative as
       * an int, which has no effect on the has checks.
       */
      public Builder setAtJporid(com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x80000000;
        atJporid_ = value;
        onChanged();
        return this;
      }
      /**
       * Clears bit 31 with the mask 0x7FFFFFFF, leaving the other 31 presence bits of bitField0_
       * intact.
       */
      public Builder clearAtJporid() {
        bitField0_ = (bitField0_ & ~0x80000000);
        atJporid_ = getDefaultInstance().getAtJporid();
        onChanged();
        return this;
      }
      
      // optional bytes wm_pageid = 36;
      private com.google.protobuf.ByteString wmPageid_ = com.google.protobuf.ByteString.EMPTY;
      public boolean hasWmPageid() {
        return ((bitField1_ & 0x00000001) == 0x00000001);
      }
      public com.google.protobuf.ByteString getWmPageid() {
        return wmPageid_;
      }
      /**
       * The first setter working on bitField1_, with bit 0x00000001 for field 36.
       */
      public Builder setWmPageid(com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField1_ |= 0x00000001;
        wmPageid_ = value;
        onChanged();
        return this;
      }
      /**
       * Restores empty bytes from the default instance and drops bit 0 of bitField1_.
       */
      public Builder clearWmPageid() {
        bitField1_ = (bitField1_ & ~0x00000001);
        wmPageid_ = getDefaultInstance().getWmPageid();
        onChanged();
        return this;
      }
      
      // optional bytes wm_prototypeid = 37;
      private com.google.protobuf.ByteString wmPrototypeid_ = com.google.protobuf.ByteString.EMPTY;
      public boolean hasWmPrototypeid() {
        return ((bitField1_ & 0x00000002) == 0x00000002);
      }
      public com.google.protobuf.ByteString getWmPrototypeid() {
        return wmPrototypeid_;
      }
      /**
       * Sets bit 0x00000002 of bitField1_ for field 37.
       */
      public Builder setWmPrototypeid(com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField1_ |= 0x00000002;
        wmPrototypeid_ = value;
        onChanged();
        return this;
      }
      public Builder clearWmPrototypeid() {
        bitField1_ = (bitField1_ & ~0x00000002);
        wmPrototypeid_ = getDefaultInstance().getWmPrototypeid();
        onChanged();
        return this;
      }
      
      // optional bytes wm_sid = 38;
      private com.google.protobuf.ByteString wmSid_ = com.google.protobuf.ByteString.EMPTY;
      public boolean hasWmSid() {
        return ((bitField1_ & 0x00000004) == 0x00000004);
      }
      public com.google.protobuf.ByteString getWmSid() {
        return wmSid_;
      }
      /**
       * Sets bit 0x00000004 of bitField1_ for field 38.
       */
      public Builder setWmSid(com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField1_ |= 0x00000004;
        wmSid_ = value;
        onChanged();
        return this;
      }
      public Builder clearWmSid() {
        bitField1_ = (bitField1_ & ~0x00000004);
        wmSid_ = getDefaultInstance().getWmSid();
        onChanged();
        return this;
      }
      
      // optional bytes spm_cnt = 39;
      private com.google.protobuf.ByteString spmCnt_ = com.google.protobuf.ByteString.EMPTY;
      public boolean hasSpmCnt() {
        return ((bitField1_ & 0x00000008) == 0x00000008);
      }
      public com.google.protobuf.ByteString getSpmCnt() {
        return spmCnt_;
      }
      /**
       * Sets bit 0x00000008 of bitField1_ for field 39.
       */
      public Builder setSpmCnt(com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField1_ |= 0x00000008;
        spmCnt_ = value;
        onChanged();
        return this;
      }
      public Builder clearSpmCnt() {
        bitField1_ = (bitField1_ & ~0x00000008);
        spmCnt_ = getDefaultInstance().getSpmCnt();
        onChanged();
        return this;
      }
      
      // optional bytes title = 40;
      private com.google.protobuf.ByteString title_ = com.google.protobuf.ByteString.EMPTY;
      public boolean hasTitle() {
        return ((bitField1_ & 0x00000010) == 0x00000010);
      }
      public com.google.protobuf.ByteString getTitle() {
        return title_;
      }
      /**
       * Sets bit 0x00000010 of bitField1_ for field 40; the bytes are stored as given.
       */
      public Builder setTitle(com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField1_ |= 0x00000010;
        title_ = value;
        onChanged();
        return this;
      }
      public Builder clearTitle() {
        bitField1_ = (bitField1_ & ~0x00000010);
        title_ = getDefaultInstance().getTitle();
        onChanged();
        return this;
      }
      
      // optional bytes url_type = 41;
      private com.google.protobuf.ByteString urlType_ = com.google.protobuf.ByteString.EMPTY;
      public boolean hasUrlType() {
        return ((bitField1_ & 0x00000020) == 0x00000020);
      }
      public com.google.protobuf.ByteString getUrlType() {
        return urlType_;
      }
      /**
       * Sets bit 0x00000020 of bitField1_ for field 41.
       */
      public Builder setUrlType(com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField1_ |= 0x00000020;
        urlType_ = value;
        onChanged();
        return this;
      }
      public Builder clearUrlType() {
        bitField1_ = (bitField1_ & ~0x00000020);
        urlType_ = getDefaultInstance().getUrlType();
        onChanged();
        return this;
      }
      
      // optional bytes ref_type = 42;
      private com.google.protobuf.ByteString refType_ = com.google.protobuf.ByteString.EMPTY;
      public boolean hasRefType() {
        return ((bitField1_ & 0x00000040) == 0x00000040);
      }
      public com.google.protobuf.ByteString getRefType() {
        return refType_;
      }
      /**
       * Sets bit 0x00000040 of bitField1_ for field 42.
       */
      public Builder setRefType(com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField1_ |= 0x00000040;
        refType_ = value;
        onChanged();
        return this;
      }
      public Builder clearRefType() {
        bitField1_ = (bitField1_ & ~0x00000040);
        refType_ = getDefaultInstance().getRefType();
        onChanged();
        return this;
      }
      
      // optional bytes ref_shopid = 43;
      private com.google.protobuf.ByteString refShopid_ = com.google.protobuf.ByteString.EMPTY;
      public boolean hasRefShopid() {
        return ((bitField1_ & 0x00000080) == 0x00000080);
      }
      public com.google.protobuf.ByteString getRefShopid() {
        return refShopid_;
      }
      /**
       * Sets bit 0x00000080 of bitField1_ for field 43.
       */
      public Builder setRefShopid(com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField1_ |= 0x00000080;
        refShopid_ = value;
        onChanged();
        return this;
      }
      public Builder clearRefShopid() {
        bitField1_ = (bitField1_ & ~0x00000080);
        refShopid_ = getDefaultInstance().getRefShopid();
        onChanged();
        return this;
      }
      
      // optional bytes logkey = 44;
      private com.google.protobuf.ByteString logkey_ = com.google.protobuf.ByteString.EMPTY;
      public boolean hasLogkey() {
        return ((bitField1_ & 0x00000100) == 0x00000100);
      }
      public com.google.protobuf.ByteString getLogkey() {
        return logkey_;
      }
      /**
       * Sets bit 0x00000100 of bitField1_ for field 44.
       */
      public Builder setLogkey(com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField1_ |= 0x00000100;
        logkey_ = value;
        onChanged();
        return this;
      }
      public Builder clearLogkey() {
        bitField1_ = (bitField1_ & ~0x00000100);
        logkey_ = getDefaultInstance().getLogkey();
        onChanged();
        return this;
      }
      
      // optional bytes gmkey = 45;
      private com.google.protobuf.ByteString gmkey_ = com.google.protobuf.ByteString.EMPTY;
      public boolean hasGmkey() {
        return ((bitField1_ & 0x00000200) == 0x00000200);
      }
      public com.google.protobuf.ByteString getGmkey() {
        return gmkey_;
      }
      /**
       * Sets bit 0x00000200 of bitField1_ for field 45.
       */
      public Builder setGmkey(com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField1_ |= 0x00000200;
        gmkey_ = value;
        onChanged();
        return this;
      }
      public Builder clearGmkey() {
        bitField1_ = (bitField1_ & ~0x00000200);
        gmkey_ = getDefaultInstance().getGmkey();
        onChanged();
        return this;
      }
      
      // optional bytes gokey = 46;
      private com.google.protobuf.ByteString gokey_ = com.google.protobuf.ByteString.EMPTY;
      public boolean hasGokey() {
        return ((bitField1_ & 0x00000400) == 0x00000400);
      }
      public com.google.protobuf.ByteString getGokey() {
        return gokey_;
      }
      /**
       * Sets bit 0x00000400 of bitField1_ for field 46.
       */
      public Builder setGokey(com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField1_ |= 0x00000400;
        gokey_ = value;
        onChanged();
        return this;
      }
      public Builder clearGokey() {
        bitField1_ = (bitField1_ & ~0x00000400);
        gokey_ = getDefaultInstance().getGokey();
        onChanged();
        return this;
      }
      
      // optional bytes logtype = 47;
      private com.google.protobuf.ByteString logtype_ = com.google.protobuf.ByteString.EMPTY;
      public boolean hasLogtype() {
        return ((bitField1_ & 0x00000800) == 0x00000800);
      }
      public com.google.protobuf.ByteString getLogtype() {
        return logtype_;
      }
      /**
       * Sets bit 0x00000800 of bitField1_ for field 47.
       */
      public Builder setLogtype(com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField1_ |= 0x00000800;
        logtype_ = value;
        onChanged();
        return this;
      }
      public Builder clearLogtype() {
        bitField1_ = (bitField1_ & ~0x00000800);
        logtype_ = getDefaultInstance().getLogtype();
        onChanged();
        return this;
      }
      
      // optional bytes atp_sid = 48;
      private com.google.protobuf.ByteString atpSid_ = com.google.protobuf.ByteString.EMPTY;
      public boolean hasAtpSid() {
        return ((bitField1_ & 0x00001000) == 0x00001000);
      }
      public com.google.protobuf.ByteString getAtpSid() {
        return atpSid_;
      }
      /**
       * Sets bit 0x00001000 of bitField1_ for field 48.
       */
      public Builder setAtpSid(com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField1_ |= 0x00001000;
        atpSid_ = value;
        onChanged();
        return this;
      }
      public Builder clearAtpSid() {
        bitField1_ = (bitField1_ & ~0x00001000);
        atpSid_ = getDefaultInstance().getAtpSid();
        onChanged();
        return this;
      }
      
      // optional uint32 userid = 49;
      private int userid_ ;
      public boolean hasUserid() {
        return ((bitField1_ & 0x00002000) == 0x00002000);
      }
      public int getUserid() {
        return userid_;
      }
      /**
       * Integer setter for field 49, bit 0x00002000 of bitField1_. Any int is accepted, and a
       * negative one is written as five varint bytes.
       */
      public Builder setUserid(int value) {
        bitField1_ |= 0x00002000;
        userid_ = value;
        onChanged();
        return this;
      }
      public Builder clearUserid() {
        bitField1_ = (bitField1_ & ~0x00002000);
        userid_ = 0;
        onChanged();
        return this;
      }
      
      // optional bytes spm_url = 51;
      private com.google.protobuf.ByteString spmUrl_ = com.google.protobuf.ByteString.EMPTY;
      public boolean hasSpmUrl() {
        return ((bitField1_ & 0x00004000) == 0x00004000);
      }
      public com.google.protobuf.ByteString getSpmUrl() {
        return spmUrl_;
      }
      /**
       * Sets bit 0x00004000 of bitField1_ for field 51.
       */
      public Builder setSpmUrl(com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField1_ |= 0x00004000;
        spmUrl_ = value;
        onChanged();
        return this;
      }
      public Builder clearSpmUrl() {
        bitField1_ = (bitField1_ & ~0x00004000);
        spmUrl_ = getDefaultInstance().getSpmUrl();
        onChanged();
        return this;
      }
      
      // optional bytes spm_pre = 52;
      private com.google.protobuf.ByteString spmPre_ = com.google.protobuf.ByteString.EMPTY;
      public boolean hasSpmPre() {
        return ((bitField1_ & 0x00008000) == 0x00008000);
      }
      public com.google.protobuf.ByteString getSpmPre() {
        return spmPre_;
      }
      /**
       * Sets bit 0x00008000 of bitField1_ for field 52, the highest bit any setter uses.
       */
      public Builder setSpmPre(com.google.protobuf.ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField1_ |= 0x00008000;
        spmPre_ = value;
        onChanged();
        return this;
      }
      /**
       * Drops the top used bit of bitField1_ and restores empty bytes from the default instance.
       */
      public Builder clearSpmPre() {
        bitField1_ = (bitField1_ & ~0x00008000);
        spmPre_ = getDefaultInstance().getSpmPre();
        onChanged();
        return this;
      }
      
      // @@protoc_insertion_point(builder_scope:com.cyrarex.lz.star.spout.AplusLog)
    }
    
    static {
      // Built with the no-init constructor and then filled by initFields. Its presence masks stay
      // zero, so every has method on it returns false.
      defaultInstance = new AplusLog(true);
      defaultInstance.initFields();
    }
    
    // @@protoc_insertion_point(class_scope:com.cyrarex.lz.star.spout.AplusLog)
  }
  
  /**
   * A read-only view shared by AplusLog and its Builder, so code that only reads fields can accept
   * either. Each getter pairs with a has method that tells a set value from a default.
   */
  public interface AplusLogOrBuilder
      extends com.google.protobuf.MessageOrBuilder {
    
    // required bytes version = 1 [default = "1.0"];
    boolean hasVersion();
    /**
     * On the default instance, hasVersion is false even though this getter returns the "1.0"
     * bytes.
     */
    com.google.protobuf.ByteString getVersion();
    
    // required uint32 ip = 2;
    boolean hasIp();
    /**
     * The uint32 comes back as an int; & 0xFFFFFFFFL gives the unsigned value.
     */
    int getIp();
    
    // required uint32 time = 3;
    boolean hasTime();
    int getTime();
    
    // required bytes url = 4;
    boolean hasUrl();
    com.google.protobuf.ByteString getUrl();
    
    // required bytes user_agent = 5;
    boolean hasUserAgent();
    com.google.protobuf.ByteString getUserAgent();
    
    // optional bytes linezing_session = 6;
    boolean hasLinezingSession();
    com.google.protobuf.ByteString getLinezingSession();
    
    // optional bytes cna = 7;
    boolean hasCna();
    com.google.protobuf.ByteString getCna();
    
    // optional bytes adid = 8;
    boolean hasAdid();
    com.google.protobuf.ByteString getAdid();
    
    // optional bytes amid = 9;
    boolean hasAmid();
    com.google.protobuf.ByteString getAmid();
    
    // optional bytes cmid = 10;
    boolean hasCmid();
    com.google.protobuf.ByteString getCmid();
    
    // optional bytes pmid = 11;
    boolean hasPmid();
    com.google.protobuf.ByteString getPmid();
    
    // optional bytes uid = 12;
    boolean hasUid();
    com.google.protobuf.ByteString getUid();
    
    // optional bytes sid = 13;
    boolean hasSid();
    com.google.protobuf.ByteString getSid();
    
    // optional bytes pre = 14;
    boolean hasPre();
    com.google.protobuf.ByteString getPre();
    
    // optional bytes scr = 16;
    boolean hasScr();
    com.google.protobuf.ByteString getScr();
    
    // optional bytes nick = 17;
    boolean hasNick();
    com.google.protobuf.ByteString getNick();
    
    // optional bytes at_autype = 18;
    boolean hasAtAutype();
    com.google.protobuf.ByteString getAtAutype();
    
    // optional uint32 bbid = 19;
    boolean hasBbid();
    /**
     * Returns 0 both when bbid was never set and when it was set to 0; hasBbid separates the two.
     */
    int getBbid();
    
    // optional uint32 at_isb = 20;
    boolean hasAtIsb();
    int getAtIsb();
    
    // optional uint32 at_mall_pro_re = 21;
    boolean hasAtMallProRe();
    int getAtMallProRe();
    
    // optional uint32 at_mall_re = 22;
    boolean hasAtMallRe();
    int getAtMallRe();
    
    // optional bytes at_shoptype = 23;
    boolean hasAtShoptype();
    com.google.protobuf.ByteString getAtShoptype();
    
    // optional uint32 b2c_auction = 24;
    boolean hasB2CAuction();
    int getB2CAuction();
    
    // optional uint32 b2c_brand = 25;
    boolean hasB2CBrand();
    int getB2CBrand();
    
    // optional bytes b2c_orid = 26;
    boolean hasB2COrid();
    com.google.protobuf.ByteString getB2COrid();
    
    // optional bytes at_type = 27;
    boolean hasAtType();
    com.google.protobuf.ByteString getAtType();
    
    // optional bytes category = 28;
    boolean hasCategory();
    com.google.protobuf.ByteString getCategory();
    
    // optional bytes marketinfo = 29;
    boolean hasMarketinfo();
    com.google.protobuf.ByteString getMarketinfo();
    
    // optional bytes atp_isdpp = 30;
    boolean hasAtpIsdpp();
    com.google.protobuf.ByteString getAtpIsdpp();
    
    // optional bytes at_bucketid = 31;
    boolean hasAtBucketid();
    com.google.protobuf.ByteString getAtBucketid();
    
    // optional bytes at_insid = 32;
    boolean hasAtInsid();
    com.google.protobuf.ByteString getAtInsid();
    
    // optional bytes at_jporid = 33;
    boolean hasAtJporid();
    com.google.protobuf.ByteString getAtJporid();
    
    // optional bytes wm_pageid = 36;
    boolean hasWmPageid();
    com.google.protobuf.ByteString getWmPageid();
    
    // optional bytes wm_prototypeid = 37;
    boolean hasWmPrototypeid();
    com.google.protobuf.ByteString getWmPrototypeid();
    
    // optional bytes wm_sid = 38;
    boolean hasWmSid();
    com.google.protobuf.ByteString getWmSid();
    
    // optional bytes spm_cnt = 39;
    boolean hasSpmCnt();
    com.google.protobuf.ByteString getSpmCnt();
    
    // optional bytes title = 40;
    boolean hasTitle();
    com.google.protobuf.ByteString getTitle();
    
    // optional bytes url_type = 41;
    boolean hasUrlType();
    com.google.protobuf.ByteString getUrlType();
    
    // optional bytes ref_type = 42;
    boolean hasRefType();
    com.google.protobuf.ByteString getRefType();
    
    // optional bytes ref_shopid = 43;
    boolean hasRefShopid();
    com.google.protobuf.ByteString getRefShopid();
    
    // optional bytes logkey = 44;
    boolean hasLogkey();
    com.google.protobuf.ByteString getLogkey();
    
    // optional bytes gmkey = 45;
    boolean hasGmkey();
    com.google.protobuf.ByteString getGmkey();
    
    // optional bytes gokey = 46;
    boolean hasGokey();
    com.google.protobuf.ByteString getGokey();
    
    // optional bytes logtype = 47;
    boolean hasLogtype();
    com.google.protobuf.ByteString getLogtype();
    
    // optional bytes atp_sid = 48;
    boolean hasAtpSid();
    com.google.protobuf.ByteString getAtpSid();
    
    // optional uint32 userid = 49;
    boolean hasUserid();
    /**
     * Like getIp, an unsigned value held in an int, so values of 2^31 and above read as negative.
     */
    int getUserid();
    
    // optional bytes spm_url = 51;
    boolean hasSpmUrl();
    com.google.protobuf.ByteString getSpmUrl();
    
    // optional bytes spm_pre = 52;
    boolean hasSpmPre();
    com.google.protobuf.ByteString getSpmPre();
  }
  
  /**
   * Assigned once by the assigner in the static block below, before any code outside this class
   * can read it.
   */
  private static com.google.protobuf.Descriptors.Descriptor
    internal_static_com_cyrarex_lz_star_spout_AplusLog_descriptor;
  /**
   * Built in the same assigner from the message descriptor and the accessor names listed there.
   */
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_com_cyrarex_lz_star_spout_AplusLog_fieldAccessorTable;
  
  /**
   * Returns the file-level descriptor; the message's own descriptor is its first message type.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // A serialized file descriptor split over several string literals, which
    // internalBuildGeneratedFileFrom joins and parses. Its content has to agree with the field
    // numbers and accessor names used throughout the message class.
    java.lang.String[] descriptorData = {
      "\n\013aplus.proto\022\026com.etao.lz.star.spout\"\301\006\n" +
      "\010AplusLog\022\024\n\007version\030\001 \002(\014:\0031.0\022\n\n\002ip\030\002" +
      " \002(\r\022\014\n\004time\030\003 \002(\r\022\013\n\003url\030\004 \002(\014\022\022\n\nuser" +
      "_agent\030\005 \002(\014\022\030\n\020linezing_session\030\006 \001(\014\022" +
      "\013\n\003cna\030\007 \001(\014\022\f\n\004adid\030\010 \001(\014\022\f\n\004amid\030\t \001(\014" +
      "\022\f\n\004cmid\030\n \001(\014\022\f\n\004pmid\030\013 \001(\014\022\013\n\003uid\030\014 \001(" +
      "\014\022\013\n\003sid\030\r \001(\014\022\013\n\003pre\030\016 \001(\014\022\013\n\003scr\030\020 \001(" +
      "\014\022\f\n\004nick\030\021 \001(\014\022\021\n\tat_autype\030\022 \001(\014\022\f\n\004bb" +
      "id\030\023 \001(\r\022\016\n\006at_isb\030\024 \001(\r\022\026\n\016at_mall_pro" +
      "_re\030\025 \001(\r\022\022\n\nat_mall_re\030\026 \001(\r\022\023\n\013at_shop" +
      "type",
      "\030\027 \001(\014\022\023\n\013b2c_auction\030\030 \001(\r\022\021\n\tb2c_bran" +
      "d\030\031 \001(\r\022\020\n\010b2c_orid\030\032 \001(\014\022\017\n\007at_type\030\033 \001" +
      "(\014\022\020\n\010category\030\034 \001(\014\022\022\n\nmarketinfo\030\035 \001(\014" +
      "\022\021\n\tatp_isdpp\030\036 \001(\014\022\023\n\013at_bucketid\030\037 \001(\014" +
      "\022\020\n\010at_insid\030  \001(\014\022\021\n\tat_jporid\030! \001(\014\022\021\n\t" +
      "wm_pageid\030$ \001(\014\022\026\n\016wm_prototypeid\030% \001(\014\022\016" +
      "\n\006wm_sid\030& \001(\014\022\017\n\007spm_cnt\030\' \001(\014\022\r\n\005title" +
      "\030( \001(\014\022\020\n\010url_type\030) \001(\014\022\020\n\010ref_type\030* \001" +
      "(\014\022\022\n\nref_shopid\030+ \001(\014\022\016\n\006logkey\030, \001(\014\022\r\n" +
      "\005gmkey\030- \001(\014\022\r\n\005gokey\030. \001(\014\022\017\n\007logtype\030/" +
      " \001(\014\022\017\n\007atp_sid\0300 \001(\014\022\016\n\006userid\0301 \001(\r\022\017\n\007s",
      "pm_url\0303 \001(\014\022\017\n\007spm_pre\0304 \001(\014"
    };
    // Callback run once the descriptor is parsed. It stores the file descriptor, takes message
    // type 0 as AplusLog's descriptor, and builds the accessor table from it.
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        public com.google.protobuf.ExtensionRegistry assignDescriptors(
            com.google.protobuf.Descriptors.FileDescriptor root) {
          descriptor = root;
          internal_static_com_cyrarex_lz_star_spout_AplusLog_descriptor =
            getDescriptor().getMessageTypes().get(0);
          // The camel-case names are paired with the descriptor's fields by position, and each
          // name N resolves to methods such as getN, setN, hasN and clearN on the message and
          // builder. Renaming one of those methods or reordering the list breaks reflective
          // access.
          internal_static_com_cyrarex_lz_star_spout_AplusLog_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_com_cyrarex_lz_star_spout_AplusLog_descriptor,
              new java.lang.String[] { "Version", "Ip", "Time", "Url", "UserAgent", "LinezingSession", "Cna", "Adid", "Amid", "Cmid", "Pmid", "Uid", "Sid", "Pre", "Scr", "Nick", "AtAutype", "Bbid", "AtIsb", "AtMallProRe", "AtMallRe", "AtShoptype", "B2CAuction", "B2CBrand", "B2COrid", "AtType", "Category", "Marketinfo", "AtpIsdpp", "AtBucketid", "AtInsid", "AtJporid", "WmPageid", "WmPrototypeid", "WmSid", "SpmCnt", "Title", "UrlType", "RefType", "RefShopid", "Logkey", "Gmkey", "Gokey", "Logtype", "AtpSid", "Userid", "SpmUrl", "SpmPre", },
              com.cyrarex.lz.star.spout.Aplus.AplusLog.class,
              com.cyrarex.lz.star.spout.Aplus.AplusLog.Builder.class);
          // Returning null registers no extensions.
          return null;
        }
      };
    // Runs while Aplus is initialized. The empty array means this schema depends on no other
    // descriptor files.
    com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
        }, assigner);
  }
  
  // @@protoc_insertion_point(outer_class_scope)
}
