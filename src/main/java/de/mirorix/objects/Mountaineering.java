/*
 * Record of a climbing route's details: the wall height; three pairs of a distance and a duration
 * for the approach to the join point, the climb and the descent; text fields such as inspection
 * day, first ascent and rope length; eight belay flags; and nested exposition and risk objects.
 * Every field has a setter and none has a getter.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

@OAModel
public class Mountaineering {

  private int wallHeight;
  /**
   * Each distance field goes with the duration field below it; the code gives no unit for either,
   * and setting one leaves the other at its default of 0.
   */
  private int joinPointMeter;
  private int joinPointDuration;
  private int climbingLengthMeter;
  private int climbingLengthDuration;
  private int descentMeter;
  private int descentDuration;
  /**
   * Dates and free-form values are stored as plain strings, with no format check on set.
   */
  private String dayOfInspection;
  private String firstAscent;
  private String creatorMaintainer;
  private String ropelength;
  private String longExtender;
  /**
   * Belay flags default to false and are set one at a time, so several kinds can be true at once.
   */
  private boolean belayStationDrillingBolt;
  private boolean belayStationMobileSafetyAgent;
  private boolean belayStationNormalBolt;
  private boolean belayStationRedirectionRoping;
  /**
   * The intermediate belay shares the drilling bolt, mobile safety agent and normal bolt kinds
   * with the belay station, and adds a sporadic bolt flag in place of redirection roping.
   */
  private boolean intermediateBelayDrillingBolt;
  private boolean intermediateBelayMobileSafetyAgent;
  private boolean intermediateBelayNormalBolt;
  private boolean intermediateBelaySporadicBolt;
  /**
   * Both nested objects stay null until their setters run, and passing null clears them again.
   */
  private Exposition exposition;
  private RiskPotential riskPotential;

  public void setWallHeight(int wallHeight) {
    this.wallHeight = wallHeight;
  }

  public void setJoinPointMeter(int joinPointMeter) {
    this.joinPointMeter = joinPointMeter;
  }

  public void setJoinPointDuration(int joinPointDuration) {
    this.joinPointDuration = joinPointDuration;
  }

  public void setClimbingLengthMeter(int climbingLengthMeter) {
    this.climbingLengthMeter = climbingLengthMeter;
  }

  public void setClimbingLengthDuration(int climbingLengthDuration) {
    this.climbingLengthDuration = climbingLengthDuration;
  }

  public void setDescentMeter(int descentMeter) {
    this.descentMeter = descentMeter;
  }

  public void setDescentDuration(int descentDuration) {
    this.descentDuration = descentDuration;
  }

  public void setDayOfInspection(String dayOfInspection) {
    this.dayOfInspection = dayOfInspection;
  }

  public void setFirstAscent(String firstAscent) {
    this.firstAscent = firstAscent;
  }

  public void setCreatorMaintainer(String creatorMaintainer) {
    this.creatorMaintainer = creatorMaintainer;
  }

  public void setRopelength(String ropelength) {
    this.ropelength = ropelength;
  }

  public void setLongExtender(String longExtender) {
    this.longExtender = longExtender;
  }

  public void setBelayStationDrillingBolt(boolean belayStationDrillingBolt) {
    this.belayStationDrillingBolt = belayStationDrillingBolt;
  }

  public void setBelayStationMobileSafetyAgent(boolean belayStationMobileSafetyAgent) {
    this.belayStationMobileSafetyAgent = belayStationMobileSafetyAgent;
  }

  public void setBelayStationNormalBolt(boolean belayStationNormalBolt) {
    this.belayStationNormalBolt = belayStationNormalBolt;
  }

  public void setBelayStationRedirectionRoping(boolean belayStationRedirectionRoping) {
    this.belayStationRedirectionRoping = belayStationRedirectionRoping;
  }

  public void setIntermediateBelayDrillingBolt(boolean intermediateBelayDrillingBolt) {
    this.intermediateBelayDrillingBolt = intermediateBelayDrillingBolt;
  }

  public void setIntermediateBelayMobileSafetyAgent(boolean intermediateBelayMobileSafetyAgent) {
    this.intermediateBelayMobileSafetyAgent = intermediateBelayMobileSafetyAgent;
  }

  public void setIntermediateBelayNormalBolt(boolean intermediateBelayNormalBolt) {
    this.intermediateBelayNormalBolt = intermediateBelayNormalBolt;
  }

  public void setIntermediateBelaySporadicBolt(boolean intermediateBelaySporadicBolt) {
    this.intermediateBelaySporadicBolt = intermediateBelaySporadicBolt;
  }

  public void setExposition(Exposition exposition) {
    this.exposition = exposition;
  }

  public void setRiskPotential(RiskPotential riskPotential) {
    this.riskPotential = riskPotential;
  }
}
