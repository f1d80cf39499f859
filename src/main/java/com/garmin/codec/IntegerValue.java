/*
 * Holds one int and converts it to and from five bytes: the tag, then the int in big-endian order.
 */
package com.garmin.codec;

import java.nio.ByteBuffer;

/**
 * A 32 bit integer: tag 1, then the int.
 */
public class IntegerValue extends Value<Integer> {

  private final int value;

  public IntegerValue(int value) {
    super((byte) 1);
    this.value = value;
  }

  public IntegerValue(byte[] input) {
    // Skips the tag at index 0 and reads bytes 1 to 4; for example, bytes 1,0,0,1,0 give 256.
    this(ByteBuffer.wrap(input, 1, 4).getInt());
  }

  @Override
  public Integer getValue() {
    return value;
  }

  @Override
  public int size() {
    return 5;
  }

  @Override
  public byte[] toBytes() {
    return ByteBuffer.allocate(5).put(type).putInt(value).array();
  }
}
