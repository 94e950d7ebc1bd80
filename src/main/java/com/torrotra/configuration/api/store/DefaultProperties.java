/*
 * Key names that store factories read from a Properties object, plus one helper that resolves the
 * store address; the private constructor leaves only static use.
 */
package com.torrotra.configuration.api.store;

import java.util.Properties;

public class DefaultProperties {

  public static final String URI = "uri";
  public static final String URI_SCHEMA_ADDRESS_SEPARATOR = "://";
  public static final String NAMESPACE = "namespace";
  public static final String ADDRESS = "address";
  public static final String FILE_EXISTENCE_EXECUTOR_PERIOD = "fileExistenceExecutorPeriod";
  public static final String ENVIRONMENT = "environment";
  public static final String POD_NAME = "podName";
  public static final String INFRA_NAME = "infraName";
  public static final String ACL_TOKEN = "aclToken";
  public static final String USE_SSL = "useSSL";

  private DefaultProperties() {
  }
  public static String computeAddressFromProperties(Properties properties) {
    if (properties == null) {
      throw new IllegalStateException("Properties used to compute address is null");
    }
    if (properties.containsKey(DefaultProperties.ADDRESS)) {
      return properties.getProperty(DefaultProperties.ADDRESS);
    } else if (properties.containsKey(URI)) {
      String uri = properties.getProperty(URI);
      String[] split = uri.split(URI_SCHEMA_ADDRESS_SEPARATOR);
      if (split.length == 2) {
        return split[1];
      } else {
        throw new IllegalStateException("Unable to get address from URI: " + uri);
      }
    } else {
      throw new IllegalStateException("Unable to get address from properties");
    }
  }
}
