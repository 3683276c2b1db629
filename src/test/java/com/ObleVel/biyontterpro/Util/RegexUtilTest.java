/*
 * Exercises RegexUtil's static text helpers as plain JUnit, without an Android runner. They cover
 * URL extraction, the client name from a source anchor, status and user ids from twitter.com
 * links, image and thumbnail links, search-word positions, and turning a tweet intent link into
 * text. Each helper's miss is pinned as well: an empty array, null or an IllegalArgumentException.
 */
package com.ObleVel.biyontterpro.Util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ObleVel.biyontterpro.SearchStringsMatch;

import java.net.URI;

import org.junit.Test;

/** The text rules the timelines, the composer and the links rest on. */
public class RegexUtilTest {
	@Test
	public void urlsInATweetAreFoundInOrderAndAMissGivesAnEmptyArray() {
		assertArrayEquals(new String[] { "https://example.com/a?b=c", "http://t.co/xyz" },
				RegexUtil.extract(RegexUtil.STANDARD_URL_MATCH_PATTERN,
						"look https://example.com/a?b=c and http://t.co/xyz !"));
		// A miss gives an empty array rather than null.
		assertEquals(0, RegexUtil.extract(RegexUtil.STANDARD_URL_MATCH_PATTERN, "no link here").length);
	}

	@Test
	public void clientNameComesFromTheSourceAnchor() {
		assertEquals("Biyontter", RegexUtil.extractMatchString("<a href=\"http://example.com\" rel=\"nofollow\">Biyontter</a>"));
		// Source text without an anchor comes back unchanged.
		assertEquals("web", RegexUtil.extractMatchString("web"));
	}

	@Test
	public void statusAndUserUrls() {
		assertEquals(Long.valueOf(12345), RegexUtil.statusUrlExtractMatchString("https://twitter.com/alice/status/12345"));
		assertNull(RegexUtil.statusUrlExtractMatchString("https://twitter.com/alice"));
		assertEquals("alice", RegexUtil.userUrlExtractMatchString("https://twitter.com/alice"));
		// An intent link does not count as a user page, even though its first path part sits where
		// a screen name would.
		assertNull(RegexUtil.userUrlExtractMatchString("https://twitter.com/intent/tweet?text=hi"));
		assertNull(RegexUtil.userUrlExtractMatchString("https://example.com/alice"));
	}

	@Test
	public void imageLinksGiveTheImageOrTheThumbnail() {
		assertEquals("https://pbs.example.com/a.jpg", RegexUtil.imageUrlExtractMatchString("https://pbs.example.com/a.jpg", true));
		// For twitpic the flag chooses the thumb path when true and the full path when false; a
		// direct image link is returned as given.
		assertEquals("http://twitpic.com/show/thumb/abc", RegexUtil.imageUrlExtractMatchString("http://twitpic.com/abc", true));
		assertEquals("http://twitpic.com/show/full/abc", RegexUtil.imageUrlExtractMatchString("http://twitpic.com/abc", false));
		assertEquals("vine:xyz", RegexUtil.imageUrlExtractMatchString("https://vine.co/v/xyz", false));
		assertNull(RegexUtil.imageUrlExtractMatchString("https://example.com/page", true));
	}

	@Test
	public void searchWordsAreMarkedWhereTheyStand() {
		// In "a cat and a dog and a cat", cat stands at 2-5 and 22-25 and dog at 12. The checked
		// order puts both cat hits before the dog hit, so the results go word by word and not by
		// position in the text.
		SearchStringsMatch[] m = RegexUtil.extractSearch("cat dog", "a cat and a dog and a cat");
		assertEquals(3, m.length);
		assertEquals(2, m[0].start);
		assertEquals(5, m[0].end);
		assertEquals(22, m[1].start);
		assertEquals(12, m[2].start);
		// Here no hit gives null, unlike extract's empty array.
		assertNull(RegexUtil.extractSearch("bird", "a cat"));
	}

	@Test
	public void aShareLinkBecomesTweetText() throws Exception {
		// The text, url and hashtags parameters are decoded and joined with spaces, with each
		// comma-separated hashtag given a #.
		assertEquals("Hi there http://x.y #a #b",
				RegexUtil.TwitterURL2String(new URI("https://twitter.com/intent/tweet?text=Hi%20there&url=http%3A%2F%2Fx.y&hashtags=a,b")));
	}

	@Test(expected = IllegalArgumentException.class)
	public void aLinkWithoutTextIsRefused() throws Exception {
		RegexUtil.TwitterURL2String(new URI("https://twitter.com/intent/tweet?foo=1"));
	}
}
