/*
 * Wraps a list of Difficulty entries and never hands out null from its getter.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;

@OAModel
public class Difficulties {

  private ArrayList<Difficulty> difficulty;

  public Difficulties(ArrayList<Difficulty> difficulty) {
    this.difficulty = difficulty;
  }

  public ArrayList<Difficulty> getDifficulties() {
    // With no list set, each call returns a new empty list, so anything added to it is not kept.
    return difficulty != null ? difficulty : new ArrayList<Difficulty>();
  }
}
