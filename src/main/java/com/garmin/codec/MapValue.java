/*
 * Holds key-value pairs of nested values and converts them to and from bytes. Its static read is
 * the shared way to decode a nested value: this class, ListValue and MessageCodec.decode call it
 * at each offset and then step past the value by its size. Each value's size must therefore match
 * the bytes it consumed.
 */
package com.garmin.codec;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * A map: tag 11, the unsigned 16 bit entry count, then each key followed by its value.
 */
public class MapValue extends Value<HashMap<Value<?>, Value<?>>> {

  private final HashMap<Value<?>, Value<?>> map = new HashMap<>();

  public MapValue(HashMap<?, ?> objects) {
    super((byte) 11);
    for (Map.Entry<?, ?> entry : objects.entrySet()) {
      map.put(wrap(entry.getKey()), wrap(entry.getValue()));
    }
  }

  public MapValue(byte[] input) {
    super((byte) 11);
    // Uses the same unsigned count as ListValue; each entry is a key read and then a value read,
    // and each read advances offset by its own size.
    int count = ByteBuffer.wrap(input, 1, 2).getShort() & 0xFFFF;
    int offset = 3;
    for (int i = 0; i < count; i++) {
      Value<?> key = read(input, offset);
      offset += key.size();
      Value<?> value = read(input, offset);
      offset += value.size();
      // HashMap.put keeps only the last value for keys that compare equal.
      map.put(key, value);
    }
  }

  /** The nested value that starts at offset; an unknown tag is a format error. */
  static Value<?> read(byte[] input, int offset) {
    // An offset at or past the end means the count promised more values than the bytes hold.
    if (offset >= input.length) {
      throw new IllegalArgumentException("value missing at " + offset);
    }
    // Copies from offset to the end so that this value's tag sits at index 0, where the byte[]
    // constructors read it; bytes past the value are ignored.
    Value<?> value = fromBytes(Arrays.copyOfRange(input, offset, input.length));
    if (value == null) {
      throw new IllegalArgumentException("unknown type " + input[offset] + " at " + offset);
    }
    return value;
  }

  public HashMap<Value<?>, Value<?>> getMap() {
    return map;
  }

  @Override
  public HashMap<Value<?>, Value<?>> getValue() {
    return map;
  }

  @Override
  public int size() {
    int size = 3;
    for (Map.Entry<Value<?>, Value<?>> entry : map.entrySet()) {
      size += entry.getKey().size() + entry.getValue().size();
    }
    return size;
  }

  @Override
  public byte[] toBytes() {
    // Iterates the same map that size() summed, so the allocated buffer is filled exactly; entries
    // come out in HashMap order, not insertion order.
    ByteBuffer buffer = ByteBuffer.allocate(size()).put(type).putShort((short) map.size());
    for (Map.Entry<Value<?>, Value<?>> entry : map.entrySet()) {
      buffer.put(entry.getKey().toBytes()).put(entry.getValue().toBytes());
    }
    return buffer.array();
  }
}
