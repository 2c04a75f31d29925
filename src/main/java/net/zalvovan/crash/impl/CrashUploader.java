/*
 * Collects crash telemetry and sends it over HTTP: a load report and batched records of network
 * calls. Each recorded call becomes a positional JSON array that is added as a breadcrumb and,
 * when network logging is enabled, written to its own file under the app's files directory. A
 * one-shot Timer task is then scheduled, and the sendScheduled flag keeps more than one from being
 * pending at once. sendNetworkLogs reads those files, deletes them and posts them as one JSON
 * object. Load payloads are cached per session id so sendPendingLoad can send them later, and all
 * callers share one instance from getInstance.
 */
package net.zalvovan.crash.impl;

import android.text.TextUtils;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CrashUploader {
   /**
    * Gives each network log file of a session its own three-digit suffix, e.g. session "abc"
    * writes "abc.000", then "abc.001"; past 999, %03d prints more digits, as in "abc.1000".
    */
   private AtomicInteger fileSequence = new AtomicInteger();
   /**
    * Set once a send task is scheduled so later events don't schedule another; sendNetworkLogs
    * clears it when it finds too few files or no URL.
    */
   AtomicBoolean sendScheduled = new AtomicBoolean(false);
   /**
    * Both directories are relative paths resolved against the app's files directory.
    */
   private String loadDir = "/nmscrash//load/";
   private String networkDir = "/nmscrash//network/";
   boolean loadPending = false;
   long retryDelayMillis = 0L;
   /**
    * recordNetworkEvent drops any call whose elapsed time is 30000 ms or more.
    */
   private static final long maxEventAgeMillis = 30000L;

   /**
    * The holder class is only initialized on the first call, and JVM class initialization makes
    * that creation happen once.
    */
   public static CrashUploader getInstance() {
      return CrashUploaderHolder.INSTANCE;
   }

   /**
    * A null payload first deletes every cached load file and then sends a freshly built metadata
    * object; a non-null payload is sent as is. Either body goes through PayloadEncoder before the
    * POST.
    */
   public void sendReport(final JSONObject payload) {
      if (payload == null) {
         deleteLoadFiles();
      }

      String url = CrashContext.getInstance().getLoadReportUrl();
      if (TextUtils.isEmpty(url)) {
         CrashContext.getInstance().getLoadReportUrl();
      }

      // With no URL configured, nothing is sent.
      if (!TextUtils.isEmpty(url)) {
         final NmsHttpRequest nmsHttpRequest = new NmsHttpRequest(url, "POST");

         final JSONObject jObj = new JSONObject();
         // A JSONException while filling the metadata aborts the report without sending anything.
         if (payload == null) {
            try {
               jObj.put("gameCd", CrashContext.getInstance().getGameCode());
               jObj.put("appVersion", CrashContext.getInstance().getAppVersion());
               jObj.put("deviceOs", "android");
               jObj.put("deviceModel", CrashContext.getInstance().getDeviceModel());
               jObj.put("deviceOsVer", CrashContext.getInstance().getOsVersion());
               jObj.put("geoLocation", CrashContext.getInstance().getGeoLocation());
               jObj.put("city", CrashContext.getInstance().getCity());
               jObj.put("userKey", CrashContext.getInstance().getUserKey());
               jObj.put("carrier", CrashContext.getInstance().getCarrier());
               jObj.put("sdkVersion", "v1.1.2");
               jObj.put("reportDatetime", CrashContext.getInstance().getReportDatetime());
            } catch (JSONException ex) {
               return;
            }
         }

         // The callback receives this uploader, the original payload (which may be null) and the
         // built object.
         final LoadReportCallback callback = new LoadReportCallback(this, payload, jObj);
         if (payload != null) {
            nmsHttpRequest.send(PayloadEncoder.encode(payload.toString()), callback);
         } else {
            nmsHttpRequest.send(PayloadEncoder.encode(jObj.toString()), callback);
         }
      }

   }

   /**
    * Sends only once at least networklog_count files exist (default "1"), then sends and deletes
    * every listed file.
    */
   public synchronized void sendNetworkLogs() {
      // The setting must be an integer string, or parseInt throws; e.g. "3" makes sending wait
      // until three files exist.
      final String networkLogCount = ConfigStore.getInstance().getValue("networklog_count", "1");
      final int numberOfFiles = Integer.parseInt(networkLogCount);
      final File[] files = this.listNetworkFiles();
      // With too few files the flag is cleared, so the next recorded event schedules a new task.
      if (files.length < numberOfFiles) {
         this.sendScheduled.set(false);
      } else {
         String url = CrashContext.getInstance().getNetworkLogUrl();
         if (TextUtils.isEmpty(url)) {
            this.sendScheduled.set(false);
         } else {
            final NmsHttpRequest nmsHttpRequest = new NmsHttpRequest(url, "POST");

            final JSONArray networkData = new JSONArray();
            // Reads the array backwards, from the last listed file to the first. The order
            // of listFiles() is not specified, so this is not a time order. An unparsable file is
            // skipped but still deleted.
            for (int i = 0; i < files.length; ++i) {
               try {
                  networkData.put(new JSONArray(FileHelper.readText(files[files.length - 1 - i])));
               } catch (JSONException ex) {
                  ex.printStackTrace();
               }
            }
            // The files are deleted before the request is sent, so this method does not resend
            // them if the request fails.
            this.deleteFiles(files);

            final JSONObject jObj = new JSONObject();
            try {
               jObj.put("gameCd", CrashContext.getInstance().getGameCode());
               jObj.put("version", CrashContext.getInstance().getAppVersion());
               jObj.put("deviceOs", "android");
               jObj.put("deviceOsVer", CrashContext.getInstance().getOsVersion());
               jObj.put("deviceModel", CrashContext.getInstance().getDeviceModel());
               jObj.put("geoLocation", CrashContext.getInstance().getGeoLocation());
               jObj.put("city", CrashContext.getInstance().getCity());
               jObj.put("carrier", CrashContext.getInstance().getCarrier());
               jObj.put("ip", CrashContext.getInstance().getIpAddress());
               jObj.put("userKey", CrashContext.getInstance().getUserKey());
               jObj.put("sdkVersion", "v1.1.2");

               // "data" holds one inner array per file that parsed.
               jObj.put("data", networkData);
            }catch (JSONException ex) {
               return;
            }
            final NetworkLogCallback callback = new NetworkLogCallback(this);
            nmsHttpRequest.send(PayloadEncoder.encode(jObj.toString()), callback);
         }
      }
   }

   /**
    * Overwrites the file named by the session id in the load directory; with no session id nothing
    * is written.
    */
   public void saveLoadData(final JSONObject payload) {
      final String uuid = CrashContext.getInstance().getSessionId();
      if (!TextUtils.isEmpty(uuid)) {
         final File cacheFile = new File(CrashContext.getInstance().getContext().getFilesDir(), this.loadDir + uuid);
         FileHelper.writeJson(cacheFile, payload);
      }
   }

   /**
    * Runs only while loadPending is set. It reads the current session's cached payload and passes
    * it to sendReport; if the text doesn't parse as JSON, every load file is deleted instead.
    */
   public void sendPendingLoad() {
      if (this.loadPending) {
         final String uuid = CrashContext.getInstance().getSessionId();
         if (TextUtils.isEmpty(uuid)) {
            return;
         }
         final File cacheFile = new File(CrashContext.getInstance().getContext().getFilesDir(), this.loadDir + uuid);
         final String payload = FileHelper.readText(cacheFile);
         try {
            this.sendReport(new JSONObject(payload));
         } catch (JSONException ex) {
            this.deleteLoadFiles();
         }
      }
   }

   /**
    * Deletes every file in the load directory, not only the current session's.
    */
   private void deleteLoadFiles() {
      final File loadDir = new File(CrashContext.getInstance().getContext().getFilesDir(), this.loadDir);
      final File[] files = loadDir.listFiles();
      if (files == null || files.length == 0) {
         return;
      }
      for (int i = 0; i < files.length; ++i) {
         files[i].delete();
      }
   }

   /**
    * Splits the URL into protocol, host and path, and passes empty strings for the trace id,
    * payload and metadata.
    */
   public void recordNetworkCall(final String method, final URL url, final long elapsedTMillis, final long requestBodySize, final long responseBodySize, final int responseCode, final Exception ex) {
      this.recordNetworkEvent(url.getProtocol(), url.getHost(), url.getPath(), method, responseCode, "", elapsedTMillis, responseBodySize, requestBodySize, ex, "", "");
   }

   /**
    * Synchronized on the same instance as sendNetworkLogs, so the file sequence and the
    * check-then-set of sendScheduled are not interleaved with a send. Nothing is recorded without
    * a session id.
    */
   public synchronized void recordNetworkEvent(final String scheme, final String host, final String path, final String method, final int statusCode, final String routemeshTraceId, final long elapsedTMillis, final long responseBodySize, final long requestBodySize, final Exception ex, final String payload, final String metadata) {
      final String uuid = CrashContext.getInstance().getSessionId();
      if (!TextUtils.isEmpty(uuid) && elapsedTMillis < maxEventAgeMillis) {
         // The array is positional, with 13 entries: method, scheme, host, path, status, trace id,
         // elapsed time, response size, request size, carrier, network type, payload and metadata.
         // Reordering the puts changes what each index means.
         final JSONArray networkEvent = new JSONArray();
         networkEvent.put(method);
         networkEvent.put(scheme);
         networkEvent.put(host);
         networkEvent.put(path);
         if (ex != null) {
            // An exception replaces the HTTP status with the table's code for its canonical class
            // name, or with 1 when the class is not in the table.
            final Integer code = NetworkErrorCodes.EXCEPTION_CODES.get(ex.getClass().getCanonicalName());
            if (code != null) {
               networkEvent.put(code.intValue());
            } else {
               networkEvent.put(1);
            }
         } else {
            networkEvent.put(statusCode);
         }
         networkEvent.put(routemeshTraceId);
         networkEvent.put(elapsedTMillis);
         networkEvent.put(responseBodySize);
         networkEvent.put(requestBodySize);
         networkEvent.put(CrashContext.getInstance().getCarrier());
         networkEvent.put(CrashContext.getInstance().getNetworkType());
         networkEvent.put(payload);
         networkEvent.put(metadata);

         BreadcrumbManager.getInstance().addBreadcrumb(networkEvent, BreadcrumbType.BREADCRUMB_NETWORK_EVENT);

         if (CrashContext.getInstance().isNetworkLogEnabled()) {
            // The file name is the session id, a dot and the sequence number, and
            // clearStaleNetworkLogs relies on this to spot other sessions' files.
            final File cacheFile = new File(CrashContext.getInstance().getContext().getFilesDir(), this.networkDir + uuid + "." + String.format("%03d", this.fileSequence.getAndIncrement()));

            FileHelper.writeJson(cacheFile, networkEvent);

            final NetworkLogSendTask networkLoggingTask = new NetworkLogSendTask(this);
            // The delay comes from retryDelayMillis, where 0 runs the task as soon as the Timer
            // thread starts. A task object is built even when none is scheduled.
            if (!this.sendScheduled.get()) {
               new Timer().schedule(networkLoggingTask, this.retryDelayMillis);
               this.sendScheduled.set(true);
            }
         }
      }

   }

   /**
    * Deletes the network log files whose names don't contain the current session id, i.e. those
    * left by other sessions.
    */
   public void clearStaleNetworkLogs() {
      final String uuid = CrashContext.getInstance().getSessionId();
      if (TextUtils.isEmpty(uuid)) {
         return;
      }
      final File networkDirFile = new File(CrashContext.getInstance().getContext().getFilesDir(), this.networkDir);
      final File[] files = networkDirFile.listFiles();
      if (files == null) {
         return;
      }
      final ArrayList<File> staleFiles = new ArrayList<File>();
      for (final File file : files) {
         if (!file.getName().contains(uuid)) {
            staleFiles.add(file);
         }
      }
      if (staleFiles.size() != 0) {
         this.deleteFiles(staleFiles.toArray(new File[staleFiles.size()]));
      }
   }

   private File[] listNetworkFiles() {
      final File networkDir = new File(CrashContext.getInstance().getContext().getFilesDir(), this.networkDir);
      // File.listFiles returns null when the directory doesn't exist or isn't a directory.
      return networkDir.listFiles();
   }

   private void deleteFiles(final File[] files) {
      if (files == null || files.length == 0) {
         return;
      }
      for (int i = 0; i < files.length; ++i) {
         files[i].delete();
      }
   }

   private static class CrashUploaderHolder {
      static final CrashUploader INSTANCE = new CrashUploader();
   }
}
