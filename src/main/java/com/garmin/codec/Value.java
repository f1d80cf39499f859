package com.garmin.codec;

import java.util.HashMap;
import java.util.List;

/**
 * Abstract class which defines a value in a generic, type-safe list
 * structure.
 *
 * @param <T>
 *            Type of this Value.
 */
public abstract class Value<T> {

  /**
   * Type of this value instance.
   */
  public byte type;

  /**
   * Constructor for this value.
   *
   * @param type
   *            (byte) Value type tag.
   */
  public Value(byte type) {
    this.type = type;
  }

  /**
   * Gets the value.
   *
   * @return Underlying value.
   */
  public abstract T getValue();

  /**
   * Returns the size of this Value when it has been byte-encoded.
   *
   * @return Size of byte-encoded Value.
   */
  public abstract int size();

  /**
   * Returns an array of bytes representing this Value.
   *
   * @return Byte-encoded representation of this Value.
   */
  public abstract byte[] toBytes();

  /**
   * Creates a subclass of Value using the default byte representation of the Value.
   *
   * @param input Byte array of encoded Value.
   *
   * @return (Value) Decoded Value, or null for an unknown type byte.
   */
  public static Value<?> fromBytes(byte[] input) {
    // Create value that matches type byte
    Value<?> value = null;
    // The first byte is the type tag and picks the decoder; an empty array throws
    // ArrayIndexOutOfBoundsException here, and tags 4, 6, 7, 8, 10 and above fall through to null.
    switch (input[0]) {
      case 0:
        value = new NullValue();
        break;
      case 1:
        value = new IntegerValue(input);
        break;
      case 2:
        value = new FloatValue(input);
        break;
      case 3:
        value = new StringValue(input);
        break;
      case 5:
        value = new ListValue(input);
        break;
      case 9:
        value = new BooleanValue(input);
        break;
      case 11:
        value = new MapValue(input);
        break;
      default:
        break;
    }
    return value;
  }

  /**
   * Generates a Value from the supplied object
   *
   * @param object
   *            (T) Object to use. Only object types which are supported:
   *            Integer, Float, String, List, Boolean, HashMap; any other
   *            object yields a null value.
   * @return Resulting Value object.
   */
  public static <T> Value<?> wrap(T object) {
    Value<?> value = null;

    // Check to see if it's already a Value
    if (object instanceof Value<?>) {
      // An existing Value is returned as is, so wrapping twice yields the same instance rather
      // than a nested one.
      value = (Value<?>) object;
    } else if (object instanceof Integer) {
      value = new IntegerValue((Integer) object);
    } else if (object instanceof Float) {
      value = new FloatValue((Float) object);
    } else if (object instanceof String) {
      value = new StringValue((String) object);
    } else if (object instanceof List) {
      value = new ListValue((List<?>) object);
    } else if (object instanceof Boolean) {
      value = new BooleanValue((Boolean) object);
    } else if (object instanceof HashMap) {
      value = new MapValue((HashMap<?, ?>) object);
    } else {
      // Unsupported objects, including null, become a NullValue instead of a null return, unlike
      // fromBytes.
      value = new NullValue(null);
    }
    return value;
  }
}
