/*
 * Turns text into one compact line: its UTF-8 bytes gzipped in memory, then Base64 with no line
 * breaks.
 */
package net.zalvovan.crash.impl;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * The upload encoding: UTF-8, gzip, then Base64 on one line.
 */
class PayloadEncoder {
   static String encode(final String text) {
      final ByteArrayOutputStream bos = new ByteArrayOutputStream();
      try (GZIPOutputStream gzip = new GZIPOutputStream(bos)) {
         // Leaving the try closes the gzip stream, which writes its trailer before toByteArray
         // reads the bytes.
         gzip.write(text.getBytes("UTF-8"));
      } catch (IOException ex) {
         // An IOException gives "" in place of partial output.
         return "";
      }
      return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
   }
}
