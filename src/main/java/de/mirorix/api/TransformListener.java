package de.mirorix.api;

/**
 * Told of every object the client has transformed, with the key of the request that brought it.
 */
public interface TransformListener {

  /**
   * The requestKey lets one listener tell apart objects from different requests.
   */
  void onObjectTransformed(TransformableObject<?> object, Object requestKey);
}
