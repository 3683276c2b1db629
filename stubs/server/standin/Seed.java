// Part of the Twitter stand-in (stubs/): reads the seed data file into the state.
package standin;

import java.util.Date;

/**
 * One record a line, words separated by spaces, the last field taking the rest of the line:
 * app KEY callback|pin NAME; user ID SCREEN NAME; follow WHO WHOM; tweet ID SCREEN MINUTES_AGO TEXT;
 * reply ID SCREEN MINUTES_AGO TO_ID TEXT; photo (or video) ID SCREEN MINUTES_AGO WxH TEXT; favorite SCREEN ID;
 * list ID OWNER SLUG NAME; member LIST_ID SCREEN; dm ID FROM TO MINUTES_AGO TEXT. # starts a comment.
 */
final class Seed {
	private Seed() {
	}

	static void load(State state, String text) {
		for (String line : text.split("\n")) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split(" ", 2);
			String[] a = f[1].split(" ", fields(f[0]));
			switch (f[0]) {
			case "app":
				state.apps.put(a[0], a[2]);
				if (a[1].equals("pin")) {
					state.pinOnly.add(a[0]);
				}
				break;
			case "user": {
				State.User u = new State.User();
				u.id = Long.parseLong(a[0]);
				u.screenName = a[1];
				u.name = a[2];
				u.description = "I am " + a[2] + ".";
				u.createdAt = new Date(System.currentTimeMillis() - 400L * 86400000);
				state.users.put(u.id, u);
				break;
			}
			case "follow":
				state.user(a[0]).following.add(state.user(a[1]).id);
				break;
			case "tweet":
			case "reply":
			case "photo":
			case "video": {
				State.Tweet t = new State.Tweet();
				t.id = Long.parseLong(a[0]);
				t.userId = state.user(a[1]).id;
				t.createdAt = new Date(System.currentTimeMillis() - Long.parseLong(a[2]) * 60000);
				t.source = state.source("web");
				if (f[0].equals("reply")) {
					t.inReplyTo = Long.parseLong(a[3]);
				} else if (f[0].equals("photo") || f[0].equals("video")) {
					String[] wh = a[3].split("x");
					State.Media m = new State.Media();
					m.video = f[0].equals("video");
					m.id = state.ids.incrementAndGet();
					m.width = Integer.parseInt(wh[0]);
					m.height = Integer.parseInt(wh[1]);
					state.media.put(m.id, m);
					t.media.add(m.id);
				}
				t.text = a[a.length - 1];
				state.tweets.put(t.id, t);
				break;
			}
			case "favorite":
				state.tweets.get(Long.parseLong(a[1])).favoritedBy.add(state.user(a[0]).id);
				break;
			case "list": {
				State.UserList l = new State.UserList();
				l.id = Long.parseLong(a[0]);
				l.ownerId = state.user(a[1]).id;
				l.slug = a[2];
				l.name = a[3];
				state.lists.put(l.id, l);
				break;
			}
			case "member":
				state.lists.get(Long.parseLong(a[0])).members.add(state.user(a[1]).id);
				break;
			case "dm": {
				State.Message d = new State.Message();
				d.id = Long.parseLong(a[0]);
				d.sender = state.user(a[1]).id;
				d.recipient = state.user(a[2]).id;
				d.createdAt = new Date(System.currentTimeMillis() - Long.parseLong(a[3]) * 60000);
				d.text = a[4];
				state.messages.put(d.id, d);
				break;
			}
			default:
				throw new IllegalArgumentException("seed: " + line);
			}
		}
	}

	private static int fields(String kind) {
		switch (kind) {
		case "follow":
		case "favorite":
		case "member":
			return 2;
		case "app":
		case "user":
			return 3;
		case "tweet":
		case "list":
			return 4;
		default:
			return 5;
		}
	}
}
