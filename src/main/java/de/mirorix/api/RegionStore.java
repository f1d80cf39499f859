package de.mirorix.api;

import de.mirorix.objects.Region;

import java.util.ArrayList;

/**
 * The top level of the region tree.
 */
public class RegionStore {

  private final DataClient client;

  RegionStore(DataClient client) {
    this.client = client;
  }

  /**
   * Nothing is cached in this class. Every call goes to the client.
   */
  public ArrayList<Region> getRegions() {
    return client.getRegions().getRegion();
  }
}
