/*
 * Model carrying one int, min, read through getMin and copied into a tour's time.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class Time {

  private int min;

  public int getMin() {
    return min;
  }
}
