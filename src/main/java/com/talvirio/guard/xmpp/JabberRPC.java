/*
 * Wraps an RPC Envelope as a Smack IQ packet whose child element is a query in a fixed namespace
 * that holds the Envelope's XStream XML. Outgoing packets are built from an Envelope, and incoming
 * ones from the raw XML that JabberRPCProvider collects. toEnvelope turns that XML back into an
 * Envelope with the shared XStream instance. The sid is static, so setting it through any packet
 * changes the query element of every packet serialized afterward.
 */
package com.talvirio.guard.xmpp;

import com.thoughtworks.xstream.XStream;
import com.talvirio.guard.rpc.Envelope;

import org.jivesoftware.smack.packet.IQ;

/*
 * Example:
 *
 * <iq from='caller@example.com/laptop'
 *      to='callee@example.com/softphone'
 *      id='call2'
 *      type='set'>
 *   <query xmlns='jabber:iq:17fox:guard'>
 *     ...
 *   </query>
 * </iq>
 */

public class JabberRPC extends IQ {
  public static final String NAME      = "query";

  public static final String NAMESPACE = "jabber:iq:17fox:guard";

  /**
   * An empty value means no sid attribute is written.
   */
  public static String sid = "";

  private final String xml;

  public JabberRPC(final String xml) {
    this.xml = xml;
  }

  public JabberRPC(final Envelope envelope) {
    String xml = null;

    if (envelope != null) {
      xml = xs.toXML(envelope);
    }

    // Strips a leading XML declaration, such as <?xml version="1.0"?>, so the payload can be
    // nested inside the query element.
    if ((xml != null) && xml.startsWith("<?")) {
      this.xml = xml.substring(xml.indexOf("?>") + 2);
    }
    else {
      this.xml = xml;
    }
  }

  public JabberRPC(final Envelope envelope, final String ssid) {
    String xml = null;

    if (envelope != null) {
      xml = xs.toXML(envelope);
    }

    if ((xml != null) && xml.startsWith("<?")) {
      this.xml = xml.substring(xml.indexOf("?>") + 2);
    }
    else {
      this.xml = xml;
    }

    sid = ssid;

  }

  public Envelope toEnvelope() {
    Envelope env = null;

    if (xml != null) {
      // Deserializes with the shared XStream, whose allowed types the static block below sets to
      // the com.talvirio.guard package tree.
      env = (Envelope) xs.fromXML(xml);
    }

    return env;
  }

  private boolean sidCheck(final String sid) {
    return !sid.equals("");
  }

  @Override
  public String getChildElementXML() {
    if (sidCheck(sid)) {
      // With sid "abc" this yields <query xmlns='...' sid='abc'>payload</query>; both the sid and
      // the payload are inserted as they are, without escaping.
      return "<" + NAME + " xmlns='" + NAMESPACE + "' " + "sid='" + sid + "'" + ">" + xml + "</" + NAME +
             ">";
    }
    else {
      return "<" + NAME + " xmlns='" + NAMESPACE + "'>" + xml + "</" + NAME + ">";
    }
  }

  public String getSid() {
    return sid;
  }

  public void setSid(final String ssid) {
    sid = ssid;
  }

  public static XStream xs = new XStream();
  static {
    // Permits the app's own package tree, which covers Envelope and the beans passed as parameters
    // and results.
    xs.allowTypesByWildcard(new String[] { "com.talvirio.guard.**" });
  }
}
