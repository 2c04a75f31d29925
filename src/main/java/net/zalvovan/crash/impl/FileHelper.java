package net.zalvovan.crash.impl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the crash library's cache files as UTF-8 text.
 */
class FileHelper {
   /**
    * The file's text, or "" when it is missing or unreadable (so parsing it throws JSONException).
    */
   static String readText(final File file) {
      try (InputStream is = new FileInputStream(file)) {
         final ByteArrayOutputStream bos = new ByteArrayOutputStream();
         final byte[] buffer = new byte[4096];
         int len;
         while ((len = is.read(buffer)) > -1) {
            bos.write(buffer, 0, len);
         }
         return bos.toString("UTF-8");
      } catch (IOException ex) {
         return "";
      }
   }

   /**
    * Writes a JSONObject or JSONArray as its text, creating the parent folders; failures are
    * ignored.
    */
   static void writeJson(final File file, final Object json) {
      file.getParentFile().mkdirs();
      try (OutputStream os = new FileOutputStream(file)) {
         os.write(String.valueOf(json).getBytes("UTF-8"));
      } catch (IOException ex) {
         ex.printStackTrace();
      }
   }
}
