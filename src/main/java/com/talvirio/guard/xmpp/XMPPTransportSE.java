/*
 * Opens an anonymous XMPP client connection to the guard server and performs blocking
 * request/reply calls over it. The constructor registers JabberRPCProvider so that query IQs are
 * parsed into JabberRPC packets, picks a trust store based on the Android version, then connects
 * and logs in. call sends one JabberRPC per request and waits for the packet that carries the same
 * id.
 */
package com.talvirio.guard.xmpp;

import android.os.Build;

import com.thoughtworks.xstream.XStream;
import com.talvirio.guard.rpc.Envelope;
import com.talvirio.guard.rpc.ServerException;
import com.talvirio.guard.service.FoxGuardService;

import java.io.File;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.ProviderManager;

public class XMPPTransportSE {
  /**
   * How long call waits for a reply, in milliseconds, before it gives up and returns null.
   */
  private static long              SERVER_CALL_TIMEOUT = 20000;
  private static final int         SERVER_PORT         = 5222;

  public static XStream            xs                  = new XStream();

  private ConnectionConfiguration  config;
  private Connection               conn;

  /**
   * Throws XMPPException if connecting or the anonymous login fails. When the login fails, the
   * connection is closed before the exception is rethrown.
   */
  public XMPPTransportSE() throws XMPPException {
    // Register the RPC provider, then create the configuration for this new connection
    ProviderManager.getInstance()
                   .addIQProvider(JabberRPC.NAME,
                                  "jabber:client",
                                  new JabberRPCProvider());

    config = new ConnectionConfiguration(FoxGuardService.SERVER_ADDRESS,
                                         SERVER_PORT);

    // On API 15 and later, the system AndroidCAStore is used with no path or password. Older
    // versions use a BKS file named by javax.net.ssl.trustStore or, if that property is unset,
    // java.home/etc/security/cacerts.bks.
    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
      config.setTruststoreType("AndroidCAStore");
      config.setTruststorePassword(null);
      config.setTruststorePath(null);
    }else {
      config.setTruststoreType("BKS");
      String path = System.getProperty("javax.net.ssl.trustStore");
      if (path == null)
          path = System.getProperty("java.home") + File.separator + "etc" + File.separator
              + "security" + File.separator + "cacerts.bks";
          config.setTruststorePath(path);
    }

    conn = new XMPPConnection(config);
    conn.connect();
    System.out.println("XMPPTransportSE "+conn.getConnectionID());
    try {
      conn.loginAnonymously();
    } catch (XMPPException e) {
      conn.disconnect();
      throw e;
    }
  }

  public Object call(final String operation, final Object[] parameters) {
    Object object = null;

    final Envelope request = new Envelope(operation, parameters);
    final JabberRPC iqRequest = new JabberRPC(request);
    // Filtering on the request's packet id picks out only the reply to this call from all incoming
    // packets.
    final PacketFilter filter = new PacketIDFilter(iqRequest.getPacketID());
    // The collector is registered before sending, so a fast reply cannot arrive before anything is
    // listening.
    final PacketCollector collector = conn.createPacketCollector(filter);
    conn.sendPacket(iqRequest);

    final Packet iqResponse = collector.nextResult(SERVER_CALL_TIMEOUT);
    // Cancelling detaches the collector from the connection after each call, whether a reply
    // arrived or not.
    collector.cancel();

    // Any result other than a JabberRPC, including null on timeout, leaves the return value null.
    if (iqResponse instanceof JabberRPC) {
      Envelope response = ((JabberRPC) iqResponse).toEnvelope();

      if (response != null) {
        // A ServerException result is replaced by its error code as an Integer. For example, an
        // exception with code 3 comes back as Integer 3.
        object = (response.result instanceof ServerException) ?
          Integer.valueOf(((ServerException) response.result).getErrCode()) :
          response.result;
      }
    }
    return object;
  }

  public boolean isConnected() {
    return conn.isConnected();
  }

  public String getJid() {
    return conn.getUser();
  }
}
