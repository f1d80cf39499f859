package de.mirorix.api;

import android.content.Context;

/**
 * Hands out the app's one data client.
 */
public class ApiFactory {

  public static ApiCache create(Context context) {
    return getInstance(context);
  }

  public static ApiCache getCache(Context context) {
    return getInstance(context);
  }

  public static ApiCache getLoader(Context context) {
    return getInstance(context);
  }

  public static ApiCache getInstance(Context context) {
    return ApiManager.getInstance(context);
  }
}
