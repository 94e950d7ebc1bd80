/*
 * Builds a K8sFileConfigurationStore from the given properties, and inherits the factory
 * interfaces through the file factory.
 */
package com.torrotra.configuration.k8s;

import com.torrotra.configuration.api.store.IConfigurationStore;
import com.torrotra.configuration.file.FileConfigurationStoreFactory;

import java.util.Properties;

/**
 * Creates the store of the k8s:// schema.
 */
public class K8sFileConfigurationStoreFactory extends FileConfigurationStoreFactory {

  @Override
  public IConfigurationStore getImplementation(Properties properties) {
    return new K8sFileConfigurationStore(properties);
  }
}
