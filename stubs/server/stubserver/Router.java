// Stand-in for the app's back end: the stub server's one servlet, routing each method + path to the state and writing its answer.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import stubserver.State.Fail;
import stubserver.State.User;

/**
 * Every REST path the app calls plus the web pages its WebViews open. Paths under /security, the
 * web pages, pictures and the support status are open; every other path needs a live
 * x-prana-token (403 otherwise, which the app answers with its PIN screen).
 */
public class Router extends HttpServlet {

	interface Handler {
		Object handle(Req r) throws Exception;
	}

	static final class Route {
		final String method;
		final Pattern path;
		final boolean auth;
		final Handler handler;

		Route(String method, String path, boolean auth, Handler handler) {
			this.method = method;
			this.path = Pattern.compile(path);
			this.auth = auth;
			this.handler = handler;
		}
	}

	/** A non-JSON answer (or JSON with another status code). */
	static final class Out {
		final int code;
		final String type;
		final byte[] bytes;

		Out(int code, String type, byte[] bytes) {
			this.code = code;
			this.type = type;
			this.bytes = bytes;
		}
	}

	/** One request: its path groups, caller, query and body (UTF-16BE from writeChars, or UTF-8). */
	static final class Req {
		HttpServletRequest http;
		Matcher match;
		User user;
		byte[] raw;

		String g(int i) {
			return match.group(i);
		}

		String q(String name) {
			return http.getParameter(name);
		}

		int qInt(String name, int dflt) {
			try {
				return Integer.parseInt(q(name));
			} catch (RuntimeException e) {
				return dflt;
			}
		}

		String text() {
			byte[] b = raw;
			if (b.length >= 2 && b[0] == (byte) 0xFE && b[1] == (byte) 0xFF) return new String(b, 2, b.length - 2, StandardCharsets.UTF_16BE);
			if (b.length >= 2 && b[0] == 0 && b[1] != 0) return new String(b, StandardCharsets.UTF_16BE);
			return new String(b, StandardCharsets.UTF_8);
		}

		Object json() throws IOException {
			String t = text().trim();
			return t.isEmpty() ? new LinkedHashMap<String, Object>() : State.OM.readValue(t, Object.class);
		}

		Map<String, Object> body() throws IOException {
			Object o = json();
			if (!(o instanceof Map)) throw new Fail(400, "A JSON object body is expected");
			return State.mapOf(o);
		}

		List<String> uniqueIds() throws IOException {
			List<String> r = new ArrayList<>();
			Object ids = State.mapOf(json()).get("uniqueIds");
			if (ids instanceof List) for (Object o : (List<?>) ids) r.add(String.valueOf(o));
			return r;
		}

		String base() {
			return http.getScheme() + "://" + http.getServerName() + ":" + http.getServerPort();
		}
	}

	private final State state;
	private final List<Route> routes = new ArrayList<>();

	public Router(State state) {
		this.state = state;
		final String ID = "([^/]+)";
		// ---- sign-in, PIN and security questions (no token)
		open("GET", "/security/authenticate", r -> state.authenticate(r.q("username"), r.q("pin")));
		open("GET", "/security/pin/reset/" + ID + "\\.json", r -> state.resetQuestion(r.g(1)));
		open("POST", "/security/pin/validatereset\\.json", r -> state.validateReset(r.body()));
		on("POST", "/(?:v3/)?user/pin/change\\.json", r -> state.changePin(r.user, r.body()));
		on("PUT", "/user/" + ID + "/questions\\.json", r -> state.setSecurityQuestion(r.user, r.g(1), r.json()));
		// ---- directory and contacts
		on("GET", "/health/check\\.json", r -> state.health());
		on("GET", "/v3/directory/contexts\\.json", r -> state.contexts(r.user));
		on("GET", "/v3/directory/contexts/members", r -> state.members(r.user, r.q("sdt"), r.q("gid"), r.qInt("firstResult", 0), r.qInt("maxResults", 500)));
		on("GET", "/v3/directory/associatedGroups/" + ID + "\\.json", r -> state.associatedGroups(r.user, r.g(1)));
		on("GET", "/v3/directory/" + ID + "/detail\\.json", r -> state.detail(r.user, r.g(1)));
		on("GET", "/v3/directory/" + ID + "\\.json", r -> state.directoryResult(r.user, r.g(1)));
		on("GET", "/v3/organization/group/" + ID + "\\.json", r -> state.organizationGroup(r.user, r.g(1)));
		on("GET", "/search/staff/simple", r -> state.search(r.user, r.q("q"), r.q("orgId"), r.qInt("firstResult", 0), r.qInt("maxResults", 100)));
		on("GET", "/search/advance/(physician|hospital|pharmacy)\\.json", r -> state.advanceSearch(r.user, r.g(1), r.q("q")));
		on("GET", "/v3/contacts\\.json", r -> state.favorites(r.user));
		on("PUT", "/v3/contact/group/" + ID + "\\.json", r -> state.addFavorite(r.user, r.g(1), true));
		on("DELETE", "/v3/contact/group/" + ID + "\\.json", r -> state.removeFavorite(r.user, r.g(1), true));
		on("PUT", "/v3/contact/" + ID + "\\.json", r -> state.addFavorite(r.user, r.g(1), state.groupOnly(r.g(1))));
		on("DELETE", "/v3/contact/" + ID + "\\.json", r -> state.removeFavorite(r.user, r.g(1), state.groupOnly(r.g(1))));
		on("GET", "/physician/" + ID + "/location\\.json", r -> state.location(r.user, r.g(1)));
		// ---- secure texts
		on("GET", "/secure-texts\\.json", r -> state.texts(r.user, r.q("sdt"), r.qInt("firstResult", 0), r.qInt("maxResults", 50)));
		on("POST", "/secure-text\\.json", r -> state.send(r.user, r.body()));
		on("GET", "/secure-text\\.json", r -> state.singleText(r.user, r.q("uid"), r.q("type")));
		on("GET", "/secure-text", r -> state.textByOwnerId(r.user, r.q("id")));
		on("GET|POST", "/st/delivered/uid\\.json", r -> state.receipts(r.user, r.uniqueIds(), false));
		on("POST", "/st/read/uid\\.json", r -> state.receipts(r.user, r.uniqueIds(), true));
		on("POST", "/st/delete/uid\\.json", r -> state.deleteTexts(r.user, r.uniqueIds()));
		on("POST", "/st/thread/subject\\.json", r -> state.changeThread(r.user, r.body()));
		on("DELETE", "/secure-text/thread/" + ID + "/deletebyid\\.json", r -> state.deleteThread(r.user, r.g(1)));
		on("POST", "/file/attachment\\.json", this::upload);
		on("DELETE", "/file/attachment\\.json", r -> state.deleteAttachment(r.user, r.q("file")));
		on("GET", "/file/attachment/" + ID, r -> {
			State.Attachment a = state.attachment(r.user, r.g(1));
			return new Out(200, a.contentType, a.data);
		});
		// ---- voicemail and calls
		on("GET", "/v3/messagelist/" + ID, r -> state.messageList(r.user, r.g(1)));
		on("GET", "/message/" + ID + "\\.json", r -> state.voicemail(r.user, r.g(1)));
		on("PUT", "/message/" + ID + "\\.json", r -> state.markVoicemailRead(r.user, r.g(1)));
		on("DELETE", "/user/" + ID + "/message/" + ID + "\\.json", r -> state.deleteVoicemail(r.user, r.g(1), r.g(2)));
		on("GET", "/user/" + ID + "/message/" + ID + "\\.mp3", r -> new Out(200, "audio/mpeg", state.voicemailAudio(r.user, r.g(1), r.g(2))));
		on("GET", "/user/" + ID + "/voice/token\\.json", r -> state.voiceToken(r.user, r.g(1)));
		on("GET", "/user/voice/initiate/(external|external-OP|external-linked)/" + ID + "\\.json", r -> state.callNumber(r.user, r.g(1), r.g(2)));
		// ---- status, call routing, preferences, profile, device
		on("PUT", "/v3/user/status\\.json", r -> state.updateStatus(r.user, r.body()));
		on("GET", "/v3/user/status/rules\\.json", r -> state.routingRules(r.user));
		on("GET", "/user/" + ID + "/numbers/forwarding\\.json", r -> state.numbers(r.user, r.g(1)));
		on("POST", "/user/" + ID + "/numbers/forwarding\\.json", r -> state.addNumber(r.user, r.g(1), r.body()));
		on("POST", "/user/" + ID + "/numbers/forwarding/default\\.json", r -> state.setDefaultNumber(r.user, r.g(1), r.q("statusTypeID"), r.q("forwardingNumberID")));
		on("DELETE", "/user/" + ID + "/numbers/forwarding/" + ID + "\\.json", r -> state.deleteNumber(r.user, r.g(1), r.g(2)));
		on("GET", "/user/" + ID + "/preference(?:\\.json)?", r -> state.preferences(r.user, r.g(1)));
		on("PUT", "/user/" + ID + "/preference(?:\\.json)?", r -> state.putPreferences(r.user, r.g(1), r.body()));
		on("POST", "/user/deviceToken\\.json", r -> state.addDeviceToken(r.user, r.body()));
		on("DELETE", "/user/deviceToken\\.json", r -> state.removeDeviceTokens(r.user));
		on("PUT", "/user/" + ID + "\\.json", r -> state.updateProfile(r.user, r.g(1), r.body()));
		// ---- lookups and places
		on("GET", "/lookup/specialties\\.json", r -> state.specialties(null));
		on("GET", "/lookup/specialties/(\\d+)\\.json", r -> state.specialties(Integer.valueOf(r.g(1))));
		on("GET", "/lookup/languages\\.json", r -> state.languages());
		on("GET", "/hospital/" + ID + "\\.json", r -> state.hospital(r.g(1)));
		on("GET", "/pharmacy/" + ID + "\\.json", r -> state.pharmacy(r.g(1)));
		// ---- web pages, pictures and the support status (no token)
		// The help pages of the app's version 1.0.0 (the manifest's versionName, of which StringUtils.getVersionName
		// keeps five characters) and the fixed 2.0 ones. StringUtils.getEULAUrl: /vst/{version}/android/eula/index.html,
		// else /vst/2.0/eula/android.html; tutorials /vst/{version}/android/overlay/*.png; OverlayController /vst/2.0/overlay/android/*.png
		final String HELP = "/vst/(1\\.0\\.0|2\\.0)/";
		open("GET", HELP + "(?:android/eula/index|eula/android)\\.html", r -> page("End-User License Agreement", eula(r.g(1))));
		open("GET", HELP + "android/mobile/vst_android_mobile/index\\.html", r -> page("User guide", guide(r.g(1))));
		open("GET", HELP + "(?:android/overlay|overlay/android)/[^/]+\\.png", r -> new Out(200, "image/png", State.Media.png(r.http.getPathInfo().hashCode(), 320)));
		open("GET", "/images/(staff|group)/" + ID + "\\.png", r -> new Out(200, "image/png", state.photo(r.g(1).equals("group"), r.g(2))));
		open("GET", "(?:/(?:dev|test|stage|load))?/status\\.json", r -> state.supportStatus(r.base() + "/support"));
		open("GET", "/support", r -> page("Service status", supportPage()));
		open("GET|POST", "/a/pin/reset", this::resetPage);
		open("GET", "/a/signin", r -> page("Sign in", "<p>Your PIN has been changed. Open the app and sign in with your new PIN.</p>"));
		open("GET|POST", "/signup", this::signupPage);
		open("GET|POST", "/feedback", this::feedbackPage);
	}

	private void on(String method, String path, Handler h) {
		routes.add(new Route(method, path, true, h));
	}

	private void open(String method, String path, Handler h) {
		routes.add(new Route(method, path, false, h));
	}

	@Override
	protected void service(HttpServletRequest q, HttpServletResponse s) throws IOException {
		String path = q.getPathInfo() == null ? q.getServletPath() : q.getPathInfo();
		Req r = new Req();
		r.http = q;
		Route found = null;
		boolean pathKnown = false;
		for (Route route : routes) {
			Matcher m = route.path.matcher(path);
			if (!m.matches()) continue;
			pathKnown = true;
			if (q.getMethod().matches(route.method)) {
				found = route;
				r.match = m;
				break;
			}
		}
		Object out;
		try {
			if (found == null) throw new Fail(pathKnown ? 405 : 404, (pathKnown ? "Method not allowed: " : "No such path: ") + q.getMethod() + " " + path);
			String ct = q.getContentType() == null ? "" : q.getContentType();
			r.raw = ct.startsWith("application/x-www-form-urlencoded") ? new byte[0] : readAll(q.getInputStream());
			if (found.auth) {
				if (state.down) throw new Fail(503, "The service is down for maintenance");
				r.user = state.userForToken(q.getHeader("x-prana-token"));
				if (r.user == null) throw new Fail(403, "Sign in again: the token is missing, unknown or expired");
			}
			out = found.handler.handle(r);
		} catch (Fail f) {
			out = new Out(f.code, "application/json", State.OM.writeValueAsBytes(State.exception(f.getMessage())));
		} catch (Exception e) {
			out = new Out(e instanceof IOException || e instanceof IllegalArgumentException ? 400 : 500, "application/json",
					State.OM.writeValueAsBytes(State.exception(String.valueOf(e))));
		}
		if (!(out instanceof Out)) out = new Out(200, "application/json", State.OM.writeValueAsBytes(out));
		Out o = (Out) out;
		s.setStatus(o.code);
		s.setContentType(o.type.startsWith("text/") || o.type.endsWith("json") ? o.type + "; charset=UTF-8" : o.type);
		s.setContentLength(o.bytes.length);
		s.getOutputStream().write(o.bytes);
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
		return b.toByteArray();
	}

	/** POST /file/attachment.json: multipart form with a "file" part, or the raw bytes with ?filename=. */
	private Object upload(Req r) {
		String ct = r.http.getContentType() == null ? "" : r.http.getContentType();
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
		if (!ct.startsWith("multipart/") || !b.find()) return state.upload(r.user, r.q("filename"), ct, r.raw);
		byte[] sep = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		String name = null, type = null;
		byte[] data = null;
		for (int at = indexOf(r.raw, sep, 0); at >= 0; ) {
			int next = indexOf(r.raw, sep, at + sep.length);
			if (next < 0) break;
			int headEnd = indexOf(r.raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at);
			if (headEnd > 0 && headEnd < next) {
				String head = new String(r.raw, at, headEnd - at, StandardCharsets.UTF_8);
				Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
				if (fn.find() && (data == null || head.contains("name=\"file\""))) {
					name = fn.group(1);
					Matcher t = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
					type = t.find() ? t.group(1).trim() : null;
					int start = headEnd + 4, end = next - 2; // the part ends with CRLF before the boundary
					data = java.util.Arrays.copyOfRange(r.raw, start, Math.max(start, end));
				}
			}
			at = next;
		}
		if (data == null) throw new Fail(400, "No file part in the upload");
		return state.upload(r.user, name, type, data);
	}

	static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
			return i;
		}
		return -1;
	}

	// ------------------------------------------------------------------ web pages

	static String esc(Object o) {
		return String.valueOf(o == null ? "" : o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static Out page(String title, String body) {
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
				+ "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:16px;line-height:1.4}label{display:block;margin-top:10px}"
				+ "input,select,textarea{width:100%;padding:8px;box-sizing:border-box}button{margin-top:14px;padding:10px 18px}.err{color:#b00}</style>"
				+ "</head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
		return new Out(200, "text/html", html.getBytes(StandardCharsets.UTF_8));
	}

	static String eula(String version) {
		return "<p>Version " + esc(version) + "</p>"
				+ "<p>This agreement covers your use of the clinical messaging app on this device. By holding Accept you agree to it.</p>"
				+ "<ol><li>Use the app only for work on behalf of your organisation.</li>"
				+ "<li>Keep your PIN secret. The app locks after inactivity and after five wrong PINs.</li>"
				+ "<li>Messages expire under your organisation's rules and may be removed from this device remotely.</li>"
				+ "<li>Report a lost device to your administrator at once: it can be wiped remotely.</li></ol>";
	}

	static String guide(String version) {
		return "<p>Version " + esc(version) + "</p><h2>Secure texts</h2><p>Open the Text tab to read conversations. Tap the pencil to write; "
				+ "pick people, groups or numbers, set the priority, a delivery time, and attach a photo or your location.</p>"
				+ "<h2>Contacts</h2><p>Favourites and the directory are on the Contacts tab. Search by name, job title or specialty; "
				+ "filter by organisation.</p><h2>Calls and voicemail</h2><p>Premium users see the Calls tab with voicemails; tap one to listen.</p>"
				+ "<h2>Status and call routing</h2><p>Set Available, Unavailable or Busy with a message; each status can forward calls to a number of yours.</p>"
				+ "<h2>Settings</h2><p>Change your PIN, how soon the app asks for it, notification tones and how many days of messages stay on the device.</p>";
	}

	private String supportPage() {
		Map<String, Object> st = state.supportStatus("");
		StringBuilder b = new StringBuilder("<p>" + esc(State.mapOf(st.get("service")).get("message")) + "</p><ul>");
		for (Map<String, Object> m : State.list(st.get("android")))
			if (!State.isBlank(State.str(m.get("message")))) b.append("<li>").append(esc(m.get("message"))).append("</li>");
		return b.append("</ul>").toString();
	}

	private Object resetPage(Req r) {
		String user = r.q("username");
		if (!"POST".equals(r.http.getMethod()) || State.isBlank(user))
			return page("Reset your PIN", "<form method=\"post\" action=\"/a/pin/reset\"><label>User name or e-mail"
					+ "<input name=\"username\" autocomplete=\"username\"></label><button type=\"submit\">Next</button></form>");
		User u = state.findUser(user.trim());
		if (u == null) return page("Reset your PIN", "<p class=\"err\">No account with that user name.</p><p><a href=\"/a/pin/reset\">Try again</a></p>");
		String error = null;
		if (r.q("answer") != null) {
			error = state.webResetPin(user.trim(), r.q("answer"), r.q("pin"));
			if (error == null) return page("PIN changed", "<p>Your PIN has been changed and your account is unlocked.</p>"
					+ "<p><a href=\"/a/signin\">Back to sign in</a></p>");
		}
		return page("Reset your PIN", (error == null ? "" : "<p class=\"err\">" + esc(error) + "</p>")
				+ "<form method=\"post\" action=\"/a/pin/reset\"><input type=\"hidden\" name=\"username\" value=\"" + esc(user.trim()) + "\">"
				+ "<label>" + esc(u.question) + "<input name=\"answer\"></label>"
				+ "<label>New 4-digit PIN<input name=\"pin\" type=\"password\" inputmode=\"numeric\" maxlength=\"4\"></label>"
				+ "<button type=\"submit\">Reset PIN</button></form>");
	}

	private Object signupPage(Req r) {
		String error = null;
		if ("POST".equals(r.http.getMethod())) {
			error = state.signUp(r.q("firstName"), r.q("lastName"), r.q("userName"), r.q("pin"), r.q("org"));
			if (error == null) {
				String data = "{\"username\":\"" + r.q("userName").trim().replace("\\", "\\\\").replace("\"", "\\\"") + "\",\"pin\":\""
						+ Base64.getEncoder().encodeToString(r.q("pin").getBytes(StandardCharsets.UTF_8)) + "\"}";
				return page("Welcome", "<p>Your account is ready. Sign in with " + esc(r.q("userName")) + " and your PIN.</p>"
						+ "<script>if(window.Android&&Android.signupComplete){Android.signupComplete('" + data.replace("'", "\\'") + "');}</script>");
			}
		}
		StringBuilder orgs = new StringBuilder();
		for (State.Group g : state.groups.values())
			if (g.isOrg() && !"true".equals(g.rules.get("isClosedNetwork")))
				orgs.append("<option value=\"").append(esc(g.id)).append("\">").append(esc(g.name)).append("</option>");
		return page("Create your account", (error == null ? "" : "<p class=\"err\">" + esc(error) + "</p>")
				+ "<form method=\"post\" action=\"/signup\"><label>First name<input name=\"firstName\" value=\"" + esc(r.q("firstName")) + "\"></label>"
				+ "<label>Last name<input name=\"lastName\" value=\"" + esc(r.q("lastName")) + "\"></label>"
				+ "<label>E-mail (your user name)<input name=\"userName\" type=\"email\" value=\"" + esc(r.q("userName")) + "\"></label>"
				+ "<label>4-digit PIN<input name=\"pin\" type=\"password\" inputmode=\"numeric\" maxlength=\"4\"></label>"
				+ "<label>Organisation<select name=\"org\">" + orgs + "</select></label><button type=\"submit\">Sign up</button></form>");
	}

	private Object feedbackPage(Req r) {
		if ("POST".equals(r.http.getMethod()) && !State.isBlank(r.q("text"))) {
			state.addFeedback(r.q("from"), r.q("text"));
			return page("Thank you", "<p>Your feedback has been received.</p>");
		}
		return page("Send feedback", "<form method=\"post\" action=\"/feedback\"><label>Your e-mail (optional)<input name=\"from\"></label>"
				+ "<label>Feedback<textarea name=\"text\" rows=\"6\"></textarea></label><button type=\"submit\">Send</button></form>");
	}
}
