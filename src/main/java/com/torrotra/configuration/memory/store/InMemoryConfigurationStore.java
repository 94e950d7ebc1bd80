/*
 * Keeps values in a concurrent map and watchers in per-key copy-on-write lists. setProperty goes
 * through update, which notifies a key's watchers only when the new value differs from the stored
 * one. getMap returns the direct children of a key, one level deep. close marks the store
 * unhealthy and sends onConnectionClose to every watcher, but values stay readable.
 */
package com.torrotra.configuration.memory.store;

import com.torrotra.configuration.api.IProperty;
import com.torrotra.configuration.api.IPropertyWatcher;
import com.torrotra.configuration.api.exception.ConfigurationException;
import com.torrotra.configuration.api.exception.PropertyNotFoundException;
import com.torrotra.configuration.api.store.IConfigurationStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Configuration store that keeps its values in memory.
 */
public class InMemoryConfigurationStore implements IConfigurationStore {

  /**
   * This field is protected so the file store can replace its contents on reload.
   */
  protected final Map<String, String> properties = new ConcurrentHashMap<>();
  private final Map<String, List<IPropertyWatcher>> watchers = new ConcurrentHashMap<>();
  private volatile boolean open = true;

  @Override
  public IProperty getProperty(String propertyKey) throws PropertyNotFoundException {
    String value = this.properties.get(propertyKey);
    if (value == null) {
      throw new PropertyNotFoundException("No value for key: " + propertyKey);
    }
    // The returned property captures the value at the time of the call and does not follow later
    // changes.
    return () -> value;
  }

  @Override
  public Map<String, String> getMap(String propertyKey) throws PropertyNotFoundException {
    String prefix = propertyKey + "/";
    Map<String, String> children = new HashMap<>();
    this.properties.forEach((key, value) -> {
      // With key "db" the prefix is "db/", so "db/host" gives "host". "db/pool/size" is skipped
      // because another '/' follows the prefix.
      if (key.startsWith(prefix) && key.indexOf('/', prefix.length()) < 0) {
        children.put(key.substring(prefix.length()), value);
      }
    });
    // An empty result raises PropertyNotFoundException instead of returning an empty map.
    if (children.isEmpty()) {
      throw new PropertyNotFoundException("No child for key: " + propertyKey);
    }
    return children;
  }

  @Override
  public boolean containsProperty(String propertyKey) {
    return this.properties.containsKey(propertyKey);
  }

  @Override
  public void setProperty(String propertyKey, String value) throws ConfigurationException {
    this.update(propertyKey, value);
  }

  /**
   * Keeps the value, telling the key's watchers when it changed.
   */
  protected void update(String propertyKey, String value) {
    // put returns null for a new key, and equals(null) is false, so a first value notifies while a
    // repeat of the same value does not.
    if (!value.equals(this.properties.put(propertyKey, value))) {
      this.watchers.getOrDefault(propertyKey, List.of()).forEach(w -> w.onPropertyChange(value));
    }
  }

  @Override
  public void watchProperty(String propertyKey, IPropertyWatcher watcher) {
    watcher.setPropertyKey(propertyKey);
    // A watcher can be registered before its key has a value. Adding the same watcher twice makes
    // it get each change twice.
    this.watchers.computeIfAbsent(propertyKey, k -> new CopyOnWriteArrayList<>()).add(watcher);
  }

  @Override
  public boolean isHealthy() {
    return this.open;
  }

  @Override
  public String getName() {
    return "memory";
  }

  @Override
  public void close() {
    this.open = false;
    this.watchers.values().forEach(list -> list.forEach(IPropertyWatcher::onConnectionClose));
  }
}
