/*
 * Holds one float and converts it to and from five bytes: the tag, then the float's four
 * big-endian bytes.
 */
package com.garmin.codec;

import java.nio.ByteBuffer;

/**
 * A 32 bit IEEE float: tag 2, then the float.
 */
public class FloatValue extends Value<Float> {

  private final float value;

  public FloatValue(float value) {
    super((byte) 2);
    this.value = value;
  }

  public FloatValue(byte[] input) {
    // Reads bytes 1 to 4 in ByteBuffer's default big-endian order, because index 0 holds the tag.
    this(ByteBuffer.wrap(input, 1, 4).getFloat());
  }

  @Override
  public Float getValue() {
    return value;
  }

  @Override
  public int size() {
    return 5;
  }

  @Override
  public byte[] toBytes() {
    return ByteBuffer.allocate(5).put(type).putFloat(value).array();
  }
}
