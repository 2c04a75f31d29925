/*
 * Gives fixed numeric codes to network and TLS exception classes, keyed by their canonical class
 * names, so a failed network event can carry a number in place of an HTTP status. The static
 * initialiser fills a private HashMap and publishes it read-only once.
 */
package net.zalvovan.crash.impl;

import java.net.BindException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

/**
 * Codes that stand for a network event's status when it ended in an exception. Keyed by the
 * exception class's canonical name; from 1001 on, so no HTTP status (nor 1, "unmapped") is one.
 */
class NetworkErrorCodes {
   /**
    * Read-only after class initialisation; a put on it throws UnsupportedOperationException.
    */
   static final Map<String, Integer> EXCEPTION_CODES;

   static {
      // Built locally and wrapped only when complete, so no reader sees a partly filled map.
      final Map<String, Integer> codes = new HashMap<String, Integer>();
      codes.put(UnknownHostException.class.getCanonicalName(), 1001);
      codes.put(ConnectException.class.getCanonicalName(), 1002);
      codes.put(SocketTimeoutException.class.getCanonicalName(), 1003);
      codes.put(NoRouteToHostException.class.getCanonicalName(), 1004);
      codes.put(PortUnreachableException.class.getCanonicalName(), 1005);
      codes.put(BindException.class.getCanonicalName(), 1006);
      codes.put(ProtocolException.class.getCanonicalName(), 1007);
      codes.put(SocketException.class.getCanonicalName(), 1008);
      codes.put(MalformedURLException.class.getCanonicalName(), 1009);
      // Keys are exact class names, so a listed subclass keeps its own code apart from its
      // parent's: SSLHandshakeException gives 1010 while SSLException gives 1014, and
      // SocketException's 1008 differs from ConnectException's 1002.
      codes.put(SSLHandshakeException.class.getCanonicalName(), 1010);
      codes.put(SSLPeerUnverifiedException.class.getCanonicalName(), 1011);
      codes.put(SSLProtocolException.class.getCanonicalName(), 1012);
      codes.put(SSLKeyException.class.getCanonicalName(), 1013);
      codes.put(SSLException.class.getCanonicalName(), 1014);
      EXCEPTION_CODES = Collections.unmodifiableMap(codes);
   }
}
