/*
 * Decodes and encodes the null value, which takes one byte and carries no content.
 */
package com.garmin.codec;

/**
 * The null value: its tag alone.
 */
public class NullValue extends Value<Object> {

  public NullValue() {
    super((byte) 0);
  }

  /**
   * Reads nothing from input, because the value has no content bytes.
   */
  public NullValue(byte[] input) {
    this();
  }

  @Override
  public Object getValue() {
    return null;
  }

  @Override
  public int size() {
    return 1;
  }

  @Override
  public byte[] toBytes() {
    return new byte[] {type};
  }
}
