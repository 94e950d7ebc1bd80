/*
 * Builds a ZkConfigurationStore that connects using the given properties. It implements both
 * factory interfaces itself rather than inheriting them.
 */
package com.torrotra.configuration.zk;

import com.torrotra.configuration.api.store.ConfigurationStoreFactory;
import com.torrotra.configuration.api.store.IConfigurationStore;
import com.torrotra.configuration.api.store.IConfigurationStoreFactory;

import java.util.Properties;

/**
 * Creates the store of the zk:// schema.
 */
public class ZkConfigurationStoreFactory
    implements IConfigurationStoreFactory, ConfigurationStoreFactory.IConfigurationStoreFactory {

  @Override
  public IConfigurationStore getImplementation(Properties properties) {
    return new ZkConfigurationStore(properties);
  }
}
