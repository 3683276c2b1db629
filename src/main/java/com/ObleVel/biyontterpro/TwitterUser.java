/*
 * Serializable record for one account: its Twitter client, screen name, user id (-1 until set) and
 * selection flag.
 */
package com.ObleVel.biyontterpro;

import java.io.Serializable;

import twitter4j.Twitter;

public class TwitterUser implements Serializable {

	private static final long serialVersionUID = 7922386351544154043L;

	public Twitter twitter = null;// ツイッター詳細
	public String screenName = null;// スクリーンネーム
	public Long userId = (long) -1;// ユーザID
	public Boolean isSelect = false;// アカウント選択時
}
