/*
 * Read-only lookup contract where each property is addressed by a namespace prefix, a namespace
 * and a key; unlike IConfigurationStore it has no setters or watchers, and it can be closed as an
 * AutoCloseable.
 */
package com.torrotra.configuration.api.store;

import com.torrotra.configuration.api.IProperty;
import com.torrotra.configuration.api.exception.ConfigurationException;
import com.torrotra.configuration.api.exception.PropertyNotFoundException;

import java.util.Map;
import java.util.Set;

public interface IMTConfigurationStore extends AutoCloseable {

  IProperty getProperty(String namespacePrefix, String namespace, String propertyKey)
      throws PropertyNotFoundException, ConfigurationException;

  Map<String, String> getSubPropertiesWithValues(String namespacePrefix, String namespace,
      String propertyKey);

  boolean containsProperty(String namespacePrefix, String namespace, String propertyKey)
      throws ConfigurationException;

  Set<String> getChildren(String namespacePrefix, String namespace, String propertyKey);

}
