package com.selrovel.pack.common;

import com.selrovel.idl.Converter;
import com.selrovel.idl.MessageReader;
import com.selrovel.idl.MessageWriter;
import com.selrovel.idl.msgpacklite.unpacker.Input;

import java.lang.reflect.Type;

/**
 * The packed ("p") format: msgpack-lite written by MessageWriter, read back by MessageReader and
 * turned into the types asked for by Converter.
 */
public class PackCast implements Cast {
  protected PackCast() {
  }

  @Override
  public Object cast(final byte[] data, final Type type) throws Exception {
    if (data == null || data.length == 0) {
      return null;
    }
    return Converter.castByType(type, new MessageReader(new Input(data)).getNextValue());
  }

  @Override
  public Object[] cast(final byte[] data, final Type[] types) throws Exception {
    if (data == null || data.length == 0) {
      return null;
    }
    // The arguments travel as one array, written from the client's Object[].
    return Converter.batchCast(types, (Object[]) new MessageReader(new Input(data)).getNextValue());
  }

  @Override
  public byte[] cast(final Object object, final boolean delegator) throws Exception {
    MessageWriter writer = new MessageWriter();
    try {
      writer.write(object);
      return writer.toByteArray();
    } finally {
      writer.close();
    }
  }
}
