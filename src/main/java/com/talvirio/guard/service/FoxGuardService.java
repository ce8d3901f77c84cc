/*
 * Exposes the guard server's remote operations as typed Java methods over one shared XMPP
 * transport. getFoxGuardService must be called first: it connects, logs in anonymously and returns
 * a singleton, which is rebuilt whenever the transport reports it is disconnected. Each operation
 * packs its arguments into an Object array, passes them to transport.call under the operation
 * name, and casts the returned object. call returns null on timeout or on a reply it cannot read,
 * and it turns a server error into an Integer error code.
 */
package com.talvirio.guard.service;

import com.talvirio.guard.bean.v1_5.AppsUpdateInfo;
import com.talvirio.guard.xmpp.XMPPTransportSE;

import java.util.List;

public class FoxGuardService {
  public static final String VER            = "v1_5";
  public static final String SERVER_ADDRESS = "guard-server.example";

  private static volatile FoxGuardService foxGuardService;

  /**
   * This field is static and is overwritten by every constructor run, so it always holds the
   * newest connection.
   */
  private static XMPPTransportSE          transport;

  /**
   * No way to instantiate me from outside.
   *
   * @throws Exception
   */
  private FoxGuardService() throws Exception {
    try {
      transport = new XMPPTransportSE();
    }
    catch (final Exception e) {
      throw new Exception(e);
    }
  }

  /**
   * Returns the singleton instance, creating a new one (and a new
   * connection) when none exists or the transport is disconnected.
   *
   * @throws Exception when the connection to the server fails
   */
  public static FoxGuardService getFoxGuardService() throws Exception {
    // When the instance is null the test short-circuits, so transport is only checked once an
    // instance exists. The test is repeated inside the lock so that two racing threads build only
    // one new connection.
    if ((foxGuardService == null) || !transport.isConnected()) {
      synchronized (FoxGuardService.class) {
        if ((foxGuardService == null) || !transport.isConnected()) {
          foxGuardService = new FoxGuardService();
        }
      }
    }

    return foxGuardService;
  }

  public List<String> getFilterKeyWords() {
    @SuppressWarnings("unchecked")
    final List<String> words = (List<String>) transport.call("getFilterKeyWords", null);
    return words;
  }

  public String getFlowCalibrationCheckCode(final String city, final String supplierType) {
    final Object[] args = { city, supplierType };
    return (String) transport.call("getFlowCalibrationCheckCode", args);
  }

  public Integer addUserFilterKeyWord(final String filter) {
    final Object[] args = { filter };
    return (Integer) transport.call("addUserFilterKeyWord", args);
  }

  public List<String> getWhiteList() {
    @SuppressWarnings("unchecked")
    final List<String> numbers = (List<String>) transport.call("getWhiteList", null);
    return numbers;
  }

  public Integer getVersionCode(final int appId) {
    final Object[] args = { appId };
    return (Integer) transport.call("getVersionCode", args);
  }

  public Integer addActivity(final String tel) {
    final Object[] args = { tel };
    return (Integer) transport.call("addActivity", args);
  }

  public int uploadReport(final String number, final String body) {
    final Object[] args = { number, body };
    // The result is unboxed to int, so a null from call (for example on timeout) raises
    // NullPointerException here, unlike the methods that return Integer.
    return (Integer) transport.call("uploadReport", args);
  }

  public List<AppsUpdateInfo> checkUpdate(final List<AppsUpdateInfo> appsUpdateInfo) {
    @SuppressWarnings("unchecked")
    final Object[] args = { appsUpdateInfo, VER };
    return (List<AppsUpdateInfo>) transport.call("checkUpdate", args);
  }
}
