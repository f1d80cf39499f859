/*
 * Holds a postal address as four strings, street, house number, zip code and town, offered through
 * getters only.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class Address {

  private String street;
  private String houseNumber;
  private String zipCode;
  private String town;

  public String getStreet() {
    return street;
  }

  public String getHouseNumber() {
    return houseNumber;
  }

  public String getZipCode() {
    return zipCode;
  }

  public String getTown() {
    return town;
  }
}
