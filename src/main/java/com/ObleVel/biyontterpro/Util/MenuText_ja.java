/*
 * Subclass of MenuText whose constructor overwrites the inherited label fields with Japanese
 * strings, so any code holding an instance of it reads these labels for menus and settings
 * entries.
 */
package com.ObleVel.biyontterpro.Util;

public class MenuText_ja extends MenuText {

	/**
	 * The MenuText constructor runs before this body, so any label field not assigned below keeps
	 * whatever value the base class gives it.
	 */
	public MenuText_ja(){
		this.Account = "アカウント";
		this.GetTimeline = "Timeline再取得";
		this.Settings = "設定";
		this.Backlight = "バックライト切替";
		this.Column = "カラム設定";
		this.ChangeScreenOrientation = "画面向き変更";
		this.ChangeStream = "ストリーム切替";
		this.RecordedTweets = "後で読むリスト";
		this.Wallpaper = "壁紙変更";
		this.Mute = "ミュート設定";
		// Some labels stay in Latin script (DirectMessage here, URL and Favstar below), so they
		// appear the same as in the base text.
		this.DirectMessage = "DirectMessage";
		this.About = "このアプリについて";
		this.Exit = "終了";

		this.Favorite = "お気に入り";
		this.Retweet = "リツイート";
		this.Reply = "返信！";
		this.Deselect = "選択解除";
		this.RetweetedByUser = "RTした人";
		this.Quote = "引用";
		this.Copy = "パクる";
		this.Bomb = "爆撃";
		this.TofuBuster = "プラグイン";
		this.SaveTweet = "ツイート保存";
		this.Share = "共有";
		this.Conversation = "会話";

		this.Delete = "消去！";

		this.TweetItem = "Tweetメニュー設定";
		this.URLQuote = "URL引用";
		this.color = "カラーラベル";
		this.NOTIFITION = "通知確認";
		this.ActionMode = "動作モード";
		this.UP = "カラムの上に";

		this.EternalForceBlizzard = "エターナルフォースブリザード";
		this.RegularExpression = "正規表現抽出(β)";
		this.Toast = "ツイートポップアップ(β)";
		this.Tools = "ツール";
		this.Pro = "ProVersionになる!";
		this.user = "ユーザー";
		this.tag = "ハッシュタグ";
		this.url = "URL";
		this.favstar = "Favstar";
		this.favoriteUser = "ふぁぼった人";
		this.matome = "ツイートまとめ";
	}




}
