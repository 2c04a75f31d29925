package net.zalvovan.crash.impl;

import com.zalvovan.Result;
import com.zalvovan.network.HttpAsyncTask;

/**
 * The outcome of a network log upload: lets the next event schedule a send, delayed after a
 * failure.
 */
class NetworkLogCallback implements HttpAsyncTask.HttpAsyncTaskListener {
   private static final long RETRY_DELAY_MILLIS = 30000L;
   private final CrashUploader uploader;

   NetworkLogCallback(final CrashUploader uploader) {
      this.uploader = uploader;
   }

   @Override
   public void onReceive(final Result result, final String body) {
      uploader.retryDelayMillis = result.isSuccess() ? 0L : RETRY_DELAY_MILLIS;
      uploader.sendScheduled.set(false);
   }
}
