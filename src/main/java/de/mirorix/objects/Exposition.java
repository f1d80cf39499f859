/*
 * Holds a single text value and has no methods.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class Exposition {

  private String text;
}
