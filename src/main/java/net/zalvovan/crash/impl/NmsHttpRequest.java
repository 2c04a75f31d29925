package net.zalvovan.crash.impl;

import com.zalvovan.network.HttpAsyncTask;

/**
 * One upload to a URL through the SDK's HttpAsyncTask.
 */
class NmsHttpRequest {
   private final String url;
   private final String method;

   NmsHttpRequest(final String url, final String method) {
      this.url = url;
      this.method = method;
   }

   /**
    * Sends the body off the main thread; the listener hears the outcome on the main thread.
    */
   void send(final String body, final HttpAsyncTask.HttpAsyncTaskListener listener) {
      new HttpAsyncTask(method, url, body).execute(listener);
   }
}
