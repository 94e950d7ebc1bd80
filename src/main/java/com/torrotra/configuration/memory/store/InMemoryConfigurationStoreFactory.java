/*
 * Builds a new, empty in-memory store on every call and ignores the given properties. It
 * implements both factory interfaces, and the file factories extend it.
 */
package com.torrotra.configuration.memory.store;

import com.torrotra.configuration.api.store.ConfigurationStoreFactory;
import com.torrotra.configuration.api.store.IConfigurationStore;
import com.torrotra.configuration.api.store.IConfigurationStoreFactory;

import java.util.Properties;

/**
 * Creates the store of the memory:// schema.
 */
public class InMemoryConfigurationStoreFactory
    implements IConfigurationStoreFactory, ConfigurationStoreFactory.IConfigurationStoreFactory {

  @Override
  public IConfigurationStore getImplementation(Properties properties) {
    return new InMemoryConfigurationStore();
  }
}
