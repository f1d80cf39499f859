/*
 * Holds a string as its UTF-8 bytes and converts it to and from the tag, a two-byte length and
 * those bytes.
 */
package com.garmin.codec;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A string: tag 3, the unsigned 16 bit length of its UTF-8 bytes, then the bytes.
 */
public class StringValue extends Value<String> {

  /**
   * Kept encoded so size() counts bytes, not chars; getValue decodes it again on each call.
   */
  private final byte[] utf8;

  public StringValue(String value) {
    super((byte) 3);
    this.utf8 = value.getBytes(StandardCharsets.UTF_8);
  }

  public StringValue(byte[] input) {
    super((byte) 3);
    int length = ByteBuffer.wrap(input, 1, 2).getShort() & 0xFFFF;
    // Without this check, copyOfRange would pad a short input with zeros instead of failing; a
    // length of 5 in a 6-byte input fails, since 3 + 5 > 6.
    if (3 + length > input.length) {
      throw new IllegalArgumentException("string longer than the message");
    }
    this.utf8 = Arrays.copyOfRange(input, 3, 3 + length);
  }

  @Override
  public String getValue() {
    return new String(utf8, StandardCharsets.UTF_8);
  }

  @Override
  public int size() {
    return 3 + utf8.length;
  }

  @Override
  public byte[] toBytes() {
    return ByteBuffer.allocate(size()).put(type).putShort((short) utf8.length).put(utf8).array();
  }
}
