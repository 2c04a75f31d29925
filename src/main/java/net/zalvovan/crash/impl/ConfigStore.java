package net.zalvovan.crash.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The crash library's settings, key to string value, kept in memory. One shared instance.
 */
class ConfigStore {
   private static final ConfigStore INSTANCE = new ConfigStore();
   private final Map<String, String> values = new ConcurrentHashMap<String, String>();

   public static ConfigStore getInstance() {
      return INSTANCE;
   }

   public String getValue(final String key, final String defaultValue) {
      final String value = values.get(key);
      return value != null ? value : defaultValue;
   }

   /**
    * A null value removes the key, so getValue gives its default again.
    */
   public void setValue(final String key, final String value) {
      if (value == null) {
         values.remove(key);
      } else {
         values.put(key, value);
      }
   }
}
