/*
 * A command-line demo that opens the store named by the first argument, writes every key=value
 * argument into it in one call, and then reads back each argument's key and prints either
 * key=value or "key: no value".
 */
import com.torrotra.configuration.api.store.ConfigurationStoreFactory;
import com.torrotra.configuration.api.store.IConfigurationStore;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Usage: Example &lt;uri&gt; key[=value]...
 */
public class Example {

  public static void main(String[] args) throws Exception {
    Properties properties = new Properties();
    properties.setProperty("uri", args[0]);
    Map<String, String> values = new HashMap<>();
    for (int i = 1; i < args.length; i++) {
      String[] pair = args[i].split("=", 2);
      // An argument without '=' is not written, but its key is still read back below.
      if (pair.length == 2) {
        values.put(pair[0], pair[1]);
      }
    }
    try (IConfigurationStore store = ConfigurationStoreFactory.getImplementation(properties)) {
      store.setAllProperties(values);
      for (int i = 1; i < args.length; i++) {
        String key = args[i].split("=", 2)[0];
        String value = store.getStringProperty(key, null);
        System.out.println(value == null ? key + ": no value" : key + "=" + value);
      }
    }
  }
}
