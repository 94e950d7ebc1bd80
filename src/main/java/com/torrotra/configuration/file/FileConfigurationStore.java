/*
 * Mirrors a properties file into the inherited in-memory map. The constructor loads the file once
 * and then schedules reload at a fixed period, which defaults to 1000 ms. Each reload drops keys
 * that are missing from the file and pushes every file value through update, so watchers hear only
 * values that changed. setProperty writes the file first and changes memory only after the write
 * succeeds. Subclasses replace load and write to change the layout on disk.
 */
package com.torrotra.configuration.file;

import com.torrotra.configuration.api.exception.ConfigurationException;
import com.torrotra.configuration.api.store.DefaultProperties;
import com.torrotra.configuration.memory.store.InMemoryConfigurationStore;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Configuration store over the properties file at the address, reloaded every
 * FILE_EXISTENCE_EXECUTOR_PERIOD milliseconds so that a hand edit reaches the watchers.
 */
public class FileConfigurationStore extends InMemoryConfigurationStore {

  protected final Path path;
  /**
   * One thread runs every scheduled reload, so two reloads never overlap.
   */
  private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

  public FileConfigurationStore(Properties properties) {
    this.path = Path.of(DefaultProperties.computeAddressFromProperties(properties));
    // A non-numeric period makes Long.parseLong throw. A period of zero or less makes
    // scheduleAtFixedRate throw.
    long period = Long.parseLong(
        properties.getProperty(DefaultProperties.FILE_EXISTENCE_EXECUTOR_PERIOD, "1000"));
    // The first read runs before the constructor returns, so values are ready at once. A missing
    // file is swallowed, and the store starts empty.
    this.reload();
    this.executor.scheduleAtFixedRate(this::reload, period, period, TimeUnit.MILLISECONDS);
  }

  /**
   * Rereads the data, telling the watchers of each changed value.
   */
  private synchronized void reload() {
    try {
      Properties values = this.load();
      // Removing through the keySet view drops keys that are no longer in the file, but their
      // watchers are not told.
      this.properties.keySet().retainAll(values.keySet());
      values.stringPropertyNames().forEach(key -> this.update(key, values.getProperty(key)));
    } catch (IOException e) {
      // Missing or unreadable: the next run reads it again.
    }
  }

  protected Properties load() throws IOException {
    Properties file = new Properties();
    try (Reader reader = Files.newBufferedReader(this.path)) {
      file.load(reader);
    }
    return file;
  }

  protected void write(String propertyKey, String value) throws IOException {
    Properties file = new Properties();
    // The whole current map is copied, so the rewritten file keeps every key and not just the one
    // being set.
    file.putAll(this.properties);
    file.setProperty(propertyKey, value);
    try (Writer writer = Files.newBufferedWriter(this.path)) {
      file.store(writer, null);
    }
  }

  /**
   * Being synchronized with reload keeps a reload from running between the file write and the
   * memory update.
   */
  @Override
  public synchronized void setProperty(String propertyKey, String value)
      throws ConfigurationException {
    try {
      this.write(propertyKey, value);
    } catch (IOException e) {
      throw new ConfigurationException("Unable to write " + this.path, e);
    }
    this.update(propertyKey, value);
  }

  @Override
  public boolean isHealthy() {
    // This is false until the file exists, for example before the first setProperty creates it.
    return super.isHealthy() && Files.exists(this.path);
  }

  @Override
  public String getName() {
    return "file";
  }

  @Override
  public void close() {
    super.close();
    this.executor.shutdownNow();
  }
}
