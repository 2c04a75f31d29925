package net.zalvovan.crash.impl;

import com.zalvovan.Result;
import com.zalvovan.network.HttpAsyncTask;

import org.json.JSONObject;

/**
 * The outcome of a load report. A failure caches what was sent, the payload or else the summary,
 * and marks it pending, so sendPendingLoad resends it.
 */
class LoadReportCallback implements HttpAsyncTask.HttpAsyncTaskListener {
   private final CrashUploader uploader;
   private final JSONObject payload;
   private final JSONObject summary;

   LoadReportCallback(final CrashUploader uploader, final JSONObject payload, final JSONObject summary) {
      this.uploader = uploader;
      this.payload = payload;
      this.summary = summary;
   }

   @Override
   public void onReceive(final Result result, final String body) {
      if (result.isSuccess()) {
         uploader.loadPending = false;
      } else {
         uploader.saveLoadData(payload != null ? payload : summary);
         uploader.loadPending = true;
      }
   }
}
