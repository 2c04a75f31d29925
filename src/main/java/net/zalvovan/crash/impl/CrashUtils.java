package net.zalvovan.crash.impl;

/**
 * Helpers for crash records.
 */
class CrashUtils {
   /**
    * Drops a JVM hidden-class suffix, from "/" on: "a.B$$Lambda$14/0x0000000800c0b000" gives
    * "a.B$$Lambda$14", so one lambda's frames read alike from run to run.
    */
   static String stripHiddenClassSuffix(final String className) {
      final int slash = className.indexOf('/');
      return slash < 0 ? className : className.substring(0, slash);
   }
}
