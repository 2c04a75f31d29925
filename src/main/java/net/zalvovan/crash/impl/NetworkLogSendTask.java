/*
 * Timer task whose every run makes one CrashUploader.sendNetworkLogs call on the timer's thread.
 */
package net.zalvovan.crash.impl;

import java.util.TimerTask;

/**
 * The timer's task: one sendNetworkLogs call.
 */
class NetworkLogSendTask extends TimerTask {
   private final CrashUploader uploader;

   NetworkLogSendTask(final CrashUploader uploader) {
      this.uploader = uploader;
   }

   @Override
   public void run() {
      uploader.sendNetworkLogs();
   }
}
