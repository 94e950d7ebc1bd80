package com.torrotra.configuration.api.store;

import java.util.Properties;

/**
 * Create a configuration store implementations using an URI in the form:
 * &lt;implementation&gt;://&lt;IP or hostname&gt;:&lt;port&gt;.
 * 
 * This factory uses reflection and class loading to find the corresponding
 * implementation class. It should remove compile and run time dependency
 * between the factory and the different implementations.
 */
@Deprecated
public class ConfigurationStoreFactory {

  public static final String REGEX = "://";

  public static final String FILE = "file";
  public static final String ZK = "zk";
  public static final String CONSUL = "consul";
  public static final String MEMORY = "memory";
  public static final String CONFIG_SERVICE = "configservice";
  public static final String K8S = "k8s";

  public interface IConfigurationStoreFactory {
    IConfigurationStore getImplementation(Properties properties);
  }

  /**
   * Create a configuration store implementation file.
   */
  @Deprecated
  public static IConfigurationStore getImplementation(Properties properties) throws Exception {
    // The caller's properties become defaults here, so lookups fall back to them and the caller's
    // object stays unchanged. containsKey and entrySet only see keys put directly, such as the
    // address.
    Properties enrichedProperties = new Properties(properties);

    // Get implementation and store address from uri
    String uri = properties.getProperty(DefaultProperties.URI);
    if (uri == null) {
      throw new IllegalArgumentException(
          String.format("Please set a valid [%s] in the provided properties. [%s] cannot be null.",
              DefaultProperties.URI, DefaultProperties.URI));
    }
    String[] split = uri.split(DefaultProperties.URI_SCHEMA_ADDRESS_SEPARATOR);
    if (split.length != 2) {
      throw new IllegalArgumentException(
          String.format("Could not parse uri [%s]. A valid uri resembles [%s].",
              uri,
              "<IMPLEMENTATION>://<STORE_ADDRESS>"));
    }
    String schema = split[0];
    String address = split[1];
    enrichedProperties.put(DefaultProperties.ADDRESS, address);

    Class<IConfigurationStoreFactory> clazz;

    // Find implementation class
    switch (schema) {
      case MEMORY:
        // If the implementation module is not on the classpath, ClassNotFoundException reaches the
        // caller.
        clazz = (Class<IConfigurationStoreFactory>) Class.forName("com.torrotra.configuration.memory.store.InMemoryConfigurationStoreFactory");
        break;
      case FILE:
        clazz = (Class<IConfigurationStoreFactory>) Class.forName("com.torrotra.configuration.file.FileConfigurationStoreFactory");
        break;
      case ZK:
        clazz = (Class<IConfigurationStoreFactory>) Class.forName("com.torrotra.configuration.zk.ZkConfigurationStoreFactory");
        break;
      case CONSUL:
        clazz = (Class<IConfigurationStoreFactory>) Class.forName("com.torrotra.configuration.consul.ConsulConfigurationStoreFactory");
        break;
      case CONFIG_SERVICE:
        clazz = (Class<IConfigurationStoreFactory>) Class.forName("com.torrotra.configuration.configservice.ConfigServiceStoreFactory");
        break;
      case K8S:
        clazz = (Class<IConfigurationStoreFactory>) Class.forName("com.torrotra.configuration.k8s.K8sFileConfigurationStoreFactory");
        break;
      default:
        throw new RuntimeException(
            String.format("Could not find schema [%s] with address [%s].", schema, address));
    }

    // The loaded class needs a public no-arg constructor. It must implement the
    // IConfigurationStoreFactory nested in this class, or the call throws
    // ClassCastException.
    return clazz.getConstructor().newInstance().getImplementation(enrichedProperties);
  }

}
