/*
 * Holds an ordered list of nested values, built from plain objects through wrap or from bytes
 * through MapValue.read. Its size is the three header bytes plus every element's size, which tells
 * a reader where the next value starts.
 */
package com.garmin.codec;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A list: tag 5, the unsigned 16 bit element count, then the elements.
 */
public class ListValue extends Value<List<Value<?>>> {

  private final List<Value<?>> list = new ArrayList<>();

  public ListValue(List<?> objects) {
    super((byte) 5);
    for (Object object : objects) {
      list.add(wrap(object));
    }
  }

  public ListValue(byte[] input) {
    super((byte) 5);
    // Masks the signed short so the count runs from 0 to 65535; bytes FF FF give 65535, not -1.
    int count = ByteBuffer.wrap(input, 1, 2).getShort() & 0xFFFF;
    int offset = 3;
    for (int i = 0; i < count; i++) {
      // Each element's size moves offset past it. For the bytes 5,0,1,1,0,0,0,7, one int is read
      // at offset 3 and the list's size is 3 + 5 = 8.
      Value<?> value = MapValue.read(input, offset);
      list.add(value);
      offset += value.size();
    }
  }

  public List<Value<?>> getList() {
    return list;
  }

  @Override
  public List<Value<?>> getValue() {
    return list;
  }

  @Override
  public int size() {
    int size = 3;
    for (Value<?> value : list) {
      size += value.size();
    }
    return size;
  }

  @Override
  public byte[] toBytes() {
    ByteBuffer buffer = ByteBuffer.allocate(size()).put(type).putShort((short) list.size());
    for (Value<?> value : list) {
      buffer.put(value.toBytes());
    }
    return buffer.array();
  }
}
