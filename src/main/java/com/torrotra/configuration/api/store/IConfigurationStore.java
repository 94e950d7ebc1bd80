/*
 * Key-value configuration store contract: implementations supply raw lookup, writing, watching and
 * health, and the default methods build typed reads and bulk writes on top of getProperty and
 * setProperty. Each typed getter with a fallback delegates to the one without it and catches only
 * PropertyNotFoundException. Stores are AutoCloseable, so callers close them when done.
 */
package com.torrotra.configuration.api.store;

import com.torrotra.configuration.api.IProperty;
import com.torrotra.configuration.api.IPropertyWatcher;
import com.torrotra.configuration.api.exception.ConfigurationException;
import com.torrotra.configuration.api.exception.PropertyNotFoundException;

import java.util.Map;

/**
 * Configuration store interface. It has the possibility to add watchers that
 * are called when a property is changed or when a connection is closed.
 */
public interface IConfigurationStore  extends AutoCloseable{

  /**
   * Parses the raw string; a value such as "12a" or one beyond int range raises
   * NumberFormatException, which is rewrapped as ConfigurationException naming the key.
   */
  default Integer getIntProperty(String propertyKey)
      throws PropertyNotFoundException, ConfigurationException {
    try {
      return Integer.parseInt(this.getProperty(propertyKey).getValue());
    } catch (NumberFormatException e) {
      throw new ConfigurationException("Invalid integer value for key: " + propertyKey, e);
    }
  }

  /**
   * The default covers only a missing key: a present but malformed value still throws
   * ConfigurationException.
   */
  default Integer getIntProperty(String propertyKey, Integer defaultValue)
      throws ConfigurationException {
    try {
      return this.getIntProperty(propertyKey);
    } catch (PropertyNotFoundException e) {
      return defaultValue;
    }
  }

  default Long getLongProperty(String propertyKey)
      throws PropertyNotFoundException, ConfigurationException {
    try {
      return Long.parseLong(this.getProperty(propertyKey).getValue());
    } catch (NumberFormatException e) {
      throw new ConfigurationException("Invalid long value for key: " + propertyKey, e);
    }
  }

  default Long getLongProperty(String propertyKey, Long defaultValue)
      throws ConfigurationException {
    try {
      return this.getLongProperty(propertyKey);
    } catch (PropertyNotFoundException e) {
      return defaultValue;
    }
  }

  /**
   * Boolean.parseBoolean never throws, so any value other than "true" in any letter case, such as
   * "yes" or "1", reads as false.
   */
  default Boolean getBooleanProperty(String propertyKey)
      throws PropertyNotFoundException, ConfigurationException {
    return Boolean.parseBoolean(this.getProperty(propertyKey).getValue());
  }

  default Boolean getBooleanProperty(String propertyKey, Boolean defaultValue)
      throws ConfigurationException {
    try {
      return this.getBooleanProperty(propertyKey);
    } catch (PropertyNotFoundException e) {
      return defaultValue;
    }
  }

  default String getStringProperty(String propertyKey)
      throws PropertyNotFoundException, ConfigurationException {
    return this.getProperty(propertyKey).getValue();
  }

  default String getStringProperty(String propertyKey, String defaultValue)
      throws ConfigurationException {
    try {
      return this.getStringProperty(propertyKey);
    } catch (PropertyNotFoundException e) {
      return defaultValue;
    }
  }

  /**
   * Source for every typed getter above; the fallback variants expect a missing key to surface as
   * PropertyNotFoundException.
   */
  IProperty getProperty(String propertyKey)
      throws PropertyNotFoundException, ConfigurationException;

  Map<String, String> getMap(String propertyKey)
      throws PropertyNotFoundException, ConfigurationException;

  boolean containsProperty(String propertyKey)
      throws ConfigurationException;

  /**
   * Each entry goes through the single-value setProperty in map iteration order; String.valueOf
   * turns a null value into the text "null".
   */
  default void setAllProperties(Map<String, String> properties) throws ConfigurationException {
    for (Map.Entry<String, String> e : properties.entrySet()) {
      this.setProperty(e.getKey(), String.valueOf(e.getValue()));
    }
  }

  void setProperty(String propertyKey, String value) throws ConfigurationException;

  /**
   * Flattens one level under a slash-joined key, so key "db" with {"host": "h"} stores "db/host" =
   * "h".
   */
  default void setProperty(String propertyKey, Map<String, String> values)
      throws ConfigurationException {
    for (Map.Entry<String, String> e : values.entrySet()) {
      this.setProperty(propertyKey + "/" + e.getKey(), e.getValue());
    }
  }

  void watchProperty(String propertyKey, IPropertyWatcher watcher)
      throws ConfigurationException;

  boolean isHealthy();

  String getName();
}
