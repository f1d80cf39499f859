package de.mirorix.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Splits ids into comma separated batches of at most 50, in their order, one request each.
 */
public class IdBatcher {

  static final int BATCH_SIZE = 50;

  public static List<String> toBatches(Collection<String> ids) {
    List<String> batches = new ArrayList<String>();
    StringBuilder batch = new StringBuilder();
    int count = 0;
    for (String id : ids) {
      // A batch is closed only when a further id comes, so there is never an empty batch; e.g. 120
      // ids give 50, 50 and 20.
      if (count == BATCH_SIZE) {
        batches.add(batch.toString());
        batch.setLength(0);
        count = 0;
      }
      if (count > 0) {
        batch.append(',');
      }
      batch.append(id);
      count++;
    }
    // No ids give an empty list.
    if (count > 0) {
      batches.add(batch.toString());
    }
    return batches;
  }
}
