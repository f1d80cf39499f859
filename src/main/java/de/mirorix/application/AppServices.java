package de.mirorix.application;

import android.content.Context;

import de.mirorix.formatting.FormatterFactory;

/**
 * The app's services as a screen reaches them.
 */
public class AppServices {

  private final Context context;

  public AppServices(Context context) {
    this.context = context;
  }

  public FormatterFactory getFormatter() {
    return FormatterFactory.forContext(context);
  }
}
