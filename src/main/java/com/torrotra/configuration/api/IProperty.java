package com.torrotra.configuration.api;

/**
 * Property abstraction that represents a pair of key-value.
 */
public interface IProperty {

  /**
   * Raw text of the property; the typed getters in IConfigurationStore parse this string.
   */
  String getValue();

}
