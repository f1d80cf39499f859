/*
 * Read-only model of a ski resort, split into a nested Snow record (snowfall total at the top,
 * snow in the valley, last snowfall as text) and a Lifts record with open and total lift counts.
 * Nothing here creates either part, so both stay null unless set.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class Skiresort {

  private Snow snow;
  private Lifts lifts;

  public Snow getSnow() {
    return snow;
  }

  public Lifts getLifts() {
    return lifts;
  }

  @OAModel
  public static class Snow {

    private double snowfallTotalTop;
    private double snowValley;
    private String lastSnowfall;

    public double getSnowfallTotalTop() {
      return snowfallTotalTop;
    }

    public double getSnowValley() {
      return snowValley;
    }

    public String getLastSnowfall() {
      return lastSnowfall;
    }
  }

  @OAModel
  public static class Lifts {

    /**
     * Lift counts: open out of total.
     */
    private int open;
    private int total;

    public int getOpen() {
      return open;
    }

    public int getTotal() {
      return total;
    }
  }
}
