/*
 * Holds two direct-message lists, resultList and resultSendList, each public and starting empty.
 */
package com.ObleVel.biyontterpro.Util;

import java.util.ArrayList;

import twitter4j.DirectMessage;

public class ResultData {
	public ArrayList<DirectMessage> resultList =
		new ArrayList<DirectMessage>();
	public ArrayList<DirectMessage> resultSendList =
		new ArrayList<DirectMessage>();
}
