package de.mirorix.api;

/**
 * A wire object that builds the app's model object from itself.
 */
public interface TransformableObject<T> {

  /**
   * Returns the model object built from this wire object's data.
   */
  T transform();
}
