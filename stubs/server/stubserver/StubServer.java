// Stand-in for the app's back end: starts and stops the stub server (Jetty with the REST router and CometD at /cometd).
package stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.cometd.bayeux.server.BayeuxServer;
import org.cometd.bayeux.server.LocalSession;
import org.cometd.bayeux.server.ServerChannel;
import org.cometd.bayeux.server.ServerMessage;
import org.cometd.bayeux.server.ServerSession;
import org.cometd.server.CometdServlet;
import org.cometd.server.DefaultSecurityPolicy;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * One Jetty server on one port: the REST paths and web pages through {@link Router}, and Bayeux
 * at /cometd (websocket and long-polling). A CometD handshake must carry
 * {@code data: {staffId, token}} with a live token for that staff id; new secure texts and
 * voicemails are then delivered to that user's sessions on /secure-text/text and
 * /secure-text/voicemail.
 *
 * <pre>
 * StubServer server = StubServer.start(0);   // 0 = any free port
 * String base = server.url();                 // http://127.0.0.1:PORT
 * server.state().leaveVoicemail("1001", "1002", 10);
 * server.stop();
 * </pre>
 */
public class StubServer {

	/** Seed file used when none is given: system property stubserver.seed, else stubs/server/seed.json, else the class path. */
	public static final String DEFAULT_SEED = "stubs/server/seed.json";

	private final Server jetty;
	private final State state;
	private final SelectChannelConnector connector;
	private final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor(r -> {
		java.lang.Thread t = new java.lang.Thread(r, "stubserver-scheduler");
		t.setDaemon(true);
		return t;
	});
	private BayeuxServer bayeux;
	private LocalSession sender;

	private StubServer(State state, int port) {
		this.state = state;
		jetty = new Server();
		connector = new SelectChannelConnector();
		connector.setPort(port);
		jetty.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
		context.setContextPath("/");
		ServletHolder cometd = new ServletHolder(new CometdServlet());
		cometd.setInitParameter("transports", "org.cometd.websocket.server.WebSocketTransport");
		cometd.setInitParameter("timeout", "20000");
		cometd.setInitOrder(1);
		context.addServlet(cometd, "/cometd/*");
		context.addServlet(new ServletHolder(new Router(state)), "/*");
		jetty.setHandler(context);
	}

	/** Starts a server seeded from the default seed file; port 0 picks a free port. */
	public static StubServer start(int port) throws Exception {
		return start(port, openSeed());
	}

	/** Starts a server seeded from the given JSON. */
	public static StubServer start(int port, InputStream seed) throws Exception {
		State state;
		try (InputStream in = seed) {
			state = new State(in);
		}
		StubServer s = new StubServer(state, port);
		s.jetty.start();
		s.bayeux = (BayeuxServer) ((ServletContextHandler) s.jetty.getHandler()).getServletContext().getAttribute(BayeuxServer.ATTRIBUTE);
		s.bayeux.setSecurityPolicy(s.new Policy());
		s.sender = s.bayeux.newLocalSession("stubserver");
		s.sender.handshake();
		state.setPusher(s::push);
		s.ticker.scheduleWithFixedDelay(state::releaseDue, 2, 2, TimeUnit.SECONDS);
		return s;
	}

	static InputStream openSeed() throws IOException {
		String prop = System.getProperty("stubserver.seed");
		if (prop != null) return new FileInputStream(prop);
		File f = new File(DEFAULT_SEED);
		if (f.isFile()) return new FileInputStream(f);
		InputStream in = StubServer.class.getResourceAsStream("/seed.json");
		if (in == null) throw new IOException("No seed: set -Dstubserver.seed, run from the project root or put seed.json on the class path");
		return in;
	}

	public int port() {
		return connector.getLocalPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public State state() {
		return state;
	}

	public void stop() throws Exception {
		ticker.shutdownNow();
		jetty.stop();
		jetty.join();
	}

	/** Delivers data on channel to every CometD session that handshook as staffId. */
	boolean push(String staffId, String channel, Map<String, Object> data) {
		boolean any = false;
		for (ServerSession session : bayeux.getSessions())
			if (!session.isLocalSession() && staffId.equals(session.getAttribute("staffId"))) {
				session.deliver(sender.getServerSession(), channel, data, null);
				any = true;
			}
		return any;
	}

	/** Handshakes need a live token for the staff id they name; clients may not publish on the app's channels. */
	class Policy extends DefaultSecurityPolicy {
		@Override
		public boolean canHandshake(BayeuxServer server, ServerSession session, ServerMessage message) {
			if (session.isLocalSession()) return true;
			Object d = message.get(ServerMessage.DATA_FIELD);
			Map<String, Object> data = d instanceof Map ? State.mapOf(d) : null;
			if (data == null) return false;
			State.User u;
			try {
				u = state.userForToken(String.valueOf(data.get("token")));
			} catch (State.Fail wiped) {
				return false;
			}
			if (u == null || !u.staffId.equals(String.valueOf(data.get("staffId")))) return false;
			session.setAttribute("staffId", u.staffId);
			return true;
		}

		@Override
		public boolean canPublish(BayeuxServer server, ServerSession session, ServerChannel channel, ServerMessage message) {
			return session != null && (session.isLocalSession() || !channel.getId().startsWith("/secure-text/"))
					&& super.canPublish(server, session, channel, message);
		}
	}

	/** Runs the server until killed: {@code java stubserver.StubServer [port] [seed.json]}. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		StubServer s = args.length > 1 ? start(port, new FileInputStream(args[1])) : start(port);
		System.out.println("Stub server listening at " + s.url() + " (CometD at " + s.url() + "/cometd)");
		s.jetty.join();
	}
}
