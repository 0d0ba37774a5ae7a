/*
 * Holds one Thrift struct field, a list of binary buffers, and supports field lookup by id or
 * name, metadata, equality, ordering and two wire encodings. read and write pick a handler from
 * the static schemes map using the protocol's scheme class. The standard scheme writes a tagged
 * field and a stop marker, and skips unknown or mistyped fields when reading. The tuple scheme
 * writes a one-bit presence set, then a count and the buffers. Java serialization goes through the
 * same read and write with the compact protocol, and a null list is the only "unset" state.
 */
package com.taobao.timetunnel.thrift.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.ListMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;
import org.apache.thrift.transport.TIOStreamTransport;

public class Content implements TBase<Content, Content._Fields>, Serializable,
    Cloneable, Comparable<Content> {

  private static final TStruct STRUCT_DESC = new TStruct("Content");
  private static final TField CONTENTS_FIELD_DESC = new TField("contents",
      TType.LIST, (short) 1);


  /**
   * Keyed by scheme class; read and write call get(protocol.getScheme()), so only these two scheme
   * kinds have a handler.
   */
  private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();
  static {
    schemes.put(StandardScheme.class, new ContentStandardSchemeFactory());
    schemes.put(TupleScheme.class, new ContentTupleSchemeFactory());
  }
  /**
   * Public and mutable. Null means unset and there is no separate isset bit, so an empty list
   * still counts as set.
   */
  public List<ByteBuffer> contents;
  
  
  public static enum _Fields implements TFieldIdEnum {
    CONTENTS((short) 1, "contents");


    /**
     * Built once from every constant, so findByName answers "contents" and returns null for any
     * other name.
     */
    private static final Map<String, _Fields> byName = new HashMap<String, _Fields>();
    static {
      for (_Fields field : EnumSet.allOf(_Fields.class)) {
        byName.put(field.getFieldName(), field);
      }
    }


    /**
     * Find the _Fields constant that matches fieldId, or null if its not found.
     */
    public static _Fields findByThriftId(int fieldId) {
      // Only id 1 exists; any other id gives null here, and findByThriftIdOrThrow turns that into
      // an exception.
      switch (fieldId) {
        case 1:
          return CONTENTS;
        default:
          return null;
      }
    }


    /**
     * Find the _Fields constant that matches fieldId, throwing an exception if
     * it is not found.
     */
    public static _Fields findByThriftIdOrThrow(int fieldId) {
      _Fields fields = findByThriftId(fieldId);
      if (fields == null) throw new IllegalArgumentException("Field " + fieldId
          + " doesn't exist!");
      return fields;
    }


    /**
     * Find the _Fields constant that matches name, or null if its not found.
     */
    public static _Fields findByName(String name) {
      return byName.get(name);
    }


    private final short _thriftId;
    private final String _fieldName;


    _Fields(short thriftId, String fieldName) {
      _thriftId = thriftId;
      _fieldName = fieldName;
    }


    public short getThriftFieldId() {
      return _thriftId;
    }


    public String getFieldName() {
      return _fieldName;
    }
  }

  public static final Map<_Fields, FieldMetaData> metaDataMap;
  static {
    Map<_Fields, FieldMetaData> tmpMap = new EnumMap<_Fields, FieldMetaData>(
        _Fields.class);
    // The element metadata is STRING with the binary flag true, which is how Thrift describes
    // binary values. The map is also registered with FieldMetaData so it can be looked up by
    // class.
    tmpMap.put(_Fields.CONTENTS, new FieldMetaData("contents", TFieldRequirementType.DEFAULT, 
        new ListMetaData(TType.LIST, 
            new FieldValueMetaData(TType.STRING , true))));
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(Content.class, metaDataMap);
  }


  public Content() {}


  public Content(List<ByteBuffer> contents) {
    this();
    // Stores the caller's list itself rather than a copy, so later changes to that list show
    // through this struct.
    this.contents = contents;
  }


  /**
   * Copies the list of <i>other</i>; the buffers themselves are shared.
   */
  public Content(Content other) {
    // An unset source gives an unset copy; a set but empty source gives a new empty list.
    if (other.isSetContents()) {
      List<ByteBuffer> __this__contents = new ArrayList<ByteBuffer>();
      for (ByteBuffer other_element : other.contents) {
        __this__contents.add(other_element);
      }
      this.contents = __this__contents;
    }
  }


  public Content deepCopy() {
    return new Content(this);
  }


  public void clear() {
    this.contents = null;
  }


  public int getContentsSize() {
    // Returns 0 both when unset and when empty, so use isSetContents to tell these apart.
    return (this.contents == null) ? 0 : this.contents.size();
  }


  public Iterator<ByteBuffer> getContentsIterator() {
    // Returns null, not an empty iterator, when unset, so callers must check before iterating.
    return (this.contents == null) ? null : this.contents.iterator();
  }


  public void addToContents(ByteBuffer elem) {
    // Creates the list on first add, so adding to an unset struct also marks it set.
    if (this.contents == null) {
      this.contents = new ArrayList<ByteBuffer>();
    }
    this.contents.add(elem);
  }


  public List<ByteBuffer> getContents() {
    return this.contents;
  }


  public Content setContents(List<ByteBuffer> contents) {
    this.contents = contents;
    return this;
  }


  public void unsetContents() {
    this.contents = null;
  }


  /**
   * Returns true if field contents is set (has been assigned a value) and false
   * otherwise
   */
  public boolean isSetContents() {
    return this.contents != null;
  }


  public void setContentsIsSet(boolean value) {
    // Only false has an effect. Setness is just a non-null list, so true changes nothing, and
    // readers assign the list before calling this.
    if (!value) {
      this.contents = null;
    }
  }


  public void setFieldValue(_Fields field, Object value) {
    switch (field) {
      case CONTENTS:
        // Null unsets the field. Otherwise the cast checks only that the value is a List, not what
        // its elements are.
        if (value == null) {
          unsetContents();
        } else {
          setContents((List<ByteBuffer>) value);
        }
        break;
    }
  }


  public Object getFieldValue(_Fields field) {
    switch (field) {
      case CONTENTS:
        return getContents();
    }
    throw new IllegalStateException();
  }


  /**
   * Returns true if field corresponding to fieldID is set (has been assigned a
   * value) and false otherwise
   */
  public boolean isSet(_Fields field) {
    // A null field is rejected here, before the switch.
    if (field == null) {
      throw new IllegalArgumentException();
    }
    switch (field) {
      case CONTENTS:
        return isSetContents();
    }
    throw new IllegalStateException();
  }


  @Override
  public boolean equals(Object that) {
    if (that == null) return false;
    if (that instanceof Content) return this.equals((Content) that);
    return false;
  }


  public boolean equals(Content that) {
    if (that == null) return false;

    // Two unset structs are equal, and a set one never equals an unset one. When both are set,
    // List.equals compares the ByteBuffers by their remaining bytes.
    boolean this_present_contents = true && this.isSetContents();
    boolean that_present_contents = true && that.isSetContents();
    if (this_present_contents || that_present_contents) {
      if (!(this_present_contents && that_present_contents)) return false;
      if (!this.contents.equals(that.contents)) return false;
    }

    return true;
  }


  @Override
  public int hashCode() {
    List<Object> list = new ArrayList<Object>();

    // Hashes the list [presence, contents], using the same list equality as equals, so equal
    // structs hash alike.
    boolean present_contents = true && (isSetContents());
    list.add(present_contents);
    if (present_contents) list.add(contents);

    return list.hashCode();
  }


  public int compareTo(Content other) {
    // Only differs when a subclass is compared; then the class names decide the order.
    if (!getClass().equals(other.getClass())) {
      return getClass().getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    Content typedOther = (Content) other;

    // Unset sorts before set: Boolean.FALSE.compareTo(TRUE) gives -1. When both are set,
    // TBaseHelper compares the two lists.
    lastComparison = Boolean.valueOf(isSetContents()).compareTo(
        typedOther.isSetContents());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetContents()) {
      lastComparison = TBaseHelper.compareTo(this.contents,
          typedOther.contents);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }


  public _Fields fieldForId(int fieldId) {
    return _Fields.findByThriftId(fieldId);
  }


  public void read(TProtocol iprot) throws TException {
    // The scheme decides the byte layout. The struct itself only holds the data.
    schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
  }


  public void write(TProtocol oprot) throws TException {
    schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("Content(");
    boolean first = true;

    sb.append("contents:");
    if (this.contents == null) {
      sb.append("null");
    } else {
      TBaseHelper.toString(this.contents, sb);
    }
    first = false;
    sb.append(")");
    return sb.toString();
  }


  /**
   * Empty, so no field is required. read and write still call it so that checks added here would
   * apply to both paths.
   */
  public void validate() throws TException {
  }
  
  
  private static class ContentStandardSchemeFactory implements SchemeFactory {
    public ContentStandardScheme getScheme() {
      return new ContentStandardScheme();
    }
  }

  private static class ContentStandardScheme extends StandardScheme<Content> {


    @Override
    public void read(TProtocol iprot, Content struct) throws TException {
      TField schemeField;
      iprot.readStructBegin();
      // Reads field headers until STOP. Fields with other ids are skipped, so extra fields from a
      // peer do not break decoding.
      while (true) {
        schemeField = iprot.readFieldBegin();
        if (schemeField.type == TType.STOP) {
          break;
        }
        switch (schemeField.id) {
          case 1: // CONTENTS
            // A field with id 1 but a type other than LIST is skipped, and contents keeps whatever
            // value it had.
            if (schemeField.type == TType.LIST) {
              {
                TList _list0 = iprot.readListBegin();
                // Replaces any previous list and pre-sizes it from the declared count. The element
                // type in the list header is not checked; each element is read as binary.
                struct.contents = new ArrayList<ByteBuffer>(_list0.size);
                for (int _i2 = 0; _i2 < _list0.size; ++_i2) {
                  ByteBuffer _elem1;
                  _elem1 = iprot.readBinary();
                  struct.contents.add(_elem1);
                }
                iprot.readListEnd();
              }
              struct.setContentsIsSet(true);
            } else {
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          default:
            TProtocolUtil.skip(iprot, schemeField.type);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();
      // Runs after the whole struct is consumed, including the stop marker.
      struct.validate();
    }


    @Override
    public void write(TProtocol oprot, Content struct) throws TException {
      struct.validate();

      oprot.writeStructBegin(STRUCT_DESC);
      // An unset list is left out entirely and only the stop marker follows. A reader then leaves
      // its own contents unchanged, which is null for a fresh struct.
      if (struct.contents != null) {
        oprot.writeFieldBegin(CONTENTS_FIELD_DESC);
        {
          // Binary values travel under the STRING type code, which matches the metadata above.
          oprot.writeListBegin(new TList(TType.STRING, struct.contents.size()));
          for (ByteBuffer _iter3 : struct.contents) {
            oprot.writeBinary(_iter3);
          }
          oprot.writeListEnd();
        }
        oprot.writeFieldEnd();
      }
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }
  }
  
  private static class ContentTupleSchemeFactory implements SchemeFactory {
    public ContentTupleScheme getScheme() {
      return new ContentTupleScheme();
    }
  }

  private static class ContentTupleScheme extends TupleScheme<Content> {

    @Override
    public void write(TProtocol prot, Content struct) throws TException {
      TTupleProtocol oprot = (TTupleProtocol) prot;
      // Bit 0 marks contents. For two buffers the output is the bit, the i32 count 2, and then
      // both buffers. For an unset list only the bit is written.
      BitSet optionals = new BitSet();
      if (struct.isSetContents()) {
        optionals.set(0);
      }
      oprot.writeBitSet(optionals, 1);
      if (struct.isSetContents()) {
        {
          oprot.writeI32(struct.contents.size());
          for (ByteBuffer _iter4 : struct.contents) {
            oprot.writeBinary(_iter4);
          }
        }
      }
    }


    @Override
    public void read(TProtocol prot, Content struct) throws TException {
      TTupleProtocol iprot = (TTupleProtocol) prot;
      // The tuple layout carries no field ids or types, so this one-bit read and the count that
      // follows must match the writer exactly. When the bit is clear, contents is left untouched.
      BitSet incoming = iprot.readBitSet(1);
      if (incoming.get(0)) {
        {
          TList _list5 = new TList(TType.STRING, iprot.readI32());
          struct.contents = new ArrayList<ByteBuffer>(_list5.size);
          for (int _i7 = 0; _i7 < _list5.size; ++_i7) {
            ByteBuffer _elem6;
            _elem6 = iprot.readBinary();
            struct.contents.add(_elem6);
          }
        }
        struct.setContentsIsSet(true);
      }
    }
  }


  private void writeObject(ObjectOutputStream out) throws IOException {
    try {
      // Java serialization writes compact Thrift bytes instead of the default field form, and
      // wraps TException as IOException because this method may only throw IOException.
      write(new TCompactProtocol(new TIOStreamTransport(out)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }


  private void readObject(ObjectInputStream in) throws IOException,
      ClassNotFoundException {
    try {
      // Mirrors writeObject and fills this instance in place.
      read(new TCompactProtocol(new TIOStreamTransport(in)));
    } catch (TException te) {
      throw new IOException(te);
    }
  }
}
