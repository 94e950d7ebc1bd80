/*
 * Builds a FileConfigurationStore from the given properties, and inherits the factory interfaces
 * from the memory factory.
 */
package com.torrotra.configuration.file;

import com.torrotra.configuration.api.store.IConfigurationStore;
import com.torrotra.configuration.memory.store.InMemoryConfigurationStoreFactory;

import java.util.Properties;

/**
 * Creates the store of the file:// schema.
 */
public class FileConfigurationStoreFactory extends InMemoryConfigurationStoreFactory {

  @Override
  public IConfigurationStore getImplementation(Properties properties) {
    return new FileConfigurationStore(properties);
  }
}
