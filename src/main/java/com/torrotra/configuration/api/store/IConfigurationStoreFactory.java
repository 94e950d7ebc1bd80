package com.torrotra.configuration.api.store;

import java.util.Properties;

/**
 * Create a configuration store with the given properties
 *
 */
public interface IConfigurationStoreFactory {
  /**
   * This interface has the same shape as the one nested in ConfigurationStoreFactory, but it is a
   * distinct type. Implementing one does not satisfy the other.
   */
  IConfigurationStore getImplementation(Properties properties);
}
