/*
 * Describes a bookable offer: offer and online periods as strings, a booking url, texts for
 * services, terms and price, a numeric duration with its text form, and the offerer's id and name.
 * Every field has a setter, but only the offer period, booking url and price text can be read
 * back.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class Offer {

  /**
   * Begin and end are stored as given; nothing checks that a begin comes before its end.
   */
  private String offerBegin;
  private String offerEnd;
  private String onlineBegin;
  private String onlineEnd;
  private String bookingUrl;
  private String services;
  private String terms;
  private String priceText;
  /**
   * The number and durationText are set separately, and nothing keeps them in step.
   */
  private int duration;
  private String durationText;
  /**
   * Reads as 0 until set.
   */
  private int offererId;
  private String offererName;

  public String getOfferBegin() {
    return offerBegin;
  }

  public void setOfferBegin(String offerBegin) {
    this.offerBegin = offerBegin;
  }

  public String getOfferEnd() {
    return offerEnd;
  }

  public void setOfferEnd(String offerEnd) {
    this.offerEnd = offerEnd;
  }

  public void setOnlineBegin(String onlineBegin) {
    this.onlineBegin = onlineBegin;
  }

  public void setOnlineEnd(String onlineEnd) {
    this.onlineEnd = onlineEnd;
  }

  public String getBookingUrl() {
    return bookingUrl;
  }

  public void setBookingUrl(String bookingUrl) {
    this.bookingUrl = bookingUrl;
  }

  public void setServices(String services) {
    this.services = services;
  }

  public void setTerms(String terms) {
    this.terms = terms;
  }

  public String getPriceText() {
    return priceText;
  }

  public void setPriceText(String priceText) {
    this.priceText = priceText;
  }

  public void setDuration(int duration) {
    this.duration = duration;
  }

  public void setDurationText(String durationText) {
    this.durationText = durationText;
  }

  public void setOffererId(int offererId) {
    this.offererId = offererId;
  }

  public void setOffererName(String offererName) {
    this.offererName = offererName;
  }
}
