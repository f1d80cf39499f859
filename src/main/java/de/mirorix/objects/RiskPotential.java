/*
 * Model holding one int, value, with no methods of its own.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class RiskPotential {

  private int value;
}
