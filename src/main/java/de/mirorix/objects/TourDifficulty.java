/*
 * Maps the server's integer difficulty to an enum constant and a string resource for its label;
 * fromValue finds the constant by linear search.
 */
package de.mirorix.objects;

import de.mirorix.alpregio.Villach.R;

/**
 * The difficulty rating of a tour (server value 1 to 3; 0 is unrated).
 */
public enum TourDifficulty {
  /**
   * NONE carries resource id 0, which names no resource, so callers must check before loading a
   * label.
   */
  NONE(0, 0),
  EASY(1, R.string.leicht),
  MEDIUM(2, R.string.mittel),
  DIFFICULT(3, R.string.schwer);

  private final int value;
  private final int nameResId;

  TourDifficulty(int value, int nameResId) {
    this.value = value;
    this.nameResId = nameResId;
  }

  public int getNameResId() {
    return nameResId;
  }

  public double getValue() {
    return value;
  }

  public static TourDifficulty fromValue(int value) {
    for (TourDifficulty d : values()) {
      if (d.value == value) {
        return d;
      }
    }
    // Any other value, such as 4 or -1, falls back to NONE.
    return NONE;
  }
}
