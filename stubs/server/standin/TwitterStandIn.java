// The Twitter stand-in (stubs/): the Twitter service can't be had here, so this small HTTP server on
// the loopback address plays it for the app: OAuth sign-in, the REST calls the app makes, the user
// stream and the users' icons and media. All state is kept in memory, seeded from seed.txt.
// Run alone: mvn -B -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=standin.TwitterStandIn -Dexec.args=18080
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

public final class TwitterStandIn {
	/**
	 * A single limit of 180 applies to every endpoint, and it is only reported, never enforced.
	 * The service sets its limits per endpoint and answers 429 once a limit runs out.
	 */
	private static final int RATE_LIMIT = 180;
	/** The endpoints whose rate limits the app reads (GetLateLimits). */
	private static final List<String> ENDPOINTS = Arrays.asList("statuses/user_timeline", "statuses/mentions_timeline",
			"statuses/home_timeline", "statuses/show/:id", "lists/statuses", "trends/place", "users/search",
			"users/suggestions", "search/tweets", "direct_messages");
	private static TwitterStandIn running;

	private final State state;
	private final HttpServer server;
	private final Random random = new Random();
	/** Request token to {secret, consumer key, callback, verifier, user id}. */
	private final Map<String, String[]> requestTokens = new HashMap<>();
	private final Map<String, Long> accessTokens = new HashMap<>();
	private final Map<String, String> tokenConsumers = new HashMap<>();
	private final Map<String, Integer> calls = new HashMap<>();
	private final List<StreamClient> streams = new CopyOnWriteArrayList<>();

	private static final class StreamClient {
		final long userId;
		final BlockingQueue<String> lines = new LinkedBlockingQueue<>();

		StreamClient(long userId) {
			this.userId = userId;
		}
	}

	private static final class HttpError extends Exception {
		private static final long serialVersionUID = 1L;
		final int status;
		final int code;

		HttpError(int status, int code, String message) {
			super(message);
			this.status = status;
			this.code = code;
		}
	}

	private TwitterStandIn(int port, String seed) throws IOException {
		state = new State("http://127.0.0.1:" + port);
		Seed.load(state, seed);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", this::handle);
		server.start();
	}

	/**
	 * Starts the stand-in on the port once for this process, seeded from stubs/server/seed.txt; when
	 * it runs already, its state goes back to the seed.
	 */
	public static synchronized void startOnce(int port) throws IOException {
		String seed = new String(Files.readAllBytes(Paths.get("stubs/server/seed.txt")), StandardCharsets.UTF_8);
		if (running == null) {
			running = new TwitterStandIn(port, seed);
		} else {
			synchronized (running.state) {
				running.state.clear();
				Seed.load(running.state, seed);
				running.requestTokens.clear();
				running.accessTokens.clear();
				running.tokenConsumers.clear();
				running.calls.clear();
			}
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		startOnce(port);
		System.out.println("Twitter stand-in on http://127.0.0.1:" + port);
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> p = params(ex);
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/oauth/")) {
				oauth(ex, path.substring(7), p);
			} else if (path.startsWith("/img/") || path.startsWith("/media/")) {
				image(ex, path);
			} else if (path.startsWith("/vine/timelines/posts/s/")) {
				vine(ex, path.substring(path.lastIndexOf('/') + 1));
			} else if (path.startsWith("/video/")) {
				send(ex, 200, "video/mp4", VIDEO);
			} else if (path.equals("/userstream/1.1/user.json")) {
				userStream(ex, caller(ex));
			} else if (path.startsWith("/1.1/")) {
				String call = path.substring(5).replaceAll("\\.json.*$", "");
				String answer;
				synchronized (state) {
					State.User me = caller(ex);
					calls.merge(me.id + " " + call.replaceAll("/\\d+$", "/:id"), 1, Integer::sum);
					answer = rest(ex.getRequestMethod(), call, p, me);
				}
				send(ex, 200, "application/json", answer);
			} else {
				throw new HttpError(404, 34, "Sorry, that page does not exist");
			}
		} catch (HttpError e) {
			send(ex, e.status, "application/json", new Json().put("errors",
					List.of(new Json().put("code", e.code).put("message", e.getMessage()))).toString());
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "application/json", new Json().put("errors",
					List.of(new Json().put("code", 131).put("message", String.valueOf(e)))).toString());
		}
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> form(String s, Map<String, String> into) {
		if (s != null && !s.isEmpty()) {
			for (String pair : s.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				into.put(decode(key), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
		return into;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** Query, form body and the parts of a multipart body; a file part's bytes are kept as "@name" (ISO-8859-1). */
	private Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = form(ex.getRequestURI().getRawQuery(), new LinkedHashMap<>());
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
			String text = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
				int head = part.indexOf("\r\n\r\n");
				if (head < 0) {
					continue;
				}
				String headers = part.substring(0, head);
				String content = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
				java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]+)\"").matcher(headers);
				if (m.find()) {
					if (headers.contains("filename=")) {
						p.put("@" + m.group(1), content);
					} else {
						p.put(m.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
					}
				}
			}
		} else if (body.length > 0) {
			form(new String(body, StandardCharsets.UTF_8), p);
		}
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth != null && auth.startsWith("OAuth ")) {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(auth);
			while (m.find()) {
				p.put(m.group(1), decode(m.group(2)));
			}
		}
		return p;
	}

	/** The picture of an uploaded file part, refused as the service does when it is none. */
	private static BufferedImage picture(String part) throws HttpError {
		try {
			BufferedImage img = part == null ? null : ImageIO.read(new ByteArrayInputStream(part.getBytes(StandardCharsets.ISO_8859_1)));
			if (img != null) {
				return img;
			}
		} catch (IOException e) {
			// not an image the JDK reads
		}
		throw new HttpError(400, 324, "Image file is missing or not valid.");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private State.User caller(HttpExchange ex) throws IOException, HttpError {
		Map<String, String> auth = new HashMap<>();
		String header = ex.getRequestHeaders().getFirst("Authorization");
		if (header != null) {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
			while (m.find()) {
				auth.put(m.group(1), decode(m.group(2)));
			}
		}
		synchronized (state) {
			// Only the access token picks the user; the OAuth signature, nonce and timestamp are
			// not checked. The service refuses a request whose signature does not match, with 401.
			Long id = accessTokens.get(auth.get("oauth_token"));
			if (id == null) {
				throw new HttpError(401, 89, "Invalid or expired token.");
			}
			return state.users.get(id);
		}
	}

	// ---------------------------------------------------------------- OAuth

	private void oauth(HttpExchange ex, String step, Map<String, String> p) throws IOException, HttpError {
		synchronized (state) {
			switch (step) {
			case "request_token": {
				String callback = p.getOrDefault("oauth_callback", "oob");
				String consumer = p.get("oauth_consumer_key");
				if (!"oob".equals(callback) && state.pinOnly.contains(consumer)) {
					throw new HttpError(401, 415, "Callback URL not approved for this client application.");
				}
				String token = "rt" + state.ids.incrementAndGet();
				requestTokens.put(token, new String[] { "rs" + random.nextInt(1000000), consumer, callback, null, null });
				send(ex, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + requestTokens.get(token)[0]
						+ "&oauth_callback_confirmed=true");
				return;
			}
			case "authorize": {
				String[] rt = requestTokens.get(p.get("oauth_token"));
				if (rt == null) {
					throw new HttpError(401, 89, "Invalid request token.");
				}
				// Sign-in is a link for each seeded user, with no password, and choosing one
				// approves the request token at once.
				State.User user = p.containsKey("screen_name") ? state.user(p.get("screen_name")) : null;
				if (user == null) {
					StringBuilder page = new StringBuilder("<html><body><h1>Sign in to Twitter</h1><ul>");
					for (State.User u : state.users.values()) {
						page.append("<li><a href=\"?oauth_token=").append(p.get("oauth_token")).append("&screen_name=")
								.append(u.screenName).append("\">@").append(u.screenName).append("</a></li>");
					}
					send(ex, 200, "text/html", page.append("</ul></body></html>").toString());
					return;
				}
				rt[3] = String.format("%07d", random.nextInt(10000000));
				rt[4] = String.valueOf(user.id);
				if ("oob".equals(rt[2])) {
					send(ex, 200, "text/html", "<html><body>PIN: <code id=\"oauth_pin\">" + rt[3] + "</code></body></html>");
				} else {
					ex.getResponseHeaders().set("Location", rt[2] + (rt[2].contains("?") ? "&" : "?") + "oauth_token="
							+ p.get("oauth_token") + "&oauth_verifier=" + rt[3]);
					send(ex, 302, "text/plain", "");
				}
				return;
			}
			case "access_token": {
				String[] rt = requestTokens.get(p.get("oauth_token"));
				if (rt == null || rt[3] == null || !rt[3].equals(p.get("oauth_verifier"))) {
					throw new HttpError(401, 32, "Could not authenticate you.");
				}
				requestTokens.remove(p.get("oauth_token"));
				long userId = Long.parseLong(rt[4]);
				String token = userId + "-" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
				accessTokens.put(token, userId);
				tokenConsumers.put(token, rt[1]);
				send(ex, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=as"
						+ Long.toHexString(random.nextLong() & Long.MAX_VALUE) + "&user_id=" + userId + "&screen_name="
						+ state.users.get(userId).screenName);
				return;
			}
			default:
				throw new HttpError(404, 34, "Sorry, that page does not exist");
			}
		}
	}

	/** Issues an access token for a seeded user without the sign-in pages, for tools that act as that user. */
	public static synchronized String tokenFor(String screenName) {
		synchronized (running.state) {
			State.User u = running.state.user(screenName);
			String token = u.id + "-tool" + running.state.ids.incrementAndGet();
			running.accessTokens.put(token, u.id);
			running.tokenConsumers.put(token, "web");
			return token;
		}
	}

	// ---------------------------------------------------------------- images

	/**
	 * Icons (/img/NAME[-VERSION]_SIZE.png), banners (/img/NAME_banner/SIZE) and media (/media/ID.png): an
	 * uploaded picture as it was sent, otherwise a plain one in the user's or medium's colour.
	 */
	private void image(HttpExchange ex, String path) throws IOException {
		String name = path.startsWith("/img/") ? path.substring(5).replaceAll("[-_/.].*$", "") : path.substring(7).replaceAll("[.:].*$", "");
		byte[] data;
		int width = 48;
		int height = 48;
		synchronized (state) {
			State.User u = state.user(name);
			State.Media m = path.startsWith("/media/") && name.matches("\\d+") ? state.media.get(Long.parseLong(name)) : null;
			// An uploaded icon is served exactly as it was sent for every size suffix, where the
			// service serves a copy scaled to each size.
			data = path.contains("_banner") ? null : u != null ? u.icon : m != null ? m.data : null;
			if (m != null) {
				width = m.width;
				height = m.height;
			} else if (path.contains("_banner")) {
				width = path.endsWith("mobile_retina") ? 640 : 1040;
				height = width / 2;
			}
		}
		if (data == null) {
			BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.9f));
			g.fillRect(0, 0, width, height);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			data = out.toByteArray();
		}
		send(ex, 200, "image/png", data);
	}

	/** A small MP4 file (its type box) that the stand-in serves for every video. */
	private static final byte[] VIDEO = { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm',
			'm', 'p', '4', '1' };

	/** The Vine post lookup: a tweet that links https://vine.co/v/ID is that post, with its picture and video. */
	private void vine(HttpExchange ex, String id) throws IOException, HttpError {
		synchronized (state) {
			for (State.Tweet t : state.tweets.values()) {
				if (t.text.contains("vine.co/v/" + id)) {
					send(ex, 200, "application/json", new Json().put("data", new Json().put("records", List.of(new Json()
							.put("postId", t.id).put("thumbnailUrl", state.base + "/media/vine-" + id + ".png")
							.put("videoLowURL", state.base + "/video/vine-" + id + ".mp4")))).toString());
					return;
				}
			}
		}
		throw new HttpError(404, 34, "Sorry, that page does not exist");
	}

	// ---------------------------------------------------------------- user stream

	private void userStream(HttpExchange ex, State.User me) throws IOException {
		StreamClient client = new StreamClient(me.id);
		List<Long> friends;
		synchronized (state) {
			friends = new ArrayList<>(me.following);
		}
		streams.add(client);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(200, 0);
		try (OutputStream out = ex.getResponseBody()) {
			out.write((new Json().put("friends", friends) + "\r\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
			while (true) {
				// A blank line goes out whenever no message arrives within 250 ms, far more often
				// than the service sends its keep-alive newlines.
				String line = client.lines.poll(250, TimeUnit.MILLISECONDS);
				out.write(((line == null ? "" : line) + "\r\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
		} catch (IOException | InterruptedException e) {
			// the app closed the stream
		} finally {
			streams.remove(client);
		}
	}

	private void push(long userId, String line) {
		for (StreamClient c : streams) {
			if (c.userId == userId) {
				c.lines.add(line);
			}
		}
	}

	/** A new tweet reaches its author, the author's followers and the users it mentions. */
	private void pushTweet(State.Tweet t) {
		for (State.User u : state.users.values()) {
			if (u.id == t.userId || u.following.contains(t.userId) || state.mentions(t, u)
					|| (t.retweetOf >= 0 && state.tweets.get(t.retweetOf).userId == u.id)) {
				push(u.id, state.tweet(t, u).toString());
			}
		}
	}

	private void pushEvent(String event, State.User source, State.User target, Json object) {
		for (State.User u : new State.User[] { source, target }) {
			push(u.id, new Json().put("event", event).put("created_at", State.date(new Date()))
					.put("source", state.user(source, u)).put("target", state.user(target, u))
					.put("target_object", object).toString());
		}
	}

	// ---------------------------------------------------------------- REST

	private static long num(Map<String, String> p, String key, long otherwise) {
		String v = p.get(key);
		return v == null || v.isEmpty() ? otherwise : Long.parseLong(v);
	}

	private State.User target(Map<String, String> p, String idKey, String nameKey) throws HttpError {
		State.User u = p.containsKey(idKey) ? state.users.get(num(p, idKey, -1)) : state.user(p.getOrDefault(nameKey, ""));
		if (u == null) {
			throw new HttpError(404, 50, "User not found.");
		}
		return u;
	}

	private State.Tweet status(long id) throws HttpError {
		State.Tweet t = state.tweets.get(id);
		if (t == null) {
			throw new HttpError(404, 144, "No status found with that ID.");
		}
		return t;
	}

	private State.UserList list(Map<String, String> p) throws HttpError {
		State.UserList l = state.lists.get(num(p, "list_id", -1));
		if (l == null) {
			throw new HttpError(404, 34, "Sorry, that page does not exist");
		}
		return l;
	}

	/** A list that the caller owns: the service lets no one else change it. */
	private State.UserList owned(Map<String, String> p, State.User me) throws HttpError {
		State.UserList l = list(p);
		if (l.ownerId != me.id) {
			throw new HttpError(403, 110, "You aren't allowed to change this list.");
		}
		return l;
	}

	/** The users suggested to the caller: those it does not follow yet. */
	private List<Json> suggested(State.User me) {
		List<Json> out = new ArrayList<>();
		for (State.User u : state.users.values()) {
			if (u.id != me.id && !me.following.contains(u.id)) {
				out.add(state.user(u, me));
			}
		}
		return out;
	}

	private static long lastNumber(String call) {
		return Long.parseLong(call.substring(call.lastIndexOf('/') + 1));
	}

	/** Pages tweets newest first with count, page, since_id and max_id. */
	private String timeline(List<State.Tweet> tweets, Map<String, String> p, State.User me) {
		long since = num(p, "since_id", -1);
		long max = num(p, "max_id", Long.MAX_VALUE);
		// count is not capped at 200 as it is on the service, so a larger count returns that many
		// tweets.
		int count = (int) num(p, "count", 20);
		long skip = (num(p, "page", 1) - 1) * count;
		List<Json> out = new ArrayList<>();
		for (State.Tweet t : tweets) {
			if (t.id > since && t.id <= max && skip-- <= 0 && out.size() < count) {
				out.add(state.tweet(t, me));
			}
		}
		return Json.array(out);
	}

	private String users(List<State.User> users, State.User me) {
		List<Json> out = new ArrayList<>();
		for (State.User u : users) {
			out.add(state.user(u, me));
		}
		// The whole list comes back in one answer with cursors always 0, where the service pages
		// followers, friends and members through cursors.
		return new Json().put("users", out).put("next_cursor", 0).put("next_cursor_str", "0")
				.put("previous_cursor", 0).put("previous_cursor_str", "0").toString();
	}

	private List<Long> mediaIds(Map<String, String> p) {
		List<Long> ids = new ArrayList<>();
		for (String id : p.getOrDefault("media_ids", "").split(",")) {
			if (!id.isEmpty() && state.media.containsKey(Long.parseLong(id))) {
				ids.add(Long.parseLong(id));
			}
		}
		return ids;
	}

	/** Keeps an uploaded picture as a new medium, at its own size. */
	private long newMedia(String part) throws HttpError {
		BufferedImage img = picture(part);
		State.Media m = new State.Media();
		m.id = state.ids.incrementAndGet();
		m.width = img.getWidth();
		m.height = img.getHeight();
		m.data = part.getBytes(StandardCharsets.ISO_8859_1);
		state.media.put(m.id, m);
		return m.id;
	}

	private String post(State.User me, Map<String, String> p, List<Long> media) {
		// The text is taken without any check on its length or on repeating the caller's last
		// status, both of which the service refuses (codes 186 and 187).
		State.Tweet t = state.addTweet(me.id, p.get("status"), state.source(tokenConsumers.get(p.get("oauth_token"))),
				num(p, "in_reply_to_status_id", -1), media);
		if (p.containsKey("lat") && p.containsKey("long")) {
			t.place = new double[] { Double.parseDouble(p.get("lat")), Double.parseDouble(p.get("long")) };
		}
		pushTweet(t);
		return state.tweet(t, me).toString();
	}

	private String rest(String method, String call, Map<String, String> p, State.User me) throws HttpError {
		switch (call) {
		case "statuses/home_timeline": {
			List<State.Tweet> home = new ArrayList<>();
			for (State.Tweet t : state.newestFirst()) {
				if (t.userId == me.id || me.following.contains(t.userId)) {
					home.add(t);
				}
			}
			return timeline(home, p, me);
		}
		case "statuses/mentions_timeline": {
			List<State.Tweet> mentions = new ArrayList<>();
			for (State.Tweet t : state.newestFirst()) {
				if (state.mentions(t, me)) {
					mentions.add(t);
				}
			}
			return timeline(mentions, p, me);
		}
		case "statuses/user_timeline": {
			State.User u = p.containsKey("user_id") || p.containsKey("screen_name") ? target(p, "user_id", "screen_name") : me;
			List<State.Tweet> own = new ArrayList<>();
			for (State.Tweet t : state.newestFirst()) {
				if (t.userId == u.id) {
					own.add(t);
				}
			}
			return timeline(own, p, me);
		}
		case "statuses/update":
			return post(me, p, mediaIds(p));
		case "statuses/update_with_media":
			return post(me, p, List.of(newMedia(p.getOrDefault("@media[]", p.get("@media")))));
		case "media/upload": {
			long id = newMedia(p.get("@media"));
			return new Json().put("media_id", id).put("media_id_string", String.valueOf(id))
					.put("size", state.media.get(id).data.length).toString();
		}
		case "favorites/list": {
			State.User u = p.containsKey("user_id") || p.containsKey("screen_name") ? target(p, "user_id", "screen_name") : me;
			List<State.Tweet> favs = new ArrayList<>();
			for (State.Tweet t : state.newestFirst()) {
				if (t.favoritedBy.contains(u.id)) {
					favs.add(t);
				}
			}
			return timeline(favs, p, me);
		}
		case "favorites/create":
		case "favorites/destroy": {
			State.Tweet t = status(num(p, "id", -1));
			boolean create = call.endsWith("create");
			if (create ? !t.favoritedBy.add(me.id) : !t.favoritedBy.remove(me.id)) {
				throw new HttpError(403, 139, create ? "You have already favorited this status." : "No status found with that ID.");
			}
			if (create) {
				pushEvent("favorite", me, state.users.get(t.userId), state.tweet(t, me));
			}
			return state.tweet(t, me).toString();
		}
		case "search/tweets": {
			String q = p.getOrDefault("q", "").toLowerCase();
			List<State.Tweet> found = new ArrayList<>();
			for (State.Tweet t : state.newestFirst()) {
				String text = t.text.toLowerCase();
				boolean all = !q.trim().isEmpty();
				// Each word must appear as a case-insensitive substring; the service's query
				// operators and quoted phrases are not parsed, and retweets are left out of the
				// results.
				for (String word : q.trim().split("\\s+")) {
					all &= text.contains(word);
				}
				if (all && t.retweetOf < 0) {
					found.add(t);
				}
			}
			String statuses = timeline(found, p, me);
			return "{\"statuses\":" + statuses + ",\"search_metadata\":" + new Json().put("completed_in", 0.01)
					.put("max_id", found.isEmpty() ? 0 : found.get(0).id).put("since_id", num(p, "since_id", 0))
					.put("refresh_url", "?since_id=" + (found.isEmpty() ? 0 : found.get(0).id) + "&q=" + encode(q))
					.put("count", num(p, "count", 20)).put("query", encode(q)) + "}";
		}
		case "friendships/lookup": {
			List<State.User> who = new ArrayList<>();
			for (String id : p.getOrDefault("user_id", "").split(",")) {
				who.add(id.isEmpty() ? null : state.users.get(Long.parseLong(id)));
			}
			List<Json> out = new ArrayList<>();
			for (State.User u : who) {
				if (u == null) {
					continue;
				}
				List<String> connections = new ArrayList<>();
				if (me.following.contains(u.id)) {
					connections.add("following");
				}
				if (u.following.contains(me.id)) {
					connections.add("followed_by");
				}
				if (connections.isEmpty()) {
					connections.add("none");
				}
				out.add(new Json().put("name", u.name).put("screen_name", u.screenName).put("id", u.id)
						.put("id_str", String.valueOf(u.id)).put("connections", connections));
			}
			return Json.array(out);
		}
		case "friendships/show": {
			State.User source = p.containsKey("source_id") || p.containsKey("source_screen_name")
					? target(p, "source_id", "source_screen_name") : me;
			State.User t = target(p, "target_id", "target_screen_name");
			return new Json().put("relationship", new Json()
					.put("source", new Json().put("id", source.id).put("id_str", String.valueOf(source.id))
							.put("screen_name", source.screenName).put("following", source.following.contains(t.id))
							.put("followed_by", t.following.contains(source.id)).put("blocking", source.blocking.contains(t.id))
							.put("notifications_enabled", false).put("want_retweets", true).put("all_replies", false))
					.put("target", new Json().put("id", t.id).put("id_str", String.valueOf(t.id)).put("screen_name", t.screenName)
							.put("following", t.following.contains(source.id)).put("followed_by", source.following.contains(t.id))))
					.toString();
		}
		case "friendships/create":
		case "friendships/destroy": {
			State.User t = target(p, "user_id", "screen_name");
			if (call.endsWith("create")) {
				if (me.following.add(t.id)) {
					pushEvent("follow", me, t, null);
				}
			} else {
				me.following.remove(t.id);
			}
			return state.user(t, me).toString();
		}
		case "users/show":
			return state.user(target(p, "user_id", "screen_name"), me).toString();
		case "users/suggestions":
			// There is a single category, Everyone, holding every user the caller does not follow;
			// the service offers several suggestion categories.
			return Json.array(List.of(new Json().put("name", "Everyone").put("slug", "everyone").put("size", suggested(me).size())));
		case "users/suggestions/everyone": {
			List<Json> out = suggested(me);
			return new Json().put("name", "Everyone").put("slug", "everyone").put("size", out.size()).put("users", out).toString();
		}
		case "account/verify_credentials":
			return state.user(me, me).toString();
		case "account/update_profile":
			me.name = p.getOrDefault("name", me.name);
			me.url = p.getOrDefault("url", me.url);
			me.location = p.getOrDefault("location", me.location);
			me.description = p.getOrDefault("description", me.description);
			return state.user(me, me).toString();
		case "account/settings":
			// Only a name that is already taken is refused; the service also checks the name's
			// length and its characters.
			if (p.containsKey("screen_name")) {
				if (state.user(p.get("screen_name")) != null) {
					throw new HttpError(403, 120, "Account update failed: that name is taken.");
				}
				me.screenName = p.get("screen_name");
			}
			return new Json().put("screen_name", me.screenName).toString();
		case "account/update_profile_image":
			picture(p.get("@image"));
			me.icon = p.get("@image").getBytes(StandardCharsets.ISO_8859_1);
			me.iconVersion++;
			return state.user(me, me).toString();
		case "blocks/create":
		case "blocks/destroy": {
			State.User t = target(p, "user_id", "screen_name");
			if (call.endsWith("create")) {
				me.blocking.add(t.id);
				me.following.remove(t.id);
				t.following.remove(me.id);
			} else {
				me.blocking.remove(t.id);
			}
			return state.user(t, me).toString();
		}
		case "users/report_spam": {
			State.User t = target(p, "user_id", "screen_name");
			me.blocking.add(t.id);
			return state.user(t, me).toString();
		}
		case "followers/list":
		case "friends/list": {
			State.User u = p.containsKey("user_id") || p.containsKey("screen_name") ? target(p, "user_id", "screen_name") : me;
			List<State.User> out = new ArrayList<>();
			for (State.User other : state.users.values()) {
				if (call.startsWith("followers") ? other.following.contains(u.id) : u.following.contains(other.id)) {
					out.add(other);
				}
			}
			return users(out, me);
		}
		case "lists/list": {
			State.User u = p.containsKey("user_id") || p.containsKey("screen_name") ? target(p, "user_id", "screen_name") : me;
			List<Json> out = new ArrayList<>();
			for (State.UserList l : state.lists.values()) {
				if (l.ownerId == u.id || l.subscribers.contains(u.id)) {
					out.add(state.list(l, me));
				}
			}
			return Json.array(out);
		}
		case "lists/create": {
			if (p.getOrDefault("name", "").trim().isEmpty()) {
				throw new HttpError(403, 220, "A list's name can't be blank.");
			}
			State.UserList l = new State.UserList();
			l.id = state.ids.incrementAndGet();
			l.ownerId = me.id;
			l.name = p.get("name");
			l.slug = l.name.toLowerCase().replaceAll("\\W+", "-");
			l.description = p.getOrDefault("description", "");
			l.isPublic = !"private".equals(p.get("mode"));
			state.lists.put(l.id, l);
			return state.list(l, me).toString();
		}
		case "lists/update": {
			State.UserList l = owned(p, me);
			l.name = p.getOrDefault("name", l.name);
			l.description = p.getOrDefault("description", l.description);
			if (p.containsKey("mode")) {
				l.isPublic = !"private".equals(p.get("mode"));
			}
			return state.list(l, me).toString();
		}
		case "lists/destroy":
			return state.list(state.lists.remove(owned(p, me).id), me).toString();
		case "lists/statuses": {
			State.UserList l = list(p);
			List<State.Tweet> out = new ArrayList<>();
			for (State.Tweet t : state.newestFirst()) {
				if (l.members.contains(t.userId)) {
					out.add(t);
				}
			}
			return timeline(out, p, me);
		}
		case "lists/members":
		case "lists/subscribers": {
			State.UserList l = list(p);
			List<State.User> out = new ArrayList<>();
			for (long id : call.endsWith("members") ? l.members : l.subscribers) {
				out.add(state.users.get(id));
			}
			return users(out, me);
		}
		case "lists/members/create":
		case "lists/members/destroy": {
			State.UserList l = owned(p, me);
			State.User u = target(p, "user_id", "screen_name");
			if (call.endsWith("create")) {
				l.members.add(u.id);
			} else {
				l.members.remove(u.id);
			}
			return state.list(l, me).toString();
		}
		case "lists/subscribers/create":
		case "lists/subscribers/destroy": {
			State.UserList l = list(p);
			if (call.endsWith("create")) {
				l.subscribers.add(me.id);
			} else {
				l.subscribers.remove(me.id);
			}
			return state.list(l, me).toString();
		}
		case "direct_messages":
		case "direct_messages/sent": {
			boolean sent = call.endsWith("sent");
			List<State.Message> out = new ArrayList<>(state.messages.values());
			Collections.reverse(out);
			List<Json> json = new ArrayList<>();
			for (State.Message d : out) {
				if ((sent ? d.sender : d.recipient) == me.id && json.size() < num(p, "count", 20)) {
					json.add(state.message(d));
				}
			}
			return Json.array(json);
		}
		case "direct_messages/new": {
			// Any user may be sent a message here, while the service requires the recipient to
			// follow the sender (code 150).
			State.User to = target(p, "user_id", "screen_name");
			if (p.getOrDefault("text", "").trim().isEmpty()) {
				throw new HttpError(403, 354, "The text of your direct message is empty.");
			}
			State.Message d = new State.Message();
			d.id = state.ids.incrementAndGet();
			d.sender = me.id;
			d.recipient = to.id;
			d.text = p.get("text");
			d.createdAt = new Date();
			state.messages.put(d.id, d);
			String line = new Json().put("direct_message", state.message(d)).toString();
			push(me.id, line);
			push(to.id, line);
			return state.message(d).toString();
		}
		case "direct_messages/destroy": {
			State.Message d = state.messages.get(num(p, "id", -1));
			if (d == null || (d.sender != me.id && d.recipient != me.id)) {
				throw new HttpError(404, 34, "Sorry, that page does not exist");
			}
			state.messages.remove(d.id);
			return state.message(d).toString();
		}
		case "trends/place": {
			// Every hashtag of every tweet is counted and all of them are ranked by count and then
			// by name, with no cut at 50 and no tweet volume, unlike the service.
			Map<String, Integer> counts = new HashMap<>();
			for (State.Tweet t : state.tweets.values()) {
				for (String tag : state.hashtags(t.text)) {
					counts.merge("#" + tag, 1, Integer::sum);
				}
			}
			List<String> names = new ArrayList<>(counts.keySet());
			names.sort((a, b) -> counts.get(b) - counts.get(a) != 0 ? counts.get(b) - counts.get(a) : a.compareTo(b));
			List<Json> trends = new ArrayList<>();
			for (String name : names) {
				trends.add(new Json().put("name", name).put("query", encode(name)).put("url", state.base + "/search?q=" + encode(name)));
			}
			String now = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(new Date());
			return Json.array(List.of(new Json().put("trends", trends).put("as_of", now).put("created_at", now)
					.put("locations", List.of(new Json().put("name", "Worldwide").put("woeid", num(p, "id", 1))))));
		}
		case "application/rate_limit_status": {
			Json resources = new Json();
			Map<String, Json> families = new HashMap<>();
			long reset = System.currentTimeMillis() / 1000 + 900;
			for (String endpoint : ENDPOINTS) {
				String family = endpoint.split("/")[0];
				if (!families.containsKey(family)) {
					families.put(family, new Json());
					resources.put(family, families.get(family));
				}
				int used = calls.getOrDefault(me.id + " " + endpoint, 0);
				families.get(family).put("/" + endpoint, new Json().put("limit", RATE_LIMIT)
						.put("remaining", Math.max(0, RATE_LIMIT - used)).put("reset", reset));
			}
			return new Json().put("resources", resources).toString();
		}
		default:
			if (call.startsWith("statuses/show/")) {
				return state.tweet(status(lastNumber(call)), me).toString();
			} else if (call.startsWith("statuses/retweets/")) {
				State.Tweet original = status(lastNumber(call));
				original = original.retweetOf >= 0 ? status(original.retweetOf) : original;
				List<Json> out = new ArrayList<>();
				for (State.Tweet t : state.newestFirst()) {
					if (t.retweetOf == original.id) {
						out.add(state.tweet(t, me));
					}
				}
				return Json.array(out);
			} else if (call.startsWith("statuses/retweet/")) {
				State.Tweet original = status(lastNumber(call));
				// Retweeting the same tweet again makes another retweet, where the service refuses
				// a repeat with code 327.
				State.Tweet t = state.addTweet(me.id, original.text, state.source(tokenConsumers.get(p.get("oauth_token"))), -1, null);
				t.retweetOf = original.id;
				pushTweet(t);
				return state.tweet(t, me).toString();
			} else if (call.startsWith("statuses/destroy/")) {
				State.Tweet t = status(lastNumber(call));
				if (t.userId != me.id) {
					throw new HttpError(403, 183, "You may not delete another user's status.");
				}
				// No delete notice goes out on any user stream, while the service sends one to the
				// streams that showed the tweet.
				state.tweets.remove(t.id);
				return state.tweet(t, me).toString();
			}
			throw new HttpError(404, 34, "Sorry, that page does not exist");
		}
	}
}
