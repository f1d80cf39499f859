package com.garmin.codec;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone-watch message format: a message is its values one after the other, each written as a
 * type tag followed by its big-endian content (see the Value subclasses).
 */
public class MessageCodec {

  /** Reads values up to the end; an unknown type or a cut-off value is a format error. */
  public static List<Value> decode(byte[] message) throws UnsupportedEncodingException {
    List<Value> values = new ArrayList<>();
    int offset = 0;
    try {
      // A message of zero bytes decodes to an empty list.
      while (offset < message.length) {
        Value<?> value = MapValue.read(message, offset);
        values.add(value);
        offset += value.size();
      }
    } catch (RuntimeException e) {
      // Any runtime failure while reading, such as an index past the end, reaches the caller as a
      // format error.
      throw new UnsupportedEncodingException(e.getMessage());
    }
    return values;
  }

  public static byte[] encode(List<?> objects) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (Object object : objects) {
      // Values are simply concatenated, with no count or separator between them.
      byte[] bytes = Value.wrap(object).toBytes();
      out.write(bytes, 0, bytes.length);
    }
    return out.toByteArray();
  }
}
