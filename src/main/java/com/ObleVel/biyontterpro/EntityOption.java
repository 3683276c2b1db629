/*
 * Holds a text range and display URL for a link in a tweet, set directly or copied from a
 * twitter4j URL or media entity.
 */
package com.ObleVel.biyontterpro;

import twitter4j.MediaEntity;
import twitter4j.URLEntity;

public class EntityOption {
	public int start = -1;
	public int end = -1;
	public String url = null;

	public EntityOption(int start, int end, String url) {
		this.start = start;
		this.end = end;
		this.url = url;
	}

	/**
	 * start and end are the entity's offsets in the tweet text.
	 */
	public EntityOption(URLEntity urlEntity) {
		this.start = urlEntity.getStart();
		this.end = urlEntity.getEnd();
		this.url = urlEntity.getDisplayURL();
	}

	public EntityOption(MediaEntity mediaEntity) {
		this.start = mediaEntity.getStart();
		this.end = mediaEntity.getEnd();
		this.url = mediaEntity.getDisplayURL();
	}

}
