/*
 * Bundles an outgoing StatusUpdate with its twitter4j client and an int number.
 */
package com.ObleVel.biyontterpro;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;

/**
 * 送信するツイートと、それに使うTwitterを個別に保持するクラス
 *
 */
public class ActionTweetItem {

	public StatusUpdate tweet = null;
	public Twitter twitter = null;
	public int number = 0;

}
