/*
 * Rebuilds the raw XML payload of an incoming query IQ from Smack's pull parser, one event at a
 * time, and returns it wrapped in a JabberRPC for later conversion to an Envelope. Parsing starts
 * inside the outer query element and ends at the end tag that closes it.
 */
package com.talvirio.guard.xmpp;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

public class JabberRPCProvider implements IQProvider {
  @Override
  public IQ parseIQ(final XmlPullParser parser) throws Exception {
    // Set up a buffer to hold the XML payload.
    final StringBuffer buf = new StringBuffer();

    // Counts nested elements that are also named query, so only the end tag of the outer query
    // stops the loop. For example, an inner <query> raises the count to 1, its end tag lowers it
    // to 0, and the next </query> returns.
    int sameRootNameCount = 0;

    while (true) {
      int eventType = parser.next();

      if (eventType == XmlPullParser.START_TAG) {
        if (JabberRPC.NAME.equals(parser.getName())) {
          sameRootNameCount++;
        }

        final boolean empty = parser.isEmptyElementTag();
        final String tag = parser.getName();

        // A start tag with an empty or "null" name is not written, but the loop still copies its
        // children and text.
        if ((tag !=null) && (tag.length() > 0) && !tag.equals("null")) {
          buf.append("<" + tag);
          for (int j = 0; j < parser.getAttributeCount(); j++) {
            // Attribute values are copied as the parser reports them, without re-escaping.
            buf.append(" " + parser.getAttributeName(j) + "=\"" +
                       parser.getAttributeValue(j) + "\"");
          }
          buf.append(empty ? "/>" : ">");
        }

        // A self-closed element is written whole above, so its end tag is skipped.
        if (empty) {
          parser.next();
        }
      }
      else if (eventType == XmlPullParser.END_TAG) {
        if (JabberRPC.NAME.equals(parser.getName())) {
          if (sameRootNameCount <= 0) {
            return new JabberRPC(buf.toString().trim());
          }

          sameRootNameCount--;
        }

        buf.append("</" + parser.getName() + ">");
      }
      else if (eventType == XmlPullParser.TEXT) {
        // Text is re-escaped because the parser returns it unescaped, and the rebuilt string must
        // stay well-formed XML for XStream.
        buf.append(StringUtils.escapeForXML(parser.getText()));
      }
    }
  }
}
