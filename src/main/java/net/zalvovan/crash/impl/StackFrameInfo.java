/*
 * Copies a stack frame's method name, line number and class name, the latter passed through
 * CrashUtils.stripHiddenClassSuffix, into plain fields.
 */
package net.zalvovan.crash.impl;

class StackFrameInfo {
   String className;
   String methodName;
   int lineNumber;

   StackFrameInfo(final StackTraceElement el) {
      className = CrashUtils.stripHiddenClassSuffix(el.getClassName());
      methodName = el.getMethodName();
      lineNumber = el.getLineNumber();
   }
}
