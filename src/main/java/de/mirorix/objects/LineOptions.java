/*
 * Holds the stroke colour string used to draw a line.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class LineOptions {

  private String strokeColor;

  public String getStrokeColor() {
    return strokeColor;
  }
}
