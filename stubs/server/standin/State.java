// Part of the Twitter stand-in (stubs/): the service's state, kept in memory, and how it looks as JSON.
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Users, tweets, follows, favourites, retweets, blocks, lists, DMs and media. Callers lock the instance. */
final class State {
	static final class User {
		long id;
		String screenName;
		String name;
		String description = "";
		String location = "";
		String url = "";
		boolean isProtected;
		Date createdAt = new Date();
		final Set<Long> following = new LinkedHashSet<>();
		final Set<Long> blocking = new LinkedHashSet<>();
		/** The uploaded profile picture, and how often it was changed (a new icon URL each time). */
		byte[] icon;
		int iconVersion;
	}

	static final class Tweet {
		long id;
		long userId;
		String text;
		Date createdAt;
		String source;
		long inReplyTo = -1;
		long retweetOf = -1;
		/** Where it was sent from (latitude, longitude), or null. */
		double[] place;
		final Set<Long> favoritedBy = new LinkedHashSet<>();
		final List<Long> media = new ArrayList<>();
	}

	static final class Media {
		long id;
		int width;
		int height;
		/** The uploaded file, served back as it is; null for the seed's photos. */
		byte[] data;
		/** A video (its picture is the medium's, its file /video/ID.mp4), not a photo. */
		boolean video;
	}

	static final class Message {
		long id;
		long sender;
		long recipient;
		String text;
		Date createdAt;
	}

	static final class UserList {
		long id;
		long ownerId;
		String name;
		String slug;
		String description = "";
		boolean isPublic = true;
		final Set<Long> members = new LinkedHashSet<>();
		final Set<Long> subscribers = new LinkedHashSet<>();
	}

	private static final Pattern MENTION = Pattern.compile("@(\\w{1,15})");
	private static final Pattern HASHTAG = Pattern.compile("#(\\w+)");
	private static final Pattern URL = Pattern.compile("https?://\\S+");

	final String base;
	final Map<Long, User> users = new LinkedHashMap<>();
	final Map<Long, Tweet> tweets = new LinkedHashMap<>();
	final Map<Long, Media> media = new LinkedHashMap<>();
	final Map<Long, Message> messages = new LinkedHashMap<>();
	final Map<Long, UserList> lists = new LinkedHashMap<>();
	/** Consumer key to the client name shown as a tweet's source; a key in pinOnly takes no callback. */
	final Map<String, String> apps = new LinkedHashMap<>();
	final Set<String> pinOnly = new LinkedHashSet<>();
	/**
	 * Ids start at 1000 and rise by one, and one counter serves tweets, media, lists, messages and
	 * tokens alike; the service gives large, time-based ids instead.
	 */
	final AtomicLong ids = new AtomicLong(1000);

	State(String base) {
		this.base = base;
	}

	void clear() {
		users.clear();
		tweets.clear();
		media.clear();
		messages.clear();
		lists.clear();
		apps.clear();
		pinOnly.clear();
		ids.set(1000);
	}

	User user(String screenName) {
		for (User u : users.values()) {
			if (u.screenName.equalsIgnoreCase(screenName)) {
				return u;
			}
		}
		return null;
	}

	String source(String consumerKey) {
		String name = apps.containsKey(consumerKey) ? apps.get(consumerKey) : consumerKey;
		return "<a href=\"" + base + "/app/" + name + "\" rel=\"nofollow\">" + name + "</a>";
	}

	Tweet addTweet(long userId, String text, String source, long inReplyTo, List<Long> mediaIds) {
		Tweet t = new Tweet();
		t.id = ids.incrementAndGet();
		t.userId = userId;
		t.text = text;
		t.createdAt = new Date();
		t.source = source;
		t.inReplyTo = inReplyTo;
		if (mediaIds != null) {
			t.media.addAll(mediaIds);
		}
		tweets.put(t.id, t);
		return t;
	}

	/** Tweets newest first. */
	List<Tweet> newestFirst() {
		List<Tweet> all = new ArrayList<>(tweets.values());
		all.sort((a, b) -> Long.compare(b.id, a.id));
		return all;
	}

	boolean mentions(Tweet t, User u) {
		Matcher m = MENTION.matcher(t.text);
		while (m.find()) {
			if (m.group(1).equalsIgnoreCase(u.screenName)) {
				return true;
			}
		}
		return false;
	}

	List<String> hashtags(String text) {
		List<String> tags = new ArrayList<>();
		Matcher m = HASHTAG.matcher(text);
		while (m.find()) {
			tags.add(m.group(1));
		}
		return tags;
	}

	static String date(Date d) {
		SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(d);
	}

	String icon(User u, String size) {
		return base + "/img/" + u.screenName + (u.iconVersion > 0 ? "-" + u.iconVersion : "") + size + ".png";
	}

	Json user(User u, User viewer) {
		int statuses = 0;
		int favourites = 0;
		int followers = 0;
		for (Tweet t : tweets.values()) {
			if (t.userId == u.id) {
				statuses++;
			}
			if (t.favoritedBy.contains(u.id)) {
				favourites++;
			}
		}
		for (User other : users.values()) {
			if (other.following.contains(u.id)) {
				followers++;
			}
		}
		// listed_count is always 0, lang is always "en", and the description's URL entities are
		// always empty in this stub. The service gives the real list count, the account's language
		// and the links found in the description.
		return new Json().put("id", u.id).put("id_str", String.valueOf(u.id)).put("name", u.name)
				.put("screen_name", u.screenName).put("location", u.location).put("description", u.description)
				.put("url", u.url.isEmpty() ? null : u.url).put("protected", u.isProtected)
				.put("followers_count", followers).put("friends_count", u.following.size())
				.put("favourites_count", favourites).put("statuses_count", statuses)
				.put("listed_count", 0).put("created_at", date(u.createdAt)).put("lang", "en")
				.put("profile_image_url", icon(u, "_normal")).put("profile_image_url_https", icon(u, "_normal"))
				.put("profile_banner_url", base + "/img/" + u.screenName + "_banner")
				.put("following", viewer != null && viewer.following.contains(u.id))
				.put("entities", new Json().put("description", new Json().put("urls", new ArrayList<>())));
	}

	Json mediaJson(Media m, String shortUrl, int start) {
		Json size = new Json().put("w", m.width).put("h", m.height).put("resize", "fit");
		String url = base + "/media/" + m.id + ".png";
		Json json = new Json();
		if (m.video) {
			// Every video reports 3000 ms and a single 832000 bit/s MP4 variant, whatever was
			// uploaded; the service reports the real duration and several variants.
			json.put("video_info", new Json().put("aspect_ratio", List.of(m.width, m.height)).put("duration_millis", 3000)
					.put("variants", List.of(new Json().put("bitrate", 832000).put("content_type", "video/mp4")
							.put("url", base + "/video/" + m.id + ".mp4"))));
		}
		// The small, medium and large sizes all carry the medium's own width and height, where the
		// service gives each size scaled down.
		return json.put("id", m.id).put("id_str", String.valueOf(m.id)).put("type", m.video ? "video" : "photo")
				.put("media_url", url).put("media_url_https", url).put("url", shortUrl)
				.put("display_url", "pic/" + m.id).put("expanded_url", base + "/photo/" + m.id)
				.put("indices", List.of(start, start + shortUrl.length()))
				.put("sizes", new Json().put("thumb", new Json().put("w", 150).put("h", 150).put("resize", "crop"))
						.put("small", size).put("medium", size).put("large", size));
	}

	Json tweet(Tweet t, User viewer) {
		User author = users.get(t.userId);
		if (t.retweetOf >= 0 && tweets.containsKey(t.retweetOf)) {
			Tweet original = tweets.get(t.retweetOf);
			return tweetBody(t, viewer, "RT @" + users.get(original.userId).screenName + ": " + original.text, author)
					.put("retweeted_status", tweet(original, viewer));
		}
		return tweetBody(t, viewer, t.text, author);
	}

	private Json tweetBody(Tweet t, User viewer, String text, User author) {
		StringBuilder full = new StringBuilder(text);
		List<Json> mediaList = new ArrayList<>();
		for (long id : t.media) {
			String shortUrl = base + "/m/" + id;
			full.append(' ');
			mediaList.add(mediaJson(media.get(id), shortUrl, full.length()));
			full.append(shortUrl);
		}
		String body = full.toString();
		List<Json> mentions = new ArrayList<>();
		Matcher m = MENTION.matcher(body);
		while (m.find()) {
			User u = user(m.group(1));
			if (u != null) {
				mentions.add(new Json().put("screen_name", u.screenName).put("name", u.name).put("id", u.id)
						.put("id_str", String.valueOf(u.id)).put("indices", List.of(m.start(), m.end())));
			}
		}
		List<Json> tags = new ArrayList<>();
		m = HASHTAG.matcher(body);
		while (m.find()) {
			tags.add(new Json().put("text", m.group(1)).put("indices", List.of(m.start(), m.end())));
		}
		List<Json> urls = urls(text);
		Tweet counted = t.retweetOf >= 0 && tweets.containsKey(t.retweetOf) ? tweets.get(t.retweetOf) : t;
		int retweets = 0;
		boolean retweeted = false;
		for (Tweet other : tweets.values()) {
			if (other.retweetOf == counted.id) {
				retweets++;
				retweeted |= viewer != null && other.userId == viewer.id;
			}
		}
		Tweet replied = tweets.get(t.inReplyTo);
		Json entities = new Json().put("hashtags", tags).put("urls", urls).put("user_mentions", mentions)
				.put("symbols", new ArrayList<>());
		// lang is always "en" here, while the service detects the language of each tweet.
		Json json = new Json().put("created_at", date(t.createdAt)).put("id", t.id).put("id_str", String.valueOf(t.id))
				.put("text", body).put("source", t.source).put("truncated", false)
				.put("in_reply_to_status_id", replied != null ? replied.id : null)
				.put("in_reply_to_user_id", replied != null ? replied.userId : null)
				.put("in_reply_to_screen_name", replied != null ? users.get(replied.userId).screenName : null)
				.put("user", user(author, viewer)).put("retweet_count", retweets)
				.put("favorite_count", counted.favoritedBy.size())
				.put("favorited", viewer != null && counted.favoritedBy.contains(viewer.id))
				.put("retweeted", retweeted).put("lang", "en");
		if (t.place != null) {
			json.put("geo", new Json().put("type", "Point").put("coordinates", List.of(t.place[0], t.place[1])))
					.put("coordinates", new Json().put("type", "Point").put("coordinates", List.of(t.place[1], t.place[0])));
		}
		if (!mediaList.isEmpty()) {
			entities.put("media", mediaList);
			json.put("extended_entities", new Json().put("media", mediaList));
		}
		return json.put("entities", entities);
	}

	/** The URL entities of a text: each link, as it stands. */
	List<Json> urls(String text) {
		List<Json> urls = new ArrayList<>();
		Matcher m = URL.matcher(text);
		while (m.find()) {
			urls.add(new Json().put("url", m.group()).put("expanded_url", m.group()).put("display_url", m.group())
					.put("indices", List.of(m.start(), m.end())));
		}
		return urls;
	}

	Json message(Message d) {
		User s = users.get(d.sender);
		User r = users.get(d.recipient);
		return new Json().put("id", d.id).put("id_str", String.valueOf(d.id)).put("text", d.text)
				.put("created_at", date(d.createdAt)).put("sender_id", s.id).put("sender_screen_name", s.screenName)
				.put("recipient_id", r.id).put("recipient_screen_name", r.screenName).put("sender", user(s, null))
				.put("recipient", user(r, null))
				.put("entities", new Json().put("hashtags", new ArrayList<>()).put("urls", urls(d.text))
						.put("user_mentions", new ArrayList<>()).put("symbols", new ArrayList<>()));
	}

	Json list(UserList l, User viewer) {
		User owner = users.get(l.ownerId);
		// created_at is the time of this call, not the time the list was made, which is what the
		// service gives.
		return new Json().put("id", l.id).put("id_str", String.valueOf(l.id)).put("name", l.name)
				.put("full_name", "@" + owner.screenName + "/" + l.slug).put("slug", l.slug)
				.put("description", l.description).put("subscriber_count", l.subscribers.size())
				.put("member_count", l.members.size()).put("uri", "/" + owner.screenName + "/lists/" + l.slug)
				.put("mode", l.isPublic ? "public" : "private").put("created_at", date(new Date()))
				.put("following", viewer != null && l.subscribers.contains(viewer.id)).put("user", user(owner, viewer));
	}
}
