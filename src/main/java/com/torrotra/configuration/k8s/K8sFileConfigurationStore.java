package com.torrotra.configuration.k8s;

import com.torrotra.configuration.file.FileConfigurationStore;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.stream.Stream;

/**
 * Configuration store over a folder as Kubernetes mounts a ConfigMap: file a/b holds key a/b.
 * Names starting with '.', such as ..data, are not keys.
 */
public class K8sFileConfigurationStore extends FileConfigurationStore {

  public K8sFileConfigurationStore(Properties properties) {
    super(properties);
  }

  @Override
  protected Properties load() throws IOException {
    Properties values = new Properties();
    try (Stream<Path> files = Files.walk(this.path)) {
      for (Path file : files.filter(Files::isRegularFile).toList()) {
        String key = this.path.relativize(file).toString();
        if (!("/" + key).contains("/.")) {
          values.setProperty(key, Files.readString(file));
        }
      }
    }
    return values;
  }

  @Override
  protected void write(String propertyKey, String value) throws IOException {
    Path file = this.path.resolve(propertyKey);
    Files.createDirectories(file.getParent());
    Files.writeString(file, value);
  }

  @Override
  public String getName() {
    return "k8s";
  }
}
