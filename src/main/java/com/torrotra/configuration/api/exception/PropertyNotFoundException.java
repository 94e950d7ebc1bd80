package com.torrotra.configuration.api.exception;

/**
 * The store holds no value for the key.
 */
public class PropertyNotFoundException extends Exception {

  public PropertyNotFoundException(String message) {
    super(message);
  }
}
