/*
 * Base for loaders that fetch JSON through a subclass's client and keep each good body as a file,
 * named by its key, in the app's files directory. load uses the file first and asks the server
 * only when the file is absent or unreadable. reload always asks the server and writes the body
 * only after Gson turns it into a non-null value. When reload fails it returns the kept copy only
 * if a subclass overrides isFallback to return true.
 */
package de.mirorix.api;

import android.content.Context;

import com.google.gson.Gson;

import de.mirorix.application.FlavorConfig;
import de.mirorix.util.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Loads JSON data through a client and keeps each result as a file under its key.
 */
public abstract class ApiLoader {

  private final Context context;
  private final Gson gson = new Gson();

  public ApiLoader(Context context) {
    this.context = context;
  }

  protected String getLanguage() {
    return FlavorConfig.getObjectSettings().getContentLanguage();
  }

  protected abstract ApiClient getRequests();

  /**
   * Whether a failed reload gives the copy kept before instead of null.
   */
  protected boolean isFallback() {
    return false;
  }

  /**
   * The kept copy of the key if there is one, else the server's answer.
   */
  protected <T> T load(ApiRequest request, String key, Class<T> type) {
    // A file that exists but cannot be parsed counts as absent, so the server is asked again.
    T result = read(key, type);
    return result != null ? result : reload(request, key, type);
  }

  protected <T> T reload(ApiRequest request, String key, Class<T> type) {
    ApiResponse response = getRequests().execute(request);
    if (response.isSuccess() && response.hasBody()) {
      try {
        T result = gson.fromJson(response.getBody(), type);
        // Gson gives null for a body such as "null"; such a body is not written and so never
        // replaces a good copy.
        if (result != null) {
          write(key, response.getBody());
          return result;
        }
      } catch (RuntimeException e) {
        AppLog.warn(getClass(), "cannot parse " + key + ": " + e.getMessage());
      }
    }
    // With the default isFallback of false, a failed reload gives null even when a copy is on
    // disk.
    return isFallback() ? read(key, type) : null;
  }

  private <T> T read(String key, Class<T> type) {
    File file = new File(context.getFilesDir(), key);
    if (!file.exists()) {
      return null;
    }
    try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
      return gson.fromJson(reader, type);
    } catch (IOException | RuntimeException e) {
      AppLog.warn(getClass(), "cannot read " + key + ": " + e.getMessage());
      return null;
    }
  }

  private void write(String key, String json) {
    try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(context.getFilesDir(), key)), StandardCharsets.UTF_8)) {
      writer.write(json);
    } catch (IOException e) {
      AppLog.warn(getClass(), "cannot write " + key + ": " + e.getMessage());
    }
  }
}
