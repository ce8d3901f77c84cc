package stubs;

import com.talvirio.guard.rpc.Envelope;
import com.talvirio.guard.rpc.ServerException;
import com.thoughtworks.xstream.XStream;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the guard server (guard-server.example:5222), which can't be had here. It speaks
 * the XMPP that Smack 3's client needs (stream, anonymous SASL, resource binding, session; no
 * TLS offered) and answers the program's RPC IQs, whose query holds the XStream XML of an
 * Envelope, with a query in the client namespace holding the result Envelope: uploadReport keeps
 * each report and answers its number; addActivity registers a phone number once, answering 100
 * the first time and the ServerException 101 after. Any other method is answered with the
 * ServerException 404. The tests start it with start(); alone, see the README.
 */
public class GuardServer {

	public static final int PORT = 5222;
	public static final int REGISTERED = 100;
	public static final int ALREADY_REGISTERED = 101;
	public static final int UNKNOWN_METHOD = 404;

	/** Each uploaded report as {number, body}. */
	public static final List<String[]> reports = new CopyOnWriteArrayList<>();
	/** The registered phone numbers. */
	public static final Set<String> activity = ConcurrentHashMap.newKeySet();

	private static final Pattern TAG = Pattern.compile("^<([\\w:.-]+)");
	private static final Pattern ID = Pattern.compile("\\sid=['\"]([^'\"]*)['\"]");
	private static final Pattern QUERY = Pattern.compile("(?s)<query[^>]*>(.*)</query>");
	private static final XStream xstream = new XStream();
	static {
		xstream.allowTypesByWildcard(new String[] { "com.talvirio.guard.**" });
	}

	private static ServerSocket server;
	private static final List<Socket> clients = new CopyOnWriteArrayList<>();
	private static int sessions;

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("GuardServer on 127.0.0.1:" + PORT);
		Thread.currentThread().join();
	}

	/** Starts the server once; later calls do nothing until stop(). */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = new ServerSocket(PORT, 10, InetAddress.getByName("127.0.0.1"));
		final ServerSocket listening = server;
		Thread accept = new Thread(() -> {
			while (!listening.isClosed()) {
				try {
					Socket client = listening.accept();
					clients.add(client);
					Thread session = new Thread(() -> serve(client), "GuardServer session");
					session.setDaemon(true);
					session.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "GuardServer");
		accept.setDaemon(true);
		accept.start();
	}

	/** Closes the port and every connection, as a server that goes away. */
	public static synchronized void stop() throws IOException {
		if (server != null) {
			server.close();
			server = null;
		}
		for (Socket client : clients) {
			client.close();
		}
		clients.clear();
	}

	private static void serve(Socket socket) {
		try (Socket s = socket) {
			Reader in = new InputStreamReader(s.getInputStream(), "UTF-8");
			Writer out = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
			String jid = "anonymous" + (++sessions) + "@guard-server.example/Smack";
			boolean authenticated = false;
			String stanza;
			while ((stanza = next(in)) != null) {
				Matcher tag = TAG.matcher(stanza);
				String name = tag.find() ? tag.group(1) : "";
				Matcher idMatch = ID.matcher(stanza);
				String id = idMatch.find() ? idMatch.group(1) : "";
				if (name.equals("stream:stream")) {
					out.write("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns='jabber:client'"
							+ " xmlns:stream='http://etherx.jabber.org/streams' from='guard-server.example'"
							+ " id='guard" + sessions + "' version='1.0'><stream:features>");
					out.write(authenticated
							? "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>"
							: "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>ANONYMOUS</mechanism></mechanisms>");
					out.write("</stream:features>");
				} else if (name.equals("auth")) {
					authenticated = stanza.contains("ANONYMOUS");
					out.write(authenticated ? "<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>"
							: "<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><invalid-mechanism/></failure>");
				} else if (name.equals("iq") && stanza.contains("urn:ietf:params:xml:ns:xmpp-bind")) {
					out.write("<iq type='result' id='" + id + "'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>"
							+ jid + "</jid></bind></iq>");
				} else if (name.equals("iq") && stanza.contains("jabber:iq:17fox:guard")) {
					Matcher query = QUERY.matcher(stanza);
					Envelope request = (Envelope) xstream.fromXML(query.find() ? query.group(1) : "");
					String answer = xstream.toXML(new Envelope(request.method, call(request)));
					out.write("<iq type='result' id='" + id + "' to='" + jid + "'><query xmlns='jabber:client'>"
							+ answer + "</query></iq>");
				} else if (name.equals("iq")) {
					// Session requests and every other iq get an empty result here, while an XMPP
					// server answers an iq it does not handle with an error.
					out.write("<iq type='result' id='" + id + "'/>");
				} else if (stanza.equals("</stream:stream>")) {
					out.write("</stream:stream>");
					out.flush();
					return;
				}
				out.flush();
			}
		} catch (IOException e) {
			// the client or stop() closed the connection
		} finally {
			clients.remove(socket);
		}
	}

	private static Object call(Envelope request) {
		Object[] p = request.parameters;
		switch (request.method) {
		case "uploadReport":
			reports.add(new String[] { (String) p[0], (String) p[1] });
			return reports.size();
		case "addActivity":
			return activity.add((String) p[0]) ? (Object) REGISTERED : error(ALREADY_REGISTERED);
		default:
			return error(UNKNOWN_METHOD);
		}
	}

	private static ServerException error(int code) {
		ServerException e = new ServerException(code);
		e.setStackTrace(new StackTraceElement[0]);
		return e;
	}

	/**
	 * The next top-level piece of the client's stream: the stream's own open or close tag, or a
	 * whole stanza; null at the end of the stream.
	 */
	private static String next(Reader in) throws IOException {
		StringBuilder buf = new StringBuilder();
		int depth = 0;
		int c;
		while ((c = in.read()) != -1) {
			if (c != '<') {
				if (depth > 0) {
					buf.append((char) c);
				}
				continue;
			}
			StringBuilder tag = new StringBuilder("<");
			char quote = 0;
			while ((c = in.read()) != -1) {
				tag.append((char) c);
				if (quote != 0) {
					quote = c == quote ? 0 : quote;
				} else if (c == '\'' || c == '"') {
					quote = (char) c;
				} else if (c == '>') {
					break;
				}
			}
			String t = tag.toString();
			if (t.startsWith("<?")) {
				continue;
			}
			if (t.startsWith("<stream:stream")) {
				return t;
			}
			if (t.startsWith("</stream:stream")) {
				return "</stream:stream>";
			}
			buf.append(t);
			if (t.startsWith("</")) {
				depth--;
			} else if (!t.endsWith("/>")) {
				depth++;
			}
			if (depth == 0) {
				return buf.toString();
			}
		}
		return null;
	}
}
