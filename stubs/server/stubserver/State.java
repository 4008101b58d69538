// Stand-in for the app's back end: the stub server's in-memory state (seeded from seed.json) and what each call does to it.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Users, organisations and groups, favourites, secure texts with one copy per owner, voicemails,
 * call-routing numbers, preferences and lookups. Every public method is synchronized; the JSON views
 * built here follow what the app's parsers read.
 */
public class State {

	/** Delivers a CometD message to every session of one user; returns whether any session got it. */
	public interface Pusher {
		boolean push(String staffId, String channel, Map<String, Object> data);
	}

	/** An HTTP failure: status code plus a message the app can show. */
	public static class Fail extends RuntimeException {
		public final int code;

		public Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	public static class Group {
		public String id, name, parentId, officeNumber, voiceNumber;
		public Map<String, String> rules = new LinkedHashMap<>();

		boolean isOrg() {
			return parentId == null;
		}

		String orgId() {
			return isOrg() ? id : parentId;
		}
	}

	public static class User {
		public String staffId, userId, userName, pin, question, answer, statusMessage, coveringId;
		public boolean pinIsTemporary, locked, wipe;
		public int failedPins, statusTypeId = 1;
		public List<String> groups = new ArrayList<>();
		public Set<String> favorites = new LinkedHashSet<>();
		public List<Map<String, Object>> numbers = new ArrayList<>();
		public Map<String, String> routing = new LinkedHashMap<>();
		public List<Map<String, Object>> preferences = new ArrayList<>();
		public Set<String> deviceTokens = new LinkedHashSet<>();
		/** Directory fields: names, type, contact, specialtyIds, languageIds, schooling, externalUserInfos... */
		public Map<String, Object> info = new LinkedHashMap<>();
		public byte[] photo;
		public long updated;
	}

	/** A conversation: its id, current subject and current "to" address. */
	public static class Conv {
		public String id, key, subject, to;
	}

	public static class Message {
		public long id;
		public String uniqueId, from, to, body, priority, source, replyId;
		public Conv thread;
		public int kind;
		public long created, scheduled, expiration, span;
		public boolean released;
		public Map<String, Object> metadata;
		public List<String> attachments = new ArrayList<>();
		public List<String> recipients = new ArrayList<>();
	}

	/** One owner's copy of a message: type 1 sent, 2 received, 6 system. */
	public static class Copy {
		public long ownerId;
		public Message m;
		public String owner, otherParty;
		public int type;
		public long delivered, read, deleted, notified, updated;
	}

	public static class Voicemail {
		public String id, owner, fromId, fromName, fromNumber, priority;
		public long sent, opened;
		public int seconds;
	}

	public static class Attachment {
		public String name, original, contentType, uploader;
		public byte[] data;
	}

	static class Session {
		String token, staffId;
		long expires;
	}

	public static final int MAX_FAILED_PINS = 5;
	static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
	static final ObjectMapper OM = new ObjectMapper();

	/** How long an issued token lives, in seconds. */
	public long tokenLifetimeSeconds = 24 * 3600;

	/** While true the service is down for maintenance: every path that needs a token answers 503. */
	public volatile boolean down;

	public final Map<String, Group> groups = new LinkedHashMap<>();
	public final Map<String, User> users = new LinkedHashMap<>();
	public final Map<String, Conv> threads = new LinkedHashMap<>();
	public final List<Message> messages = new ArrayList<>();
	public final List<Copy> copies = new ArrayList<>();
	public final Map<String, Voicemail> voicemails = new LinkedHashMap<>();
	public final Map<String, Attachment> attachments = new LinkedHashMap<>();
	public final List<Map<String, Object>> feedback = new ArrayList<>();
	final Map<String, Session> sessions = new LinkedHashMap<>();
	final List<Map<String, Object>> specialties, languages, defaultPreferences, hospitals, pharmacies;
	final Map<String, Object> support;
	final Map<Integer, String> statusNames = new LinkedHashMap<>();
	final long started = System.currentTimeMillis();
	private long seq = 1000;
	private Pusher pusher = (staffId, channel, data) -> false;

	// ------------------------------------------------------------------ seeding

	@SuppressWarnings("unchecked")
	public State(InputStream seedJson) throws IOException {
		Map<String, Object> seed = OM.readValue(seedJson, Map.class);
		long now = System.currentTimeMillis();
		for (Map<String, Object> o : list(seed.get("organizations"))) {
			Group g = group(o);
			for (Map.Entry<String, Object> r : ((Map<String, Object>) o.get("rules")).entrySet())
				g.rules.put(r.getKey(), String.valueOf(r.getValue()));
		}
		for (Map<String, Object> o : list(seed.get("groups")))
			group(o).parentId = str(o.get("parentGroupId"));
		for (Map<String, Object> t : list(seed.get("statusTypes")))
			statusNames.put(((Number) t.get("statusTypeId")).intValue(), str(t.get("statusTypeName")));
		defaultPreferences = list(seed.get("preferences"));
		for (Map<String, Object> o : list(seed.get("users"))) {
			User u = new User();
			Map<String, Object> rest = new LinkedHashMap<>(o);
			u.staffId = str(rest.remove("staffId"));
			u.userId = str(rest.remove("userId"));
			u.userName = str(rest.remove("userName"));
			u.pin = str(rest.remove("pin"));
			u.pinIsTemporary = Boolean.TRUE.equals(rest.remove("pinIsTemporary"));
			u.question = str(rest.remove("question"));
			u.answer = str(rest.remove("answer"));
			u.groups.addAll((List<String>) rest.remove("groups"));
			Object fav = rest.remove("favorites");
			if (fav != null) u.favorites.addAll((List<String>) fav);
			Map<String, Object> st = (Map<String, Object>) rest.remove("status");
			if (st != null) {
				u.statusTypeId = ((Number) st.get("statusTypeId")).intValue();
				u.statusMessage = str(st.get("statusMessage"));
			}
			Object nums = rest.remove("numbers");
			if (nums != null) for (Map<String, Object> n : list(nums)) u.numbers.add(numberJson(n, u.numbers.size() + 1));
			Object routing = rest.remove("routing");
			if (routing != null) for (Map.Entry<String, Object> r : ((Map<String, Object>) routing).entrySet())
				u.routing.put(r.getKey(), str(r.getValue()));
			for (Map<String, Object> p : defaultPreferences) u.preferences.add(new LinkedHashMap<>(p));
			u.info = rest;
			u.updated = now;
			users.put(u.staffId, u);
		}
		for (Map<String, Object> t : list(seed.get("texts"))) {
			long created = now - minutes(t.get("minutesAgo"));
			List<String> files = new ArrayList<>();
			Object att = t.get("attachments");
			if (att != null) for (Map<String, Object> a : list(att)) {
				Attachment at = new Attachment();
				at.name = at.original = str(a.get("filename"));
				at.uploader = str(t.get("from"));
				at.contentType = contentType(at.name);
				at.data = at.name.endsWith(".pdf") ? Media.pdf(str(a.get("text"))) : Media.png(at.name.hashCode(), 64);
				attachments.put(at.name, at);
				files.add(at.name);
			}
			Map<String, Object> body = new LinkedHashMap<>();
			body.put("from", t.get("from"));
			body.put("to", t.get("to"));
			body.put("threadSubject", t.get("subject"));
			body.put("message", t.get("message"));
			if (t.get("priority") != null) body.put("priority", t.get("priority"));
			List<Map<String, Object>> fl = new ArrayList<>();
			for (String f : files) fl.add(m("filename", f));
			if (!fl.isEmpty()) body.put("attachments", fl);
			Message msg = createMessage(users.get(str(t.get("from"))), body, created, false);
			for (Copy c : copies) if (c.m == msg && c.type == 2) {
				if (t.get("deliveredMinutesAgo") != null) c.delivered = c.notified = now - minutes(t.get("deliveredMinutesAgo"));
				if (t.get("readMinutesAgo") != null) c.read = now - minutes(t.get("readMinutesAgo"));
			}
		}
		for (Map<String, Object> v : list(seed.get("voicemails"))) {
			Voicemail vm = new Voicemail();
			vm.id = String.valueOf(++seq);
			vm.owner = str(v.get("owner"));
			vm.fromId = str(v.get("from"));
			vm.fromName = vm.fromId != null ? fullName(users.get(vm.fromId)) : str(v.get("fromName"));
			vm.fromNumber = vm.fromId != null ? str(users.get(vm.fromId).info.get("networkNumber")) : str(v.get("fromNumber"));
			vm.sent = now - minutes(v.get("minutesAgo"));
			vm.seconds = ((Number) v.get("seconds")).intValue();
			vm.priority = v.get("priority") == null ? "0" : str(v.get("priority"));
			if (Boolean.TRUE.equals(v.get("read"))) vm.opened = vm.sent + 60000;
			voicemails.put(vm.id, vm);
		}
		specialties = list(seed.get("specialties"));
		languages = list(seed.get("languages"));
		hospitals = list(seed.get("hospitals"));
		pharmacies = list(seed.get("pharmacies"));
		support = (Map<String, Object>) seed.get("support");
	}

	void setPusher(Pusher p) {
		pusher = p;
	}

	private Group group(Map<String, Object> o) {
		Group g = new Group();
		g.id = str(o.get("groupId"));
		g.name = str(o.get("groupName"));
		g.officeNumber = str(o.get("officeNumber"));
		g.voiceNumber = str(o.get("voiceNumber"));
		groups.put(g.id, g);
		return g;
	}

	// ------------------------------------------------------------------ small helpers

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> list(Object o) {
		return o == null ? new ArrayList<>() : (List<Map<String, Object>>) o;
	}

	static String str(Object o) {
		return o == null ? null : String.valueOf(o);
	}

	static long minutes(Object o) {
		return o == null ? 0 : ((Number) o).longValue() * 60000L;
	}

	/** A LinkedHashMap from alternating keys and values. */
	public static Map<String, Object> m(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
		return r;
	}

	static Map<String, Object> exception(String message) {
		return m("status", "EXCEPTION", "messages", List.of(message));
	}

	public static String iso(long millis) {
		return millis <= 0 ? null : ISO.format(Instant.ofEpochMilli(millis));
	}

	/** Parses "2024-05-01T10:00:00Z", "...+0000", "...+00:00" or with milliseconds; -1 when not a date. */
	static long parseTime(String s) {
		if (s == null || s.trim().isEmpty()) return -1;
		String t = s.trim().replace(' ', '+');
		if (t.endsWith("Z")) t = t.substring(0, t.length() - 1) + "+00:00";
		if (t.matches(".*[+-]\\d{4}$")) t = t.substring(0, t.length() - 2) + ":" + t.substring(t.length() - 2);
		if (t.matches("\\d{4}-\\d{2}-\\d{2}")) t += "T00:00:00+00:00";
		try {
			return java.time.OffsetDateTime.parse(t).toInstant().toEpochMilli();
		} catch (RuntimeException e) {
			return -1;
		}
	}

	static String contentType(String name) {
		String n = name.toLowerCase(Locale.ROOT);
		if (n.endsWith(".pdf")) return "application/pdf";
		if (n.endsWith(".png")) return "image/png";
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
		if (n.endsWith(".gif")) return "image/gif";
		return "application/octet-stream";
	}

	static String fullName(User u) {
		String t = str(u.info.get("title"));
		return ((t == null || t.isEmpty()) ? "" : t + " ") + u.info.get("firstName") + " " + u.info.get("lastName");
	}

	String statusName(int id) {
		return statusNames.getOrDefault(id, "");
	}

	private String nextId() {
		return String.valueOf(++seq);
	}

	// ------------------------------------------------------------------ users, tokens, visibility

	/** Finds a user by staff id, user id or user name (any case). */
	public synchronized User findUser(String key) {
		if (key == null) return null;
		for (User u : users.values())
			if (key.equals(u.staffId) || key.equals(u.userId) || key.equalsIgnoreCase(u.userName)) return u;
		return null;
	}

	/** The user a token belongs to, or null when unknown or expired. A pending remote wipe answers 425. */
	public synchronized User userForToken(String token) {
		Session s = token == null ? null : sessions.get(token);
		if (s == null) return null;
		if (s.expires <= System.currentTimeMillis()) {
			sessions.remove(token);
			return null;
		}
		User u = users.get(s.staffId);
		if (u != null && u.wipe) {
			u.wipe = false;
			sessions.values().removeIf(x -> x.staffId.equals(u.staffId));
			throw new Fail(425, "This device has been wiped");
		}
		return u;
	}

	/** Marks a user for remote wipe: their next request answers 425 and their tokens end. */
	public synchronized void requestWipe(String userKey) {
		user(userKey).wipe = true;
	}

	User user(String key) {
		User u = findUser(key);
		if (u == null) throw new Fail(404, "No such user: " + key);
		return u;
	}

	/** The caller's own record when key names them; anything else is not found (403 would lock the app). */
	User self(User caller, String key) {
		if (findUser(key) != caller) throw new Fail(404, "No such user: " + key);
		return caller;
	}

	Collection<String> orgsOf(User u) {
		Set<String> r = new LinkedHashSet<>();
		for (String g : u.groups) if (groups.containsKey(g)) r.add(groups.get(g).orgId());
		return r;
	}

	/** The directories an organisation grants: itself, plus every other open organisation when it is open. */
	List<String> directoryIds(Group org) {
		List<String> r = new ArrayList<>();
		r.add(org.id);
		if (!"true".equals(org.rules.get("isClosedNetwork")))
			for (Group g : groups.values())
				if (g.isOrg() && g != org && !"true".equals(g.rules.get("isClosedNetwork"))) r.add(g.id);
		return r;
	}

	/**
	 * The staff and groups listed in an organisation's directory, as its "directoryIds": the app
	 * maps each id to the organisation (DBHelper.insertUpdateContactOrganizationTable).
	 */
	List<String> memberIds(Group org) {
		List<String> r = new ArrayList<>();
		for (User u : users.values()) if (orgsOf(u).contains(org.id)) r.add(u.staffId);
		for (Group g : groups.values()) if (!g.isOrg() && org.id.equals(g.orgId())) r.add(g.id);
		return r;
	}

	Set<String> visibleOrgs(User viewer) {
		Set<String> r = new LinkedHashSet<>();
		for (String o : orgsOf(viewer)) r.addAll(directoryIds(groups.get(o)));
		return r;
	}

	boolean canSee(User viewer, User u) {
		if (viewer == u) return true;
		Set<String> vis = visibleOrgs(viewer);
		for (String o : orgsOf(u)) if (vis.contains(o)) return true;
		return false;
	}

	boolean canSee(User viewer, Group g) {
		return visibleOrgs(viewer).contains(g.orgId());
	}

	boolean anyRuleTrue(User u, String type) {
		for (String o : orgsOf(u)) if ("true".equals(groups.get(o).rules.get(type))) return true;
		return false;
	}

	long defaultExpirationSeconds(User u) {
		long best = Long.MAX_VALUE;
		for (String o : orgsOf(u)) {
			try {
				best = Math.min(best, Long.parseLong(groups.get(o).rules.get("defaultNetworkExpiration")));
			} catch (RuntimeException ignored) {
			}
		}
		return best == Long.MAX_VALUE ? 604800 : best;
	}

	// ------------------------------------------------------------------ login and PIN

	public synchronized Map<String, Object> authenticate(String username, String pin) {
		User u = findUser(username);
		if (u == null) throw new Fail(404, "Invalid email or PIN");
		if (u.locked) throw new Fail(423, "Account locked after " + MAX_FAILED_PINS + " failed attempts");
		if (pin == null || !pin.equals(u.pin)) {
			if (++u.failedPins >= MAX_FAILED_PINS) {
				u.locked = true;
				throw new Fail(423, "Account locked after " + MAX_FAILED_PINS + " failed attempts");
			}
			throw new Fail(404, "Invalid email or PIN");
		}
		u.failedPins = 0;
		Session s = newSession(u);
		Map<String, Object> r = m("status", "OK", "token", s.token, "tokenExpiration", iso(s.expires));
		if (u.info.get("networkNumber") != null) r.put("networkNumber", u.info.get("networkNumber"));
		r.put("user", loginUserJson(u));
		return m("response", r);
	}

	private Session newSession(User u) {
		Session s = new Session();
		s.token = UUID.randomUUID().toString().replace("-", "");
		s.staffId = u.staffId;
		s.expires = (System.currentTimeMillis() / 1000 + tokenLifetimeSeconds) * 1000;
		sessions.put(s.token, s);
		return s;
	}

	public synchronized Map<String, Object> changePin(User caller, Map<String, Object> body) {
		String who = str(body.get("userId"));
		if (who != null && !who.isEmpty() && findUser(who) != caller) return exception("The user does not match the signed-in user.");
		String oldPin = str(body.get("oldPIN")), newPin = str(body.get("newPIN"));
		if (!caller.pin.equals(oldPin)) return exception("The current PIN is not correct.");
		if (newPin == null || !newPin.matches("\\d{4}")) return exception("The new PIN must be 4 digits.");
		if (newPin.equals(oldPin)) return exception("The new PIN must differ from the current PIN.");
		caller.pin = newPin;
		caller.pinIsTemporary = false;
		return m("status", "OK");
	}

	public synchronized Map<String, Object> setSecurityQuestion(User caller, String key, Object body) {
		self(caller, key);
		List<Map<String, Object>> all = body instanceof List ? list(body) : List.of(mapOf(body));
		if (all.isEmpty()) return exception("A question and an answer are required.");
		Map<String, Object> q = all.get(0);
		String question = str(q.get("question")), answer = str(q.get("answer"));
		if (question == null || answer == null || answer.trim().isEmpty()) return exception("A question and an answer are required.");
		caller.question = question;
		caller.answer = answer.trim();
		return m("status", "OK");
	}

	public synchronized Map<String, Object> resetQuestion(String key) {
		User u = user(key);
		return m("response", m("status", "OK", "questions", List.of(u.question == null ? "" : u.question)));
	}

	public synchronized Map<String, Object> validateReset(Map<String, Object> body) {
		User u = user(str(body.get("userid")));
		String answer = str(body.get("answer"));
		if (u.answer == null || answer == null || !u.answer.equalsIgnoreCase(answer.trim())) return exception("The answer does not match our records.");
		Session s = newSession(u);
		return m("status", "OK", "token", s.token, "tokenExpiration", iso(s.expires));
	}

	/** The web PIN reset: right answer sets the new PIN and unlocks the account; returns an error text or null. */
	public synchronized String webResetPin(String username, String answer, String newPin) {
		User u = findUser(username);
		if (u == null) return "No account with that user name.";
		if (u.answer == null || answer == null || !u.answer.equalsIgnoreCase(answer.trim())) return "The answer does not match our records.";
		if (newPin == null || !newPin.matches("\\d{4}")) return "The PIN must be 4 digits.";
		u.pin = newPin;
		u.locked = false;
		u.failedPins = 0;
		u.pinIsTemporary = false;
		return null;
	}

	/** Web sign-up: a new user in an open organisation; returns an error text or null. */
	public synchronized String signUp(String firstName, String lastName, String userName, String pin, String orgId) {
		if (isBlank(firstName) || isBlank(lastName) || isBlank(userName)) return "First name, last name and user name are required.";
		if (findUser(userName) != null) return "That user name is taken.";
		if (pin == null || !pin.matches("\\d{4}")) return "The PIN must be 4 digits.";
		Group org = groups.get(orgId);
		if (org == null || !org.isOrg() || "true".equals(org.rules.get("isClosedNetwork"))) return "Choose an organisation that accepts sign-ups.";
		User u = new User();
		u.staffId = nextId();
		u.userId = nextId();
		u.userName = userName.trim();
		u.pin = pin;
		u.groups.add(org.id);
		u.info.put("firstName", firstName.trim());
		u.info.put("lastName", lastName.trim());
		u.info.put("type", "StaffUser");
		u.info.put("staffDiscrim", "Staff");
		u.info.put("contact", m("primaryEmail", u.userName));
		for (Map<String, Object> p : defaultPreferences) u.preferences.add(new LinkedHashMap<>(p));
		u.updated = System.currentTimeMillis();
		users.put(u.staffId, u);
		return null;
	}

	static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	// ------------------------------------------------------------------ JSON views of people and groups

	Map<String, Object> loginUserJson(User u) {
		Map<String, Object> r = m("staffId", u.staffId, "userId", u.userId, "userName", u.userName,
				"firstName", u.info.get("firstName"), "lastName", u.info.get("lastName"), "title", u.info.getOrDefault("title", ""),
				"credentials", u.info.getOrDefault("credentials", ""), "staffDiscrim", u.info.get("staffDiscrim"),
				"photoAvailable", true, "imageURI", imageUri(u), "thumbnailImageURI", imageUri(u), "pinIsTemporary", u.pinIsTemporary);
		r.put("organizationalGroups", groupsJson(u));
		return r;
	}

	static String imageUri(User u) {
		return "/images/staff/" + u.staffId + ".png";
	}

	static String imageUri(Group g) {
		return "/images/group/" + g.id + ".png";
	}

	List<Map<String, Object>> groupsJson(User u) {
		List<Map<String, Object>> r = new ArrayList<>();
		for (String id : u.groups) if (groups.containsKey(id)) r.add(groupJson(groups.get(id)));
		return r;
	}

	Map<String, Object> groupJson(Group g) {
		Map<String, Object> r = m("groupId", g.id, "groupName", g.name, "groupType", g.isOrg() ? "0" : "1",
				"imageURI", imageUri(g), "attributes", g.isOrg() ? "ORGANIZATION" : "GROUP");
		if (!g.isOrg()) r.put("parentGroupId", g.parentId);
		Group org = groups.get(g.orgId());
		if (org.officeNumber != null) r.put("officeNumber", org.officeNumber);
		if (org.voiceNumber != null) r.put("voiceNumber", org.voiceNumber);
		r.put("grantedGroupId", org.id);
		r.put("directoryIds", memberIds(org));
		List<Map<String, Object>> rules = new ArrayList<>();
		for (Map.Entry<String, String> e : org.rules.entrySet()) rules.add(m("ruleType", e.getKey(), "ruleValue", e.getValue()));
		r.put("rules", rules);
		return r;
	}

	List<Map<String, Object>> orgNames(Collection<String> groupIds) {
		List<Map<String, Object>> r = new ArrayList<>();
		for (String id : groupIds) {
			Group g = groups.get(id);
			if (g != null && g.isOrg()) r.add(m("groupId", g.id, "groupName", g.name, "groupType", "0"));
		}
		return r;
	}

	@SuppressWarnings("unchecked")
	Map<String, Object> contact(User u) {
		Object c = u.info.get("contact");
		if (c == null) u.info.put("contact", c = new LinkedHashMap<String, Object>());
		return (Map<String, Object>) c;
	}

	@SuppressWarnings("unchecked")
	List<Map<String, Object>> specialtiesOf(User u) {
		List<Map<String, Object>> r = new ArrayList<>();
		Object ids = u.info.get("specialtyIds");
		if (ids != null) for (Object id : (List<Object>) ids) {
			Map<String, Object> s = specialty(((Number) id).intValue());
			if (s != null) r.add(m("specialtyId", String.valueOf(s.get("specialtyId")), "specialtyName", s.get("specialtyName"), "amaCode", s.get("amaCode")));
		}
		return r;
	}

	@SuppressWarnings("unchecked")
	List<Map<String, Object>> languagesOf(User u) {
		List<Map<String, Object>> r = new ArrayList<>();
		Object ids = u.info.get("languageIds");
		if (ids != null) for (Object id : (List<Object>) ids)
			for (Map<String, Object> l : languages)
				if (((Number) l.get("languageId")).intValue() == ((Number) id).intValue())
					r.add(m("languageId", String.valueOf(l.get("languageId")), "languageName", l.get("languageName")));
		return r;
	}

	Map<String, Object> specialty(int id) {
		for (Map<String, Object> s : specialties) {
			if (((Number) s.get("specialtyId")).intValue() == id) return s;
			for (Map<String, Object> sub : list(s.get("sub"))) if (((Number) sub.get("specialtyId")).intValue() == id) return sub;
		}
		return null;
	}

	/** A person as the contact lists, directory members and search results show them. */
	Map<String, Object> contactJson(User u, User viewer) {
		List<Map<String, Object>> spec = specialtiesOf(u);
		Map<String, Object> r = m("id", u.staffId, "uniqueId", "user:" + u.staffId, "type", u.info.get("type"), "name", fullName(u),
				"firstName", u.info.get("firstName"), "lastName", u.info.get("lastName"), "title", u.info.getOrDefault("title", ""),
				"credentials", u.info.getOrDefault("credentials", ""), "jobTitle", u.info.getOrDefault("jobTitle", ""),
				"thumbnailImageURI", imageUri(u), "imageURI", imageUri(u), "statusTypeName", statusName(u.statusTypeId),
				"statusMessage", u.statusMessage == null ? "" : u.statusMessage,
				"specialtyName", spec.isEmpty() ? "" : spec.get(0).get("specialtyName"), "specialtyAmaCode", spec.isEmpty() ? "" : spec.get(0).get("amaCode"),
				"docbeatNumber", u.info.getOrDefault("networkNumber", ""), "phone", contact(u).getOrDefault("officeNumber", ""),
				"fax", contact(u).getOrDefault("faxNumber", ""), "locationDateTime", iso(u.updated),
				"isContact", String.valueOf(viewer != null && viewer.favorites.contains(u.staffId)));
		r.put("organizationIdNames", orgNames(orgsOf(u)));
		r.put("externalUserInfos", list(u.info.get("externalUserInfos")));
		return r;
	}

	Map<String, Object> contactJson(Group g, User viewer) {
		Map<String, Object> r = m("id", g.id, "uniqueId", "group:" + g.id, "type", "OrganizationalGroup", "name", g.name,
				"firstName", "", "lastName", g.name, "thumbnailImageURI", imageUri(g), "imageURI", imageUri(g),
				"statusTypeName", "", "statusMessage", "", "isContact", String.valueOf(viewer != null && viewer.favorites.contains("group:" + g.id)));
		r.put("organizationIdNames", orgNames(List.of(g.orgId())));
		r.put("externalUserInfos", new ArrayList<>());
		return r;
	}

	/** A person as the secure-text staff maps show them. */
	Map<String, Object> staffJson(User u) {
		List<Map<String, Object>> addresses = new ArrayList<>();
		int i = 1;
		for (String k : new String[] {"cellNumber", "officeNumber", "primaryEmail"}) {
			Object v = contact(u).get(k);
			if (v != null) addresses.add(m("contactAddressId", Long.parseLong(u.staffId) * 10 + i, "contactTypeId", i++,
					"contactTypeName", k, "isPreferred", String.valueOf(addresses.isEmpty()), "contactString", v));
		}
		return m("staffId", u.staffId, "userName", u.userName, "firstName", u.info.get("firstName"), "lastName", u.info.get("lastName"),
				"title", u.info.getOrDefault("title", ""), "credentials", u.info.getOrDefault("credentials", ""),
				"staffDiscrim", u.info.get("staffDiscrim"), "imageURI", imageUri(u), "photoAvailable", true,
				"profileId", u.userId, "publicKey", "", "contactAddresses", addresses);
	}

	/** The number calls to this user go to for their current status (call routing), if any. */
	Map<String, Object> routedNumber(User u) {
		String id = u.routing.get(String.valueOf(u.statusTypeId));
		for (Map<String, Object> n : u.numbers) if (n.get("id").equals(id)) return n;
		return null;
	}

	/** The full profile the app reads with getContactDetailList and setStatus. */
	@SuppressWarnings("unchecked")
	Map<String, Object> detailJson(User u, User viewer) {
		Map<String, Object> d = m("docBeatUser", "true", "type", u.info.get("type"));
		Map<String, Object> fwd = routedNumber(u);
		if (fwd != null) d.put("forwardingNumber", m("forwardingNumberId", fwd.get("id"), "name", fwd.get("name"), "number", fwd.get("number"),
				"extension", fwd.get("extension"), "priority", fwd.get("priority"), "status", fwd.get("status")));
		if (u.info.get("networkNumber") != null) d.put("networkNumber", u.info.get("networkNumber"));
		if (contact(u).get("primaryEmail") != null) d.put("primaryEmail", contact(u).get("primaryEmail"));
		User cp = u.coveringId == null ? null : users.get(u.coveringId);
		d.put("coveringPhysician", cp == null ? null : m("id", cp.staffId, "firstName", cp.info.get("firstName"), "lastName", cp.info.get("lastName"),
				"name", fullName(cp), "type", cp.info.get("type"), "docbeatNumber", cp.info.getOrDefault("networkNumber", ""),
				"phone", contact(cp).getOrDefault("officeNumber", ""), "statusTypeName", statusName(cp.statusTypeId),
				"statusMessage", cp.statusMessage == null ? "" : cp.statusMessage, "thumbnailImageURI", imageUri(cp), "uniqueId", "user:" + cp.staffId));
		d.put("status", m("statusName", statusName(u.statusTypeId), "statusTypeId", u.statusTypeId, "statusMessage", u.statusMessage == null ? "" : u.statusMessage));
		List<Map<String, Object>> favGroups = new ArrayList<>();
		if (u == viewer) for (String f : u.favorites) if (f.startsWith("group:")) favGroups.add(m("groupId", f.substring(6)));
		d.put("groupContacts", favGroups);
		Map<String, Object> dir = m("staffId", u.staffId, "type", u.info.get("type"), "publicKey", "", "licenses", new ArrayList<>(),
				"contact", new LinkedHashMap<>(contact(u)), "languages", languagesOf(u), "specialties", specialtiesOf(u),
				"organizationalGroups", groupsJson(u), "externalUserInfos", list(u.info.get("externalUserInfos")),
				"firstName", u.info.get("firstName"), "lastName", u.info.get("lastName"), "staffDiscrim", u.info.get("staffDiscrim"),
				"typeForDisplay", u.info.get("staffDiscrim"), "infoVerified", "true", "anonymous", "false",
				"thumbnailImageURI", imageUri(u), "imageURI", imageUri(u), "isContact", String.valueOf(viewer.favorites.contains(u.staffId)));
		for (String k : new String[] {"title", "jobTitle", "credentials", "practiceDescription", "medicalSchool", "internship", "residency",
				"fellowship", "boardCertification", "training", "website", "npid", "description", "nickname", "middleName", "maidenName"})
			if (u.info.get(k) != null) dir.put(k, u.info.get(k));
		Map<String, Object> office = (Map<String, Object>) contact(u).get("primaryOffice");
		if (office != null) dir.put("currentLocation", m("locationId", u.staffId, "latitude", "42.36", "longitude", "-71.06", "updated", iso(u.updated),
				"place", m("id", u.staffId, "name", office.get("name"), "radius", "100", "count", "1")));
		d.put("directory", dir);
		return m("directoryDetail", d);
	}

	// ------------------------------------------------------------------ directory

	public synchronized List<Map<String, Object>> contexts(User caller) {
		List<Map<String, Object>> r = new ArrayList<>();
		for (String o : orgsOf(caller)) r.add(groupJson(groups.get(o)));
		return r;
	}

	/** Everyone and every group the caller's directories show, without the caller; gid narrows to one organisation or group. */
	List<Object> directory(User caller, String gid, long since) {
		List<Object> r = new ArrayList<>();
		for (User u : users.values())
			if (u != caller && canSee(caller, u) && u.updated >= since && (gid == null || u.groups.contains(gid))) r.add(u);
		for (Group g : groups.values())
			if (!g.isOrg() && canSee(caller, g) && (gid == null || g.id.equals(gid) || g.parentId.equals(gid))) r.add(g);
		r.sort(Comparator.comparing(o -> o instanceof User ? (str(((User) o).info.get("lastName")) + " " + ((User) o).info.get("firstName")) : ((Group) o).name,
				String.CASE_INSENSITIVE_ORDER));
		return r;
	}

	Map<String, Object> entryJson(Object o, User viewer) {
		return o instanceof User ? contactJson((User) o, viewer) : contactJson((Group) o, viewer);
	}

	public synchronized Map<String, Object> members(User caller, String sdt, String gid, int first, int max) {
		long since = Math.max(0, parseTime(sdt));
		List<Object> all = directory(caller, "-1".equals(gid) ? null : gid, since);
		List<Map<String, Object>> items = new ArrayList<>();
		for (int i = Math.max(0, first); i < all.size() && items.size() < Math.max(0, max); i++) items.add(entryJson(all.get(i), caller));
		return m("firstResult", first, "maxResults", max, "totalItems", all.size(), "items", items);
	}

	public synchronized Map<String, Object> search(User caller, String q, String orgId, int first, int max) {
		String[] words = q == null ? new String[0] : q.toLowerCase(Locale.ROOT).trim().split("\\s+");
		List<Map<String, Object>> hits = new ArrayList<>();
		for (Object o : directory(caller, isBlank(orgId) ? null : orgId, 0)) {
			Map<String, Object> j = entryJson(o, caller);
			if (holdsAll(words, j.get("name"), j.get("firstName"), j.get("lastName"), j.get("jobTitle"), j.get("specialtyName"),
					o instanceof User ? ((User) o).userName : "")) hits.add(j);
		}
		List<Map<String, Object>> page = hits.subList(Math.min(Math.max(0, first), hits.size()), Math.min(hits.size(), Math.max(0, first) + Math.max(0, max)));
		return m("searchResults", m("totalCount", hits.size(), "firstResult", first, "maxResults", max, "results", new ArrayList<>(page)));
	}

	/**
	 * Advanced search: the physicians of the caller's directory ("searchResults"), or the hospitals or
	 * pharmacies ("response"), holding every word of q in their name, specialty or address.
	 */
	public synchronized Map<String, Object> advanceSearch(User caller, String kind, String q) {
		String[] words = q == null ? new String[0] : q.toLowerCase(Locale.ROOT).trim().split("\\s+");
		List<Map<String, Object>> hits = new ArrayList<>();
		if (kind.equals("physician")) {
			for (Object o : directory(caller, null, 0)) {
				if (!(o instanceof User) || !"PhysicianUser".equals(((User) o).info.get("type"))) continue;
				Map<String, Object> j = contactJson((User) o, caller);
				if (holdsAll(words, j.get("name"), j.get("jobTitle"), j.get("specialtyName"))) hits.add(j);
			}
			return m("searchResults", m("totalCount", hits.size(), "results", hits));
		}
		for (Map<String, Object> p : kind.equals("hospital") ? hospitals : pharmacies)
			if (holdsAll(words, p.get("placeName"), p.get("hospitalType"), p.get("street1"), p.get("city"), p.get("state"), p.get("zip")))
				hits.add(m("id", p.get("placeId"), "uniqueId", kind + ":" + p.get("placeId"), "name", p.get("placeName"), "phone", p.get("phone"),
						"fax", p.get("fax"), "address1", p.get("street1"), "city", p.get("city"), "state", p.get("state"), "zip", p.get("zip"),
						"latitude", p.get("latitude"), "longitude", p.get("longitude")));
		return m("response", m("status", "OK", kind.equals("hospital") ? "hospitals" : "pharmacies", hits));
	}

	/** Whether the fields, joined, hold every word (the words lower case). */
	static boolean holdsAll(String[] words, Object... fields) {
		StringBuilder hay = new StringBuilder();
		for (Object f : fields) hay.append(f == null ? "" : f).append(' ');
		String h = hay.toString().toLowerCase(Locale.ROOT);
		for (String w : words) if (!h.contains(w)) return false;
		return true;
	}

	public synchronized Map<String, Object> favorites(User caller) {
		List<Map<String, Object>> r = new ArrayList<>();
		for (String f : caller.favorites) {
			if (f.startsWith("group:")) {
				Group g = groups.get(f.substring(6));
				if (g != null) r.add(contactJson(g, caller));
			} else if (users.containsKey(f)) r.add(contactJson(users.get(f), caller));
		}
		return m("contacts", r);
	}

	/** The contact paths take a group's id as well: an id that names a group and no staff member. */
	public synchronized boolean groupOnly(String id) {
		return groups.containsKey(id) && !users.containsKey(id);
	}

	public synchronized Map<String, Object> addFavorite(User caller, String id, boolean group) {
		String key = group ? "group:" + id : id;
		Map<String, Object> json;
		if (group) {
			Group g = groups.get(id);
			if (g == null || g.isOrg() || !canSee(caller, g)) throw new Fail(404, "No such group: " + id);
			json = contactJson(g, caller);
		} else {
			User u = users.get(id);
			if (u == null || u == caller || !canSee(caller, u)) throw new Fail(404, "No such contact: " + id);
			json = contactJson(u, caller);
		}
		if (!caller.favorites.add(key)) return exception(json.get("name") + " is already in your contacts.");
		json.put("isContact", "true");
		return m("status", "OK", "contact", json);
	}

	public synchronized Map<String, Object> removeFavorite(User caller, String id, boolean group) {
		if (!caller.favorites.remove(group ? "group:" + id : id)) return exception("That entry is not in your contacts.");
		return m("status", "OK");
	}

	public synchronized Map<String, Object> detail(User caller, String id) {
		User u = users.get(id);
		if (u == null || !canSee(caller, u)) throw new Fail(404, "No such directory entry: " + id);
		return detailJson(u, caller);
	}

	public synchronized Map<String, Object> directoryResult(User caller, String id) {
		User u = users.get(id);
		if (u == null || !canSee(caller, u)) throw new Fail(404, "No such directory entry: " + id);
		return m("directoryResult", contactJson(u, caller));
	}

	public synchronized List<Map<String, Object>> associatedGroups(User caller, String id) {
		List<Map<String, Object>> r = new ArrayList<>();
		Group g = groups.get(id);
		User u = users.get(id);
		if (g != null && canSee(caller, g)) {
			r.add(groupJson(g));
		} else if (u != null && canSee(caller, u)) {
			for (String gid : u.groups) if (!groups.get(gid).isOrg()) r.add(groupJson(groups.get(gid)));
		} else {
			throw new Fail(404, "No such directory entry: " + id);
		}
		return r;
	}

	public synchronized Map<String, Object> organizationGroup(User caller, String id) {
		Group g = groups.get(id);
		if (g == null || !canSee(caller, g)) throw new Fail(404, "No such group: " + id);
		List<Map<String, Object>> subs = new ArrayList<>(), members = new ArrayList<>();
		for (Group s : groups.values())
			if (id.equals(s.parentId)) subs.add(m("id", s.id, "name", s.name, "showIcon", "true", "iconPath", imageUri(s)));
		for (User u : users.values())
			if (u.groups.contains(id)) {
				Map<String, Object> j = contactJson(u, caller);
				Map<String, Object> office = mapOf(contact(u).get("primaryOffice"));
				j.put("address1", office.getOrDefault("street1", ""));
				j.put("address2", office.getOrDefault("street2", ""));
				j.put("city", office.getOrDefault("city", ""));
				j.put("state", office.getOrDefault("state", ""));
				j.put("zip", office.getOrDefault("zip", ""));
				j.put("physicianLocationPlaceName", office.getOrDefault("name", ""));
				members.add(j);
			}
		return m("organizationalGroup", m("id", g.id, "name", g.name, "iconPath", imageUri(g), "showIcon", "true", "subgroups", subs, "members", members));
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> mapOf(Object o) {
		return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
	}

	// ------------------------------------------------------------------ profile, status, routing, preferences

	@SuppressWarnings("unchecked")
	public synchronized Map<String, Object> updateProfile(User caller, String key, Map<String, Object> body) {
		self(caller, key);
		Map<String, Object> c = contact(caller);
		for (Map.Entry<String, Object> e : body.entrySet()) {
			String k = e.getKey();
			Object v = e.getValue();
			if (v == null) continue;
			switch (k) {
				case "firstName": case "lastName":
					if (!String.valueOf(v).trim().isEmpty()) caller.info.put(k, String.valueOf(v).trim());
					break;
				case "cellNumber": case "primaryEmail": case "officeNumber": case "faxNumber": case "homePhone": case "pagerNumber":
				case "otherPhone1": case "otherPhone2": case "secondaryEmail":
					c.put(k, v);
					break;
				case "primaryOffice":
					Map<String, Object> office = mapOf(c.get("primaryOffice"));
					office.putAll((Map<String, Object>) v);
					c.put("primaryOffice", office);
					break;
				case "specialtyIds": case "languageIds":
					List<Integer> ids = new ArrayList<>();
					for (Object o : (List<Object>) v) ids.add(Integer.parseInt(String.valueOf(o)));
					caller.info.put(k, ids);
					break;
				case "groupId": case "photoBytes":
					break;
				default:
					caller.info.put(k, v);
			}
		}
		caller.updated = System.currentTimeMillis();
		return m("response", m("status", "OK"));
	}

	/** PUT /v3/user/status.json: status, message, covering physician and, when sent, a new photo. */
	public synchronized Map<String, Object> updateStatus(User caller, Map<String, Object> body) {
		int type;
		try {
			type = Integer.parseInt(String.valueOf(body.get("statusTypeID")));
		} catch (RuntimeException e) {
			throw new Fail(400, "statusTypeID is required");
		}
		if (!statusNames.containsKey(type)) throw new Fail(400, "Unknown status type " + type);
		String covering = body.get("coveringPhysicianID") == null ? null : String.valueOf(body.get("coveringPhysicianID"));
		if (covering != null && (!users.containsKey(covering) || !canSee(caller, users.get(covering))))
			throw new Fail(400, "Unknown covering physician " + covering);
		Map<String, Object> pic = mapOf(body.get("profilePicture"));
		if (pic.get("base64Bytes") != null) caller.photo = Base64.getMimeDecoder().decode(String.valueOf(pic.get("base64Bytes")));
		caller.statusTypeId = type;
		caller.statusMessage = body.get("comment") == null ? "" : String.valueOf(body.get("comment"));
		if (body.containsKey("coveringPhysicianID")) caller.coveringId = covering;
		caller.updated = System.currentTimeMillis();
		return detailJson(caller, caller);
	}

	public synchronized Map<String, Object> routingRules(User caller) {
		List<Map<String, Object>> rules = new ArrayList<>();
		for (Map.Entry<Integer, String> t : statusNames.entrySet()) {
			Map<String, Object> rule = m("status", m("statusTypeId", String.valueOf(t.getKey()), "statusTypeName", t.getValue()));
			String id = caller.routing.get(String.valueOf(t.getKey()));
			for (Map<String, Object> n : caller.numbers) if (n.get("id").equals(id)) rule.put("number", n);
			rules.add(rule);
		}
		return m("rules", rules);
	}

	static Map<String, Object> numberJson(Map<String, Object> n, int priority) {
		return m("id", str(n.get("id")), "name", str(n.get("name")), "number", str(n.get("number")),
				"extension", n.get("extension") == null ? "" : str(n.get("extension")), "priority", String.valueOf(priority),
				"status", n.get("status") == null ? "P" : str(n.get("status"))); // as NumberDisplayFragment reads it: A verified, P pending, F failed
	}

	public synchronized Map<String, Object> numbers(User caller, String key) {
		self(caller, key);
		return m("response", m("status", "OK", "numbers", new ArrayList<>(caller.numbers)));
	}

	public synchronized Map<String, Object> addNumber(User caller, String key, Map<String, Object> body) {
		self(caller, key);
		String digits = String.valueOf(body.get("number")).replaceAll("\\D", "");
		if (digits.length() < 10 || digits.length() > 15) return exception("Please add a valid number.");
		for (Map<String, Object> n : caller.numbers)
			if (digits.equals(n.get("number"))) {
				n.put("status", "A"); // asked again: the verification call has now been answered
				return m("status", "OK", "number", n);
			}
		String name = isBlank(str(body.get("name"))) ? "Phone" : str(body.get("name")).trim();
		Map<String, Object> n = numberJson(m("id", nextId(), "name", name, "number", digits, "status", "P"), caller.numbers.size() + 1);
		caller.numbers.add(n);
		return m("status", "OK", "number", n);
	}

	public synchronized Map<String, Object> deleteNumber(User caller, String key, String numberId) {
		self(caller, key);
		if (!caller.numbers.removeIf(n -> n.get("id").equals(numberId))) throw new Fail(404, "No such number " + numberId);
		caller.routing.values().removeIf(numberId::equals);
		return m("response", m("status", "OK"));
	}

	public synchronized Map<String, Object> setDefaultNumber(User caller, String key, String statusTypeId, String numberId) {
		self(caller, key);
		try {
			if (!statusNames.containsKey(Integer.parseInt(statusTypeId))) throw new Fail(400, "Unknown status type " + statusTypeId);
		} catch (NumberFormatException e) {
			throw new Fail(400, "Unknown status type " + statusTypeId);
		}
		if (caller.numbers.stream().noneMatch(n -> n.get("id").equals(numberId))) throw new Fail(404, "No such number " + numberId);
		caller.routing.put(statusTypeId, numberId);
		return numbers(caller, key);
	}

	public synchronized Map<String, Object> preferences(User caller, String key) {
		self(caller, key);
		List<Map<String, Object>> r = new ArrayList<>();
		for (Map<String, Object> p : caller.preferences) {
			Map<String, Object> c = new LinkedHashMap<>(p);
			c.putIfAbsent("comment", "");
			r.add(c);
		}
		return m("preferences", r);
	}

	public synchronized Map<String, Object> putPreferences(User caller, String key, Map<String, Object> body) {
		self(caller, key);
		for (Map<String, Object> in : list(body.get("preferences"))) {
			if (in == null) continue;
			Map<String, Object> target = null;
			for (Map<String, Object> p : caller.preferences)
				if (String.valueOf(p.get("preferenceTypeId")).equals(String.valueOf(in.get("preferenceTypeId")))
						|| (in.get("preferenceTypeName") != null && in.get("preferenceTypeName").equals(p.get("preferenceTypeName")))) target = p;
			if (target == null) {
				if (in.get("preferenceTypeId") == null || in.get("categoryTypeId") == null) throw new Fail(400, "Unknown preference");
				caller.preferences.add(target = new LinkedHashMap<>(in));
			}
			if (in.get("value") != null) target.put("value", String.valueOf(in.get("value")));
			if (in.get("comment") != null) target.put("comment", in.get("comment"));
		}
		return preferences(caller, key);
	}

	public synchronized Map<String, Object> addDeviceToken(User caller, Map<String, Object> body) {
		if (isBlank(str(body.get("token")))) throw new Fail(400, "token is required");
		caller.deviceTokens.add(str(body.get("token")));
		return m("response", m("status", "OK"));
	}

	public synchronized Map<String, Object> removeDeviceTokens(User caller) {
		caller.deviceTokens.clear();
		return m("response", m("status", "OK"));
	}

	// ------------------------------------------------------------------ calls

	public synchronized Map<String, Object> callNumber(User caller, String kind, String id) {
		String number = null;
		if (kind.equals("external-linked")) {
			for (User u : users.values())
				if (canSee(caller, u)) for (Map<String, Object> e : list(u.info.get("externalUserInfos")))
					if (id.equals(str(e.get("externalUserInfoId")))) number = str(e.get("voiceNumber"));
		} else {
			User u = users.get(id);
			if (u == null || !canSee(caller, u)) throw new Fail(404, "No such directory entry: " + id);
			if (kind.equals("external-OP")) {
				number = str(contact(u).get("officeNumber"));
				if (number == null) number = str(mapOf(contact(u).get("primaryOffice")).get("phone"));
			} else {
				Map<String, Object> routed = routedNumber(u);
				number = routed != null ? str(routed.get("number")) : str(u.info.get("networkNumber"));
				if (number == null) number = str(contact(u).get("cellNumber"));
			}
		}
		return number == null ? exception("No number to call.") : m("vaaPhoneNumber", number);
	}

	public synchronized Map<String, Object> voiceToken(User caller, String key) {
		self(caller, key);
		return m("value", "VT." + caller.staffId + "." + UUID.randomUUID().toString().replace("-", ""), "expires", iso(System.currentTimeMillis() + 3600000));
	}

	// ------------------------------------------------------------------ secure texts

	String participantsKey(String from, String to) {
		if (to.contains(":")) return to;
		return from.compareTo(to) < 0 ? from + "|" + to : to + "|" + from;
	}

	static String normalizeMulti(String to) {
		TreeSet<String> ids = new TreeSet<>(List.of(to.substring(to.indexOf(':') + 1).split("\\|")));
		ids.remove("");
		return "multi:" + String.join("|", ids);
	}

	/** Recipients (users other than the sender) of a "to" address; checks the organisation rules. */
	List<User> recipients(User from, String to) {
		List<User> r = new ArrayList<>();
		if (to.startsWith("group:")) {
			Group g = groups.get(to.substring(6));
			if (g == null || !canSee(from, g)) throw new Fail(404, "No such group: " + to);
			if ("false".equals(groups.get(g.orgId()).rules.get("allowGroupText")))
				throw new Fail(400, "Group texting is not allowed in " + groups.get(g.orgId()).name + ".");
			for (User u : users.values()) if (u != from && u.groups.contains(g.id)) r.add(u);
		} else if (to.startsWith("multi:")) {
			for (String id : to.substring(6).split("\\|")) {
				if (id.contains(":")) { // a group, e-mail or SMS member, as the composer and VSTHelper.addNewUsers write them
					for (User u : recipients(from, id)) if (!r.contains(u)) r.add(u);
					continue;
				}
				User u = users.get(id);
				if (u == null || !canSee(from, u)) throw new Fail(404, "No such recipient: " + id);
				if (u != from && !r.contains(u)) r.add(u);
			}
		} else if (to.startsWith("sms:") || to.startsWith("email:")) {
			if (!anyRuleTrue(from, "allowAnonymousText")) throw new Fail(400, "Texting people outside the network is not allowed.");
		} else {
			User u = users.get(to);
			if (u == null || !canSee(from, u)) throw new Fail(404, "No such recipient: " + to);
			if (u != from) r.add(u);
		}
		return r;
	}

	/** Stores a message with one copy for the sender and one per recipient, and pushes it unless scheduled. */
	Message createMessage(User sender, Map<String, Object> body, long now, boolean push) {
		String to = str(body.get("to"));
		if (isBlank(to)) throw new Fail(400, "to is required");
		if (to.startsWith("multi:")) to = normalizeMulti(to);
		List<User> rcpt = recipients(sender, to);
		String text = body.get("message") == null ? "" : String.valueOf(body.get("message"));
		List<String> files = new ArrayList<>();
		for (Map<String, Object> a : list(body.get("attachments"))) {
			String f = str(a.get("filename"));
			if (!attachments.containsKey(f)) throw new Fail(400, "Unknown attachment " + f);
			files.add(f);
		}
		if (text.trim().isEmpty() && files.isEmpty()) throw new Fail(400, "A message or an attachment is required");
		String subject = body.get("threadSubject") == null ? "" : String.valueOf(body.get("threadSubject"));
		String key = participantsKey(sender.staffId, to) + "#" + subject.trim().toLowerCase(Locale.ROOT);
		Conv given = threads.get(str(body.get("threadID"))); // an existing conversation the sender is in
		Conv th = given != null && copies.stream().anyMatch(c -> c.m.thread == given && c.owner.equals(sender.staffId)) ? given : null;
		if (th == null) for (Conv t : threads.values()) if (t.key.equals(key)) th = t;
		if (th == null) {
			th = new Conv();
			th.id = nextId(); // numeric: the conversation list uses it as the row's view id (toInt)
			th.key = key;
			th.subject = subject;
			th.to = to;
			threads.put(th.id, th);
		}
		Message msg = new Message();
		msg.id = Long.parseLong(nextId());
		msg.uniqueId = isBlank(str(body.get("uniqueId"))) ? UUID.randomUUID().toString() : str(body.get("uniqueId"));
		msg.from = sender.staffId;
		msg.to = to;
		msg.thread = th;
		msg.body = text;
		msg.kind = 1;
		msg.source = body.get("source") == null ? "WEB" : str(body.get("source"));
		msg.priority = body.get("priority") == null ? "0" : str(body.get("priority"));
		msg.created = now;
		long sched = parseTime(str(body.get("scheduled")));
		msg.scheduled = sched > now ? sched : 0;
		long span;
		try {
			span = Long.parseLong(String.valueOf(body.get("expirationSpan")));
		} catch (RuntimeException e) {
			span = defaultExpirationSeconds(sender);
		}
		msg.span = span;
		msg.expiration = Math.max(now, msg.scheduled) + span * 1000L;
		msg.metadata = body.get("metadata") == null ? null : mapOf(body.get("metadata"));
		msg.replyId = str(body.get("secureTextReplyId")); // the answer to a multiple-choice message
		msg.attachments = files;
		for (User u : rcpt) msg.recipients.add(u.staffId);
		messages.add(msg);
		Copy mine = copy(msg, sender.staffId, 1, to);
		if (rcpt.isEmpty() && !to.equals(sender.staffId)) mine.delivered = now; // handed to the outside (sms/e-mail)
		for (User u : rcpt) copy(msg, u.staffId, 2, (to.startsWith("group:") || to.startsWith("multi:")) ? to : sender.staffId);
		if (push && msg.scheduled == 0) deliverPush(msg, "NEW");
		return msg;
	}

	Copy copy(Message msg, String owner, int type, String otherParty) {
		Copy c = new Copy();
		c.ownerId = Long.parseLong(nextId());
		c.m = msg;
		c.owner = owner;
		c.type = type;
		c.otherParty = otherParty;
		c.updated = msg.created;
		copies.add(c);
		return c;
	}

	void deliverPush(Message msg, String action) {
		for (Copy c : copies)
			if (c.m == msg && !c.owner.equals(msg.from) && c.deleted == 0) {
				Map<String, Object> data = m("action", action, "text", copyJson(c), "staff", staffMap(List.of(msg), false));
				if (pusher.push(c.owner, "/secure-text/text", data)) c.notified = System.currentTimeMillis();
			}
	}

	/** Sender's copy changed (delivered/read): tell the sender's devices. */
	void pushUpdate(Message msg) {
		for (Copy c : copies)
			if (c.m == msg && c.owner.equals(msg.from) && c.type == 1)
				pusher.push(c.owner, "/secure-text/text", m("action", "UPDATE", "text", copyJson(c), "staff", staffMap(List.of(msg), false)));
	}

	boolean visible(Copy c, long now) {
		return c.deleted == 0 && (c.type == 1 || c.m.scheduled <= now) && c.m.expiration > now;
	}

	/** One owner's copy as the secure-text parsers read it. */
	Map<String, Object> copyJson(Copy c) {
		Message msg = c.m;
		long sent = msg.scheduled > 0 ? msg.scheduled : msg.created;
		long delivered = c.delivered, read = c.read, notified = c.notified;
		if (c.type == 1 && !msg.recipients.isEmpty()) { // the sender sees the first recipient's progress
			delivered = read = notified = Long.MAX_VALUE;
			for (Copy o : copies)
				if (o.m == msg && o.type != 1) {
					delivered = Math.min(delivered, o.delivered > 0 ? o.delivered : Long.MAX_VALUE);
					read = Math.min(read, o.read > 0 ? o.read : Long.MAX_VALUE);
					notified = Math.min(notified, o.notified > 0 ? o.notified : Long.MAX_VALUE);
				}
			delivered = delivered == Long.MAX_VALUE ? 0 : delivered;
			read = read == Long.MAX_VALUE ? 0 : read;
			notified = notified == Long.MAX_VALUE ? 0 : notified;
		}
		Map<String, Object> r = m("secureTextId", msg.id, "secureTextOwnerId", c.ownerId, "uniqueId", msg.uniqueId, "threadID", msg.thread.id,
				"threadSubject", msg.thread.subject, "message", msg.body, "from", msg.from, "to", msg.to, "owner", c.owner,
				"otherParty", c.otherParty, "type", c.type, "messageType", msg.kind == 6 ? "SYSTEM" : "TEXT", "source", msg.source,
				"priority", msg.priority, "created", iso(msg.created), "sent", iso(sent), "updated", iso(Math.max(c.updated, Math.max(delivered, read))),
				"scheduled", msg.scheduled > 0 ? iso(msg.scheduled) : "", "expiration", iso(msg.expiration), "expirationSpan", String.valueOf(msg.span),
				"notified", iso(notified), "delivered", iso(delivered), "read", iso(read));
		if (c.deleted > 0) r.put(c.type == 1 ? "fromDeleted" : "toDeleted", iso(c.deleted));
		{ // always a list, empty when none: the parsers set a missing one to null, which SecureText's list can't hold
			List<Map<String, Object>> files = new ArrayList<>();
			for (String f : msg.attachments) files.add(m("filename", f));
			r.put("attachments", files);
		}
		if (msg.metadata != null) r.put("metadata", msg.metadata);
		if (msg.replyId != null) r.put("secureTextReplyId", msg.replyId);
		return r;
	}

	/** Staff entries for the people (and groups) in these messages; list responses prefix group names with "group:". */
	Map<String, Object> staffMap(Collection<Message> msgs, boolean prefixGroups) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (Message msg : msgs) {
			List<String> ids = new ArrayList<>(msg.recipients);
			ids.add(0, msg.from);
			for (String id : ids) if (users.containsKey(id)) r.put(id, staffJson(users.get(id)));
			if (msg.to.startsWith("group:") && groups.containsKey(msg.to.substring(6))) {
				String name = groups.get(msg.to.substring(6)).name;
				r.put(msg.to, prefixGroups ? "group:" + name : name);
			}
		}
		return r;
	}

	public synchronized Map<String, Object> send(User caller, Map<String, Object> body) {
		if (!caller.staffId.equals(str(body.get("from"))) && !caller.staffId.equals(str(body.get("owner"))))
			throw new Fail(400, "from must be the signed-in user");
		String uid = str(body.get("uniqueId"));
		for (Copy c : copies) // a resend of a queued message returns the stored one
			if (uid != null && c.m.uniqueId.equals(uid) && c.owner.equals(caller.staffId) && c.type == 1)
				return m("secureTexts", List.of(copyJson(c)), "staffMap", staffMap(List.of(c.m), false));
		Message msg = createMessage(caller, body, System.currentTimeMillis(), true);
		for (Copy c : copies)
			if (c.m == msg && c.type == 1) return m("secureTexts", List.of(copyJson(c)), "staffMap", staffMap(List.of(msg), false));
		throw new Fail(500, "message not stored");
	}

	public synchronized Map<String, Object> texts(User caller, String sdt, int first, int max) {
		long now = System.currentTimeMillis(), since = parseTime(sdt);
		List<Copy> mine = new ArrayList<>();
		for (Copy c : copies)
			if (c.owner.equals(caller.staffId) && visible(c, now) && Math.max(c.m.created, c.m.scheduled) >= since) mine.add(c);
		mine.sort(Comparator.comparingLong((Copy c) -> c.m.created).thenComparingLong(c -> c.ownerId));
		List<Map<String, Object>> items = new ArrayList<>();
		List<Message> msgs = new ArrayList<>();
		for (int i = Math.max(0, first); i < mine.size() && items.size() < Math.max(0, max); i++) {
			items.add(copyJson(mine.get(i)));
			msgs.add(mine.get(i).m);
		}
		return m("ownerStaffId", caller.staffId, "texts", m("firstResult", first, "maxResults", max, "totalItems", mine.size(), "items", items),
				"staffMap", staffMap(msgs, true));
	}

	Copy ownCopy(User caller, java.util.function.Predicate<Copy> p) {
		long now = System.currentTimeMillis();
		for (Copy c : copies) if (c.owner.equals(caller.staffId) && visible(c, now) && p.test(c)) return c;
		throw new Fail(404, "No such secure text");
	}

	public synchronized Map<String, Object> singleText(User caller, String uid, String type) {
		Copy c = ownCopy(caller, x -> x.m.uniqueId.equals(uid) && (isBlank(type) || String.valueOf(x.type).equals(type)));
		return m("secureText", copyJson(c), "staffMap", staffMap(List.of(c.m), false));
	}

	public synchronized Map<String, Object> textByOwnerId(User caller, String ownerId) {
		Copy c = ownCopy(caller, x -> String.valueOf(x.ownerId).equals(ownerId));
		return m("secureText", copyJson(c), "staffMap", staffMap(List.of(c.m), false));
	}

	/** Delivery (read=false) or read (read=true) receipts for the caller's received copies. */
	public synchronized Map<String, Object> receipts(User caller, List<String> uids, boolean read) {
		long now = System.currentTimeMillis();
		List<Map<String, Object>> r = new ArrayList<>();
		Set<Message> changed = new LinkedHashSet<>();
		for (Copy c : copies)
			if (c.owner.equals(caller.staffId) && uids.contains(c.m.uniqueId) && visible(c, now)) {
				if (c.type != 1) {
					if (c.delivered == 0) {
						c.delivered = now;
						changed.add(c.m);
					}
					if (read && c.read == 0) {
						c.read = now;
						changed.add(c.m);
					}
				}
				r.add(copyJson(c));
			}
		for (Message msg : changed) pushUpdate(msg);
		return m("secureTexts", r);
	}

	public synchronized Map<String, Object> deleteTexts(User caller, List<String> uids) {
		long now = System.currentTimeMillis();
		List<String> done = new ArrayList<>();
		for (Copy c : copies)
			if (c.owner.equals(caller.staffId) && c.deleted == 0 && uids.contains(c.m.uniqueId)) {
				c.deleted = now;
				done.add(c.m.uniqueId);
			}
		return m("status", "OK", "uniqueIds", done);
	}

	public synchronized Map<String, Object> deleteThread(User caller, String threadId) {
		long now = System.currentTimeMillis();
		int n = 0;
		for (Copy c : copies)
			if (c.owner.equals(caller.staffId) && c.deleted == 0 && c.m.thread.id.equals(threadId)) {
				c.deleted = now;
				n++;
			}
		if (n == 0) throw new Fail(404, "No such conversation: " + threadId);
		pusher.push(caller.staffId, "/secure-text/text", m("action", "DELETE", "text", m("threadID", threadId)));
		return m("status", "OK", "deleted", n);
	}

	/** Subject and/or participant change; every participant gets a system message about it. */
	public synchronized Map<String, Object> changeThread(User caller, Map<String, Object> body) {
		Conv th = threads.get(str(body.get("threadId")));
		if (th == null || copies.stream().noneMatch(c -> c.m.thread == th && c.owner.equals(caller.staffId))) throw new Fail(404, "No such conversation");
		List<String> notes = new ArrayList<>();
		String to = th.to;
		if (!isBlank(str(body.get("recipientURI")))) {
			to = str(body.get("recipientURI"));
			if (to.startsWith("multi:")) to = normalizeMulti(to);
			recipients(caller, to);
			notes.add(fullName(caller) + " updated the participants.");
		}
		if (body.get("subject") != null) {
			th.subject = str(body.get("subject"));
			notes.add(fullName(caller) + " changed the subject to \"" + th.subject + "\".");
		}
		if (notes.isEmpty()) throw new Fail(400, "Nothing to change");
		th.to = to;
		th.key = participantsKey(caller.staffId, to) + "#" + th.subject.trim().toLowerCase(Locale.ROOT);
		for (Copy c : copies) if (c.m.thread == th) c.updated = System.currentTimeMillis();
		Map<String, Object> sys = m("to", to, "threadSubject", th.subject, "message", String.join(" ", notes), "source", "system",
				"threadID", th.id); // filed in this conversation, not in another one with the same people and subject
		Message msg = createMessage(caller, sys, System.currentTimeMillis(), false);
		msg.kind = 6;
		for (Copy c : copies) if (c.m == msg) c.type = 6;
		deliverPush(msg, "NEW");
		return m("status", "OK", "threadID", th.id);
	}

	/** Releases scheduled messages whose time has come; called every few seconds. */
	public synchronized void releaseDue() {
		long now = System.currentTimeMillis();
		for (Message msg : messages)
			if (msg.scheduled > 0 && msg.scheduled <= now && !msg.released) {
				msg.released = true;
				deliverPush(msg, "SCHEDULED");
			}
	}

	// ------------------------------------------------------------------ attachments

	public synchronized Map<String, Object> upload(User caller, String original, String contentType, byte[] data) {
		if (data == null || data.length == 0) throw new Fail(400, "Empty file");
		Attachment a = new Attachment();
		a.original = isBlank(original) ? "file" : original.replaceAll("[^A-Za-z0-9._-]", "_");
		a.name = nextId() + "-" + a.original;
		a.contentType = isBlank(contentType) || contentType.startsWith("application/octet") ? contentType(a.original) : contentType;
		a.uploader = caller.staffId;
		a.data = data;
		attachments.put(a.name, a);
		return m("filename", m("messageGUID", UUID.randomUUID().toString(), "originalFilename", a.original, "serverFileName", a.name));
	}

	public synchronized Attachment attachment(User caller, String name) {
		Attachment a = attachments.get(name);
		if (a != null && (a.uploader.equals(caller.staffId)
				|| copies.stream().anyMatch(c -> c.owner.equals(caller.staffId) && c.m.attachments.contains(name)))) return a;
		throw new Fail(404, "No such attachment: " + name);
	}

	public synchronized Map<String, Object> deleteAttachment(User caller, String name) {
		Attachment a = attachments.get(name);
		if (a == null || !a.uploader.equals(caller.staffId)) throw new Fail(404, "No such attachment: " + name);
		if (messages.stream().anyMatch(x -> x.attachments.contains(name))) throw new Fail(409, "The attachment is part of a sent message");
		attachments.remove(name);
		return m("status", "OK");
	}

	// ------------------------------------------------------------------ voicemail

	Map<String, Object> vmJson(Voicemail v) {
		User owner = users.get(v.owner);
		// The app reads a voicemail's sent date as epoch milliseconds (DBQueries.insertVoiceMessage, VoiceMailAdapter).
		return m("messageId", v.id, "sentDate", String.valueOf(v.sent), "dateSent", String.valueOf(v.sent),
				"content", "Voicemail from " + v.fromName + " (" + v.seconds + " s)", "priority", v.priority, "messageType", "VOICEMAIL",
				"opened", String.valueOf(v.opened > 0), "read", String.valueOf(v.opened > 0), "audioDuration", String.valueOf(v.seconds),
				"cc", "", "scheduledDelivery", "",
				"from", m("name", v.fromName, "id", v.fromId == null ? "" : v.fromId, "contactAddress", v.fromNumber == null ? "" : v.fromNumber,
						"contactType", v.fromId == null ? "voice" : "staff"),
				"to", m("name", fullName(owner), "id", owner.staffId, "contactAddress", owner.info.getOrDefault("networkNumber", ""), "contactType", "STAFF"));
	}

	public synchronized Map<String, Object> messageList(User caller, String key) {
		self(caller, key);
		List<Voicemail> mine = new ArrayList<>();
		for (Voicemail v : voicemails.values()) if (v.owner.equals(caller.staffId)) mine.add(v);
		mine.sort(Comparator.comparingLong((Voicemail v) -> v.sent).reversed());
		List<Map<String, Object>> r = new ArrayList<>();
		for (Voicemail v : mine) r.add(vmJson(v));
		return m("status", "OK", "messageSummaries", r);
	}

	Voicemail ownVoicemail(User caller, String id) {
		Voicemail v = voicemails.get(id);
		if (v == null || !v.owner.equals(caller.staffId)) throw new Fail(404, "No such voicemail: " + id);
		return v;
	}

	public synchronized Map<String, Object> voicemail(User caller, String id) {
		Voicemail v = ownVoicemail(caller, id);
		return m("response", m("voicemailMessage", vmJson(v)), "audio", m("duration", String.valueOf(v.seconds), "format", "mp3", "soundClipId", "clip-" + v.id));
	}

	public synchronized Map<String, Object> markVoicemailRead(User caller, String id) {
		Voicemail v = ownVoicemail(caller, id);
		if (v.opened == 0) v.opened = System.currentTimeMillis();
		return m("response", m("status", "OK", "voicemailMessage", vmJson(v)));
	}

	public synchronized Map<String, Object> deleteVoicemail(User caller, String key, String id) {
		self(caller, key);
		voicemails.remove(ownVoicemail(caller, id).id);
		return m("response", m("status", "OK"));
	}

	public synchronized byte[] voicemailAudio(User caller, String key, String id) {
		self(caller, key);
		return Media.silentMp3(ownVoicemail(caller, id).seconds);
	}

	/**
	 * Someone leaves a voicemail for owner (from a staff member, or from an outside number when
	 * fromKey names no user). The owner's devices hear of it twice on /secure-text/voicemail: when
	 * it is recorded and when its audio is ready (the app acts on the second notice of an id).
	 */
	public synchronized Voicemail leaveVoicemail(String ownerKey, String fromKey, int seconds) {
		User owner = user(ownerKey);
		User from = findUser(fromKey);
		Voicemail v = new Voicemail();
		v.id = nextId();
		v.owner = owner.staffId;
		v.fromId = from == null ? null : from.staffId;
		v.fromName = from == null ? fromKey : fullName(from);
		v.fromNumber = from == null ? fromKey : str(from.info.get("networkNumber"));
		v.sent = System.currentTimeMillis();
		v.seconds = Math.max(1, seconds);
		v.priority = "0";
		voicemails.put(v.id, v);
		pusher.push(owner.staffId, "/secure-text/voicemail", m("action", "NEW", "voicemail", vmJson(v)));
		pusher.push(owner.staffId, "/secure-text/voicemail", m("action", "AUDIO_READY", "voicemail", vmJson(v)));
		return v;
	}

	// ------------------------------------------------------------------ lookups, places, support

	public synchronized Map<String, Object> specialties(Integer parentId) {
		List<Map<String, Object>> src = specialties;
		if (parentId != null) {
			src = null;
			for (Map<String, Object> s : specialties) if (((Number) s.get("specialtyId")).intValue() == parentId) src = list(s.get("sub"));
			if (src == null) throw new Fail(404, "No such specialty: " + parentId);
		}
		List<Map<String, Object>> r = new ArrayList<>();
		for (Map<String, Object> s : src) r.add(m("specialtyId", s.get("specialtyId"), "specialtyName", s.get("specialtyName"), "amaCode", s.get("amaCode")));
		return m("response", m("status", "OK", "specialties", r));
	}

	public synchronized Map<String, Object> languages() {
		return m("response", m("status", "OK", "languages", languages));
	}

	public synchronized Map<String, Object> hospital(String id) {
		for (Map<String, Object> h : hospitals)
			if (id.equals(h.get("placeId"))) {
				Map<String, Object> r = new LinkedHashMap<>(h);
				r.put("placeDiscrim", "Hospital");
				return m("response", m("status", "OK", "hospital", r));
			}
		return m("response", exception("No hospital with id " + id + "."));
	}

	public synchronized Map<String, Object> pharmacy(String id) {
		for (Map<String, Object> p : pharmacies)
			if (id.equals(p.get("placeId"))) {
				Map<String, Object> r = new LinkedHashMap<>(p);
				r.put("placeDiscrim", "Pharmacy");
				return m("pharmacy", r);
			}
		throw new Fail(404, "No pharmacy with id " + id);
	}

	public synchronized Map<String, Object> location(User caller, String id) {
		User u = users.get(id);
		if (u == null || !canSee(caller, u)) throw new Fail(404, "No such directory entry: " + id);
		Map<String, Object> office = mapOf(contact(u).get("primaryOffice"));
		return m("location", office.isEmpty() ? m() : m("place", m("placeName", office.getOrDefault("name", ""))));
	}

	public synchronized Map<String, Object> supportStatus(String url) {
		Map<String, Object> r = new LinkedHashMap<>(support);
		Map<String, Object> service = new LinkedHashMap<>(mapOf(support.get("service")));
		service.put("url", url);
		r.put("service", service);
		return r;
	}

	public synchronized Map<String, Object> health() {
		return m("status", "OK", "serverTime", iso(System.currentTimeMillis()), "uptimeSeconds", (System.currentTimeMillis() - started) / 1000,
				"users", users.size(), "secureTexts", messages.size());
	}

	public synchronized void addFeedback(String from, String text) {
		feedback.add(m("from", from, "text", text, "received", iso(System.currentTimeMillis())));
	}

	public synchronized byte[] photo(boolean group, String id) {
		if (!group && users.containsKey(id) && users.get(id).photo != null) return users.get(id).photo;
		if (group ? !groups.containsKey(id) : !users.containsKey(id)) throw new Fail(404, "No such image");
		return Media.png((group ? "g" : "u").hashCode() * 31 + id.hashCode(), 96);
	}

	/** Generated media: small PNG pictures, a one-page PDF and silent MP3 audio. */
	static final class Media {
		static byte[] png(int seed, int size) {
			int r = 80 + Math.abs(seed % 150), g = 80 + Math.abs((seed / 7) % 150), b = 80 + Math.abs((seed / 49) % 150);
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < size; y++) {
				raw.write(0);
				for (int x = 0; x < size; x++) {
					int dx = x - size / 2, dy = y - size / 2;
					boolean in = dx * dx + dy * dy < size * size / 9;
					raw.write(in ? 255 : r);
					raw.write(in ? 255 : g);
					raw.write(in ? 255 : b);
				}
			}
			try {
				ByteArrayOutputStream z = new ByteArrayOutputStream();
				try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
					raw.writeTo(d);
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
				ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
				ihdr.write(int4(size));
				ihdr.write(int4(size));
				ihdr.write(new byte[] {8, 2, 0, 0, 0});
				chunk(out, "IHDR", ihdr.toByteArray());
				chunk(out, "IDAT", z.toByteArray());
				chunk(out, "IEND", new byte[0]);
				return out.toByteArray();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		static byte[] int4(int v) {
			return new byte[] {(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
		}

		static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
			out.write(int4(data.length));
			byte[] t = type.getBytes(StandardCharsets.US_ASCII);
			out.write(t);
			out.write(data);
			CRC32 crc = new CRC32();
			crc.update(t);
			crc.update(data);
			out.write(int4((int) crc.getValue()));
		}

		static byte[] pdf(String text) {
			String safe = text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
			String stream = "BT /F1 14 Tf 72 720 Td (" + safe + ") Tj ET";
			String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
					"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
					"<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
			StringBuilder sb = new StringBuilder("%PDF-1.4\n");
			int[] offsets = new int[objs.length];
			for (int i = 0; i < objs.length; i++) {
				offsets[i] = sb.length();
				sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
			}
			int xref = sb.length();
			sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
			for (int o : offsets) sb.append(String.format("%010d 00000 n \n", o));
			sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
			return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
		}

		/** MPEG-1 Layer III, 128 kbit/s, 44.1 kHz mono frames with empty side info: silence. */
		static byte[] silentMp3(int seconds) {
			int frames = (int) Math.ceil(seconds * 44100.0 / 1152), len = 417;
			byte[] out = new byte[frames * len];
			for (int f = 0; f < frames; f++) {
				out[f * len] = (byte) 0xFF;
				out[f * len + 1] = (byte) 0xFB;
				out[f * len + 2] = (byte) 0x90;
				out[f * len + 3] = (byte) 0xC0;
			}
			return out;
		}
	}
}
