package net.zalvovan.crash.impl;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.UUID;

/**
 * What a report tells of the app, device and game: the application context and session id set by
 * init, device facts from Android, and the game's settings from ConfigStore. One shared instance.
 */
class CrashContext {
   private static final CrashContext INSTANCE = new CrashContext();
   private Context context;
   /**
    * A random UUID per init; null before it. Network log files are named after it.
    */
   String sessionId;

   public static CrashContext getInstance() {
      return INSTANCE;
   }

   /**
    * Keeps the application context and starts a new session id.
    */
   public void init(final Context context) {
      this.context = context.getApplicationContext();
      this.sessionId = UUID.randomUUID().toString();
   }

   public Context getContext() {
      return context;
   }

   public String getSessionId() {
      return sessionId;
   }

   /**
    * The package's versionName, or "" when it has none.
    */
   public String getAppVersion() {
      try {
         final String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
         return version != null ? version : "";
      } catch (PackageManager.NameNotFoundException ex) {
         return "";
      }
   }

   public String getDeviceModel() {
      return Build.MODEL;
   }

   public String getOsVersion() {
      return Build.VERSION.RELEASE;
   }

   /**
    * The network operator's name, or "" without telephony.
    */
   public String getCarrier() {
      final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      final String carrier = tm != null ? tm.getNetworkOperatorName() : null;
      return carrier != null ? carrier : "";
   }

   /**
    * The active network's type name, e.g. "WIFI" or "MOBILE"; "" when there is none or it may not
    * be read.
    */
   public String getNetworkType() {
      try {
         final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
         final NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
         final String type = info != null ? info.getTypeName() : null;
         return type != null ? type : "";
      } catch (SecurityException ex) {
         return "";
      }
   }

   /**
    * The first non-loopback IPv4 address of the device's interfaces, or "".
    */
   public String getIpAddress() {
      try {
         final Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
         if (interfaces == null) {
            return "";
         }
         for (final NetworkInterface ni : Collections.list(interfaces)) {
            for (final InetAddress address : Collections.list(ni.getInetAddresses())) {
               if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                  return address.getHostAddress();
               }
            }
         }
      } catch (SocketException ex) {
         // no address
      }
      return "";
   }

   /**
    * Now, as "yyyy-MM-dd HH:mm:ss" in the device's time zone.
    */
   public String getReportDatetime() {
      return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
   }

   public String getGameCode() {
      return ConfigStore.getInstance().getValue("game_code", "");
   }

   public String getUserKey() {
      return ConfigStore.getInstance().getValue("user_key", "");
   }

   public String getLoadReportUrl() {
      return ConfigStore.getInstance().getValue("load_url", "");
   }

   public String getNetworkLogUrl() {
      return ConfigStore.getInstance().getValue("networklog_url", "");
   }

   /**
    * "true" turns network log files and their upload on; off by default.
    */
   public boolean isNetworkLogEnabled() {
      return Boolean.parseBoolean(ConfigStore.getInstance().getValue("networklog_enabled", "false"));
   }

   public String getGeoLocation() {
      return ConfigStore.getInstance().getValue("geo_location", "");
   }

   public String getCity() {
      return ConfigStore.getInstance().getValue("city", "");
   }
}
