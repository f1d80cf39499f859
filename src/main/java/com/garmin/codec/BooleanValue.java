/*
 * Holds one boolean and converts it to and from its two-byte form, the tag followed by a 1 or 0
 * byte.
 */
package com.garmin.codec;

/**
 * A boolean: tag 9, then 1 for true or 0 for false.
 */
public class BooleanValue extends Value<Boolean> {

  private final boolean value;

  public BooleanValue(boolean value) {
    super((byte) 9);
    this.value = value;
  }

  /**
   * Expects the tag at index 0; any nonzero byte at index 1 reads as true, so a 2 decodes like a
   * 1.
   */
  public BooleanValue(byte[] input) {
    this(input[1] != 0);
  }

  @Override
  public Boolean getValue() {
    return value;
  }

  @Override
  public int size() {
    return 2;
  }

  @Override
  public byte[] toBytes() {
    return new byte[] {type, (byte) (value ? 1 : 0)};
  }
}
