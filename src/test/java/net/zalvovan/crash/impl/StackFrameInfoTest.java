/*
 * Checks that StackFrameInfo copies the class, method and line from a StackTraceElement, both for
 * a lambda frame and for a frame that has no file or line.
 */
package net.zalvovan.crash.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A frame keeps its class (hidden-class suffix dropped), method and line. */
public class StackFrameInfoTest {
   @Test
   public void keepsClassMethodAndLine() {
      // Everything from the slash onward is expected to be cut, which leaves a.B$$Lambda$14.
      final StackFrameInfo lambda = new StackFrameInfo(new StackTraceElement("a.B$$Lambda$14/0x0000000800c0b000", "run", "B.java", 12));
      assertEquals("a.B$$Lambda$14", lambda.className);
      assertEquals("run", lambda.methodName);
      assertEquals(12, lambda.lineNumber);
      final StackFrameInfo noLine = new StackFrameInfo(new StackTraceElement("a.B", "m", null, -2));
      assertEquals("a.B", noLine.className);
      assertTrue(noLine.lineNumber < 0);
   }
}
