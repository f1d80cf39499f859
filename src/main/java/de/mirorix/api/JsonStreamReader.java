package de.mirorix.api;

import com.google.gson.stream.JsonReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * A Gson reader over a UTF-8 stream.
 */
public class JsonStreamReader {

  public static JsonReader open(InputStream in) {
    // Decodes as UTF-8 whatever the device's default charset is.
    return new JsonReader(new InputStreamReader(in, StandardCharsets.UTF_8));
  }
}
