package com.torrotra.configuration.api;

/**
 * Interface to define a callback function that is triggered when a property
 * is changed.
 */
public interface IPropertyWatcher {

  void setPropertyKey(String propertyKey);

  String getPropertyKey();

  /**
   * Receives the new value as a string, so any parsing is left to the watcher.
   */
  void onPropertyChange(String newValue);

  void onConnectionClose();

}
