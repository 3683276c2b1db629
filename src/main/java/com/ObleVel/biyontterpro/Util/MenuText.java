/*
 * Holds English menu labels as public, non-final String fields that start with fixed values.
 */
package com.ObleVel.biyontterpro.Util;

/**
 * Each instance has its own copy of every label, and because the fields are neither final nor
 * static, any holder can reassign one label without affecting other instances.
 */
public class MenuText {
	public String Account = "Account";
	public String GetTimeline = "GetTimeline";
	public String Settings = "Settings";
	public String Backlight = "Backlight";
	public String Column = "Column(･ω･*)ﾉ";
	public String ChangeScreenOrientation = "ChangeScreenOrientation";
	public String ChangeStream = "ChangeStream";
	public String RecordedTweets = "RecordedTweets";
	public String Wallpaper = "Wallpaper";
	public String Mute = "Mute";
	public String DirectMessage = "DirectMessage";
	public String About = "About";
	public String Exit = "Exit";

	public String favoriteUser = "FavoriteUser";
	public String Favorite = "Favorite";
	public String Retweet = "Retweet";
	public String Reply = "Reply！";
	public String Deselect = "Deselect≡(　εX)";
	public String RetweetedByUser = "RTByUser";
	public String Quote = "Quote(^_^)/";
	public String Copy = "Copy♪";
	public String Bomb = "Bomb!!";
	public String TofuBuster = "Plug-in";
	public String SaveTweet = "SaveTweet";
	public String Share = "Share(っ'ヮ'c)";
	public String Conversation = "Conversation";
	public String Delete = "Delete！";

	public String TweetItem = "TweetItem";
	public String URLQuote = "URLQuote";
	public String color = "ColorLabel";
	public String NOTIFITION = "Notifition";

	public String ActionMode = "ActionMode";
	public String UP = "UP";
	public String EternalForceBlizzard = "EternalForceBlizzard";
	public String RegularExpression = "RegularExpression(β)";
	public String Toast = "Toast(β)";

	public String Tools = "Tools";
	public String Pro = "GetProMode!";
	public String user = "User";
	public String tag = "HashTag";
	public String url = "URL";
	public String favstar = "Favstar";
	public String matome = "Matome";
}
