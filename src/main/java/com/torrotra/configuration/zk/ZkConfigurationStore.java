/*
 * Wraps a Curator client that the constructor starts, and sends every read and write to the server
 * with no local cache. read maps a missing znode to null, which getProperty turns into
 * PropertyNotFoundException and containsProperty turns into false. Any other failure becomes a
 * ConfigurationException. watchProperty puts a persistent watch on the key's znode and, on
 * creation or a data change, rereads the value and passes it on. close tells every watcher before
 * it closes the client.
 */
package com.torrotra.configuration.zk;

import com.torrotra.configuration.api.IProperty;
import com.torrotra.configuration.api.IPropertyWatcher;
import com.torrotra.configuration.api.exception.ConfigurationException;
import com.torrotra.configuration.api.exception.PropertyNotFoundException;
import com.torrotra.configuration.api.store.DefaultProperties;
import com.torrotra.configuration.api.store.IConfigurationStore;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.framework.api.CuratorWatcher;
import org.apache.curator.retry.RetryOneTime;
import org.apache.zookeeper.AddWatchMode;
import org.apache.zookeeper.KeeperException.NoNodeException;
import org.apache.zookeeper.Watcher.Event.EventType;

/**
 * Configuration store over ZooKeeper: key a/b is the znode [/namespace]/a/b, holding UTF-8 text.
 * A persistent watch on the znode tells a watcher of every change.
 */
public class ZkConfigurationStore implements IConfigurationStore {

  private final CuratorFramework client;
  private final List<IPropertyWatcher> watchers = new CopyOnWriteArrayList<>();

  public ZkConfigurationStore(Properties properties) {
    // If the namespace is set, it prefixes every path, so a store with namespace "app" sees a root
    // store's "app/db" as "db". RetryOneTime retries a failed operation once after 1000 ms.
    this.client = CuratorFrameworkFactory.builder()
        .connectString(DefaultProperties.computeAddressFromProperties(properties))
        .namespace(properties.getProperty(DefaultProperties.NAMESPACE))
        .retryPolicy(new RetryOneTime(1000)).build();
    // The client must be started before any operation on it.
    this.client.start();
  }

  private byte[] read(String propertyKey) throws ConfigurationException {
    try {
      // Keys are relative, so "db/host" becomes the path "/db/host" under the namespace.
      return this.client.getData().forPath("/" + propertyKey);
    } catch (NoNodeException e) {
      return null;
    } catch (Exception e) {
      throw new ConfigurationException("Unable to read key: " + propertyKey, e);
    }
  }

  @Override
  public IProperty getProperty(String propertyKey)
      throws PropertyNotFoundException, ConfigurationException {
    byte[] data = this.read(propertyKey);
    if (data == null) {
      throw new PropertyNotFoundException("No value for key: " + propertyKey);
    }
    String value = new String(data, StandardCharsets.UTF_8);
    return () -> value;
  }

  @Override
  public Map<String, String> getMap(String propertyKey)
      throws PropertyNotFoundException, ConfigurationException {
    List<String> children;
    try {
      // Only names are listed here. A missing parent is treated like a parent with no children.
      children = this.client.getChildren().forPath("/" + propertyKey);
    } catch (NoNodeException e) {
      children = List.of();
    } catch (Exception e) {
      throw new ConfigurationException("Unable to read key: " + propertyKey, e);
    }
    if (children.isEmpty()) {
      throw new PropertyNotFoundException("No child for key: " + propertyKey);
    }
    Map<String, String> values = new HashMap<>();
    for (String child : children) {
      // Each child is read with a separate call. A child deleted after the listing makes this call
      // throw PropertyNotFoundException.
      values.put(child, this.getProperty(propertyKey + "/" + child).getValue());
    }
    return values;
  }

  @Override
  public boolean containsProperty(String propertyKey) throws ConfigurationException {
    return this.read(propertyKey) != null;
  }

  @Override
  public void setProperty(String propertyKey, String value) throws ConfigurationException {
    try {
      // The znode is created or overwritten, along with any missing ancestors. There is no check
      // for an unchanged value, so watchers hear every write.
      this.client.create().orSetData().creatingParentsIfNeeded()
          .forPath("/" + propertyKey, value.getBytes(StandardCharsets.UTF_8));
    } catch (Exception e) {
      throw new ConfigurationException("Unable to write key: " + propertyKey, e);
    }
  }

  @Override
  public void watchProperty(String propertyKey, IPropertyWatcher watcher)
      throws ConfigurationException {
    watcher.setPropertyKey(propertyKey);
    // The store keeps the watcher only to notify it on close.
    this.watchers.add(watcher);
    CuratorWatcher onChange = event -> {
      // Other event types, such as a deletion, are ignored.
      if (event.getType() == EventType.NodeCreated
          || event.getType() == EventType.NodeDataChanged) {
        // The current value is reread from the server rather than taken from the event.
        watcher.onPropertyChange(this.getProperty(propertyKey).getValue());
      }
    };
    try {
      // A persistent watch stays registered after it fires and can be placed on a path that does
      // not exist yet. Its creation later arrives as NodeCreated.
      this.client.watchers().add().withMode(AddWatchMode.PERSISTENT).usingWatcher(onChange)
          .forPath("/" + propertyKey);
    } catch (Exception e) {
      throw new ConfigurationException("Unable to watch key: " + propertyKey, e);
    }
  }

  @Override
  public boolean isHealthy() {
    // This reflects only the current connection, so it turns false once the server stops.
    return this.client.getZookeeperClient().isConnected();
  }

  @Override
  public String getName() {
    return "zk";
  }

  @Override
  public void close() {
    this.watchers.forEach(IPropertyWatcher::onConnectionClose);
    this.client.close();
  }
}
