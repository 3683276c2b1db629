/*
 * Describes one status action to perform: the action code, whether to create or destroy it, and
 * the client to use.
 */
package com.ObleVel.biyontterpro;

import twitter4j.Twitter;

public class ActionItem {

	public static final int FAVO    = 0;
	public static final int RETWEET = 1;
	public static final int REPLY   = 2;

	public TwitterStatus status = null;
	public boolean mode = true;// 真のときcreate 偽のとき destroy
	public int action = ActionItem.FAVO;
	public Twitter twitter = null;
}
