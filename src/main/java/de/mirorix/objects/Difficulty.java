/*
 * Holds one difficulty as an integer id set by the constructor.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class Difficulty {

  private int id;

  public Difficulty(int id) {
    this.id = id;
  }

  public int getId() {
    return id;
  }
}
