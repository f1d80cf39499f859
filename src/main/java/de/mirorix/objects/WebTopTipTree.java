/*
 * Holds the top tips as a list of requests, each a key with object ids, and exposes them as a map
 * from key to ids in request order. transform returns the same instance, so the model is used as
 * loaded.
 */
package de.mirorix.objects;

import de.mirorix.api.TransformableObject;
import de.mirorix.framework.OAModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The top tips: named requests, each with the ids of its objects.
 */
@OAModel
public class WebTopTipTree implements TransformableObject<WebTopTipTree> {

  private ArrayList<Request> request;

  @Override
  public WebTopTipTree transform() {
    return this;
  }

  public Map<String, List<String>> getRequestMap() {
    Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
    if (request != null) {
      for (Request r : request) {
        // LinkedHashMap keeps the requests' order. A repeated key keeps its first position but
        // takes the last list of ids, and missing ids become an empty list.
        map.put(r.key, r.ids != null ? r.ids : new ArrayList<String>());
      }
    }
    return map;
  }

  @OAModel
  public static class Request {

    private String key;
    private ArrayList<String> ids;
  }
}
