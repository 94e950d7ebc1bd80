/*
 * Drives each store through ConfigurationStoreFactory by URI. The tests cover URI and address
 * parsing, the memory store's typed getters, maps and watchers, the file and k8s stores writing to
 * disk and picking up outside edits through a 50 ms reload, and two ZooKeeper stores, one of them
 * namespaced, against an in-process TestingServer. Watcher queues each notification so a test can
 * wait for the asynchronous ones.
 */
package com.torrotra.configuration;

import static org.junit.jupiter.api.Assertions.*;

import com.torrotra.configuration.api.IPropertyWatcher;
import com.torrotra.configuration.api.exception.*;
import com.torrotra.configuration.api.store.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import org.apache.curator.test.TestingServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigurationStoresTest {

  @TempDir
  Path dir;

  /**
   * Each change and each close is queued in arrival order. next waits up to 5 s and returns null
   * on timeout, which fails the assertion instead of hanging.
   */
  static class Watcher extends LinkedBlockingQueue<String> implements IPropertyWatcher {
    public void setPropertyKey(String propertyKey) {}
    public String getPropertyKey() { return null; }
    public void onPropertyChange(String newValue) { this.add(newValue); }
    public void onConnectionClose() { this.add("closed"); }
    String next() throws Exception { return this.poll(5, TimeUnit.SECONDS); }
  }

  /**
   * The 50 ms period lets the file tests see edits quickly. The optional setting is a single name
   * and value pair.
   */
  static IConfigurationStore open(String uri, String... setting) throws Exception {
    Properties properties = new Properties();
    properties.setProperty(DefaultProperties.URI, uri);
    properties.setProperty(DefaultProperties.FILE_EXISTENCE_EXECUTOR_PERIOD, "50");
    if (setting.length > 0) {
      properties.setProperty(setting[0], setting[1]);
    }
    return ConfigurationStoreFactory.getImplementation(properties);
  }

  @Test
  void uriNeedsSchemaAndAddress() {
    assertThrows(IllegalArgumentException.class,
        () -> ConfigurationStoreFactory.getImplementation(new Properties()));
    assertThrows(IllegalArgumentException.class, () -> open("memory://"));
    // The message for an unknown schema names that schema in brackets.
    assertTrue(assertThrows(RuntimeException.class, () -> open("ftp://host")).getMessage()
        .contains("[ftp]"));
    Properties properties = new Properties();
    assertThrows(IllegalStateException.class,
        () -> DefaultProperties.computeAddressFromProperties(properties));
    properties.setProperty(DefaultProperties.URI, "zk://host:1");
    assertEquals("host:1", DefaultProperties.computeAddressFromProperties(properties));
    // An explicit ADDRESS wins over the address taken from the URI.
    properties.setProperty(DefaultProperties.ADDRESS, "other:2");
    assertEquals("other:2", DefaultProperties.computeAddressFromProperties(properties));
  }

  @Test
  void memoryStoreKeepsValuesAndTellsWatchers() throws Exception {
    IConfigurationStore store = open("memory://local");
    store.setAllProperties(Map.of("i", "5", "l", "9000000000", "b", "TRUE", "s", "x"));
    assertEquals(5, store.getIntProperty("i"));
    assertEquals(9000000000L, store.getLongProperty("l"));
    assertTrue(store.getBooleanProperty("b"));
    assertEquals("x", store.getStringProperty("s"));
    assertEquals(7, store.getIntProperty("none", 7));
    // A present value that cannot be parsed raises ConfigurationException, because the default
    // covers only a missing key.
    assertThrows(ConfigurationException.class, () -> store.getLongProperty("s", 7L));
    store.setProperty("db", Map.of("host", "h", "port", "1"));
    store.setProperty("db/pool/size", "3");
    // "db/pool/size" lies two levels below "db", so it is left out.
    assertEquals(Map.of("host", "h", "port", "1"), store.getMap("db"));
    assertThrows(PropertyNotFoundException.class, () -> store.getMap("s"));
    Watcher watcher = new Watcher();
    store.watchProperty("k", watcher);
    store.setProperty("k", "1");
    // The repeated value and the change to the other key do not notify, which leaves only "1" and
    // then "closed" in the queue.
    store.setProperty("k", "1");
    store.setProperty("other", "2");
    assertTrue(store.isHealthy());
    store.close();
    assertFalse(store.isHealthy());
    assertEquals(List.of("1", "closed"), List.copyOf(watcher));
  }

  @Test
  void fileStoreWritesTheFileAndHearsHandEdits() throws Exception {
    Path file = this.dir.resolve("app.properties");
    try (IConfigurationStore store = open("file://" + file)) {
      Watcher watcher = new Watcher();
      store.watchProperty("b", watcher);
      assertFalse(store.isHealthy());
      store.setProperty("a", "1");
      assertTrue(Files.readString(file).contains("a=1"));
      // The next reload reads b=2 and tells the watcher.
      Files.writeString(file, "a=1\nb=2\n");
      assertEquals("2", watcher.next());
      assertTrue(store.isHealthy());
    }
  }

  @Test
  void k8sStoreKeepsAKeyPerFileAndHearsHandEdits() throws Exception {
    // The leading dot keeps this file from ever being loaded as a key.
    Files.writeString(this.dir.resolve("..data"), "hidden");
    try (IConfigurationStore store = open("k8s://" + this.dir)) {
      Watcher watcher = new Watcher();
      store.watchProperty("db/host", watcher);
      store.setProperty("db/port", "1");
      assertEquals("1", Files.readString(this.dir.resolve("db/port")));
      // Writing a dot-named file and moving it atomically means no reload reads a half-written
      // value.
      Files.move(Files.writeString(this.dir.resolve(".edit"), "h"), this.dir.resolve("db/host"),
          StandardCopyOption.ATOMIC_MOVE);
      assertEquals("h", watcher.next());
      assertEquals(Map.of("host", "h", "port", "1"), store.getMap("db"));
      assertFalse(store.containsProperty("..data"));
    }
  }

  @Test
  void zkStoresShareZnodesAndHearEachOther() throws Exception {
    try (TestingServer server = new TestingServer();
        IConfigurationStore root = open("zk://" + server.getConnectString());
        IConfigurationStore app = open("zk://" + server.getConnectString(),
            DefaultProperties.NAMESPACE, "app")) {
      Watcher watcher = new Watcher();
      app.watchProperty("db/host", watcher);
      // The root store's "app/db/host" is the app store's "db/host", so its creation fires
      // NodeCreated with "h".
      root.setProperty("app/db", Map.of("host", "h", "port", "1"));
      assertEquals("h", watcher.next());
      root.setProperty("app/db/host", "h2");
      assertEquals("h2", watcher.next());
      assertEquals(Map.of("host", "h2", "port", "1"), app.getMap("db"));
      assertFalse(app.containsProperty("db/none"));
      // Once the server stops, reads fail with ConfigurationException and the store reports itself
      // unhealthy.
      server.stop();
      assertThrows(ConfigurationException.class, () -> app.getProperty("db/host"));
      assertFalse(app.isHealthy());
    }
  }
}
