/*
 * Holds a hut's opening text and its number of beds.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class MountainHut {

  private String openingText;
  private int beds;
}
