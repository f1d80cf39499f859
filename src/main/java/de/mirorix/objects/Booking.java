/*
 * Holds a booking link and its title as two strings, read through getters.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class Booking {

  private String bookingUrl;
  private String title;

  public String getBookingUrl() {
    return bookingUrl;
  }

  public String getTitle() {
    return title;
  }
}
