/*
 * Converts a twitter4j Status into the app's TwitterStatus for display. For a retweet, the text,
 * author and counts come from the original post, and the retweeter's name, image and ids are kept
 * alongside. The main GetTwitterStatus builds the styled text in two passes: it first spans each
 * @mention, then swaps URL and media ranges in the order returned by getEntityOption. Along the
 * way it changes shared TwitterHolder data, namely screenList and, when asked, hashTag, and it
 * caches users in UserCache. The search overload reuses this path and then highlights keyword
 * matches.
 */
package com.ObleVel.biyontterpro;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;

import com.ObleVel.biyontterpro.Util.RegexUtil;
import com.ObleVel.biyontterpro.Util.UserCache;
import com.ObleVel.biyontterpro.settings.MySettings;

import java.util.ArrayList;

import twitter4j.HashtagEntity;
import twitter4j.MediaEntity;
import twitter4j.Status;
import twitter4j.URLEntity;
import twitter4j.UserMentionEntity;

public class MakeTwitterStatus{
	/**
	 * Read once in the constructor, so a changed icon-quality setting only affects instances
	 * created afterwards; the retweeter's image uses the normal-size URL either way.
	 */
	private final boolean isBigImage;							//アイコンの画質

	public MakeTwitterStatus(Context context){                		//MySettingsのisIconQualityメソッドを呼び出す
		this.isBigImage = MySettings.isIconQuality(context);
	}
	
	/**
	 * isReplyed is set when any mention's id equals myId, or when myId wrote the original of a
	 * retweet, or when a plain post replies to myId. A myId of -1 skips the author and reply
	 * checks, but the mention comparison still runs.
	 */
	public TwitterStatus GetTwitterStatus(Status status, Context context, long myId, boolean isTag){		//メイン
		TwitterStatus currentStatus = new TwitterStatus();
		
		currentStatus.setRetweet(status.isRetweet());   //リツイートされているかどうか
		boolean myid = false;
		MyTwitterData mdata = TwitterHolder.getInstance(context);    //ロードしたデータを引っ張ってくる
		UserCache.setUser(status.getUser());
		if(status.isRetweet()){                //メインのstatusがリツイートであることを示す。(true=yes, false=no)
			UserCache.setUser(status.getRetweetedStatus().getUser()); //上記の時はストックしておく
			currentStatus.setRetweetToScreenName(status.getUser().getScreenName());//リツイートした人のアカウント
			currentStatus.setRetweetToName(status.getUser().getName()); //リツイートした人の名前
			// For a retweet, statusId, screen name and name describe the original post; the
			// wrapper's own id and poster are stored as retweetId and retweetUserId at the end of
			// this branch.
			currentStatus.setStatusId(status.getRetweetedStatus().getId());//リツイート元
			currentStatus.setScreenName(status.getRetweetedStatus().getUser().getScreenName());//リツイート元のアカウント
			currentStatus.setName(status.getRetweetedStatus().getUser().getName());                     //リツイート元の名前
			currentStatus.setIsProtected(status.getRetweetedStatus().getUser().isProtected());		//Protectristか否か
			
			SpannableStringBuilder sb = new SpannableStringBuilder();
			sb.append(status.getRetweetedStatus().getText());
			
			UserMentionEntity[] umh = status.getRetweetedStatus().getUserMentionEntities();//Linkに変換
			if(umh != null){
				int position = 0;
				// The lowercased copy makes matching ignore case, and the offsets it yields are
				// applied straight to sb, which still holds the same text.
				String str = status.getRetweetedStatus().getText().toLowerCase();
				for(UserMentionEntity um : umh){
					try{
						
						// Each search starts after the previous match, so entities are matched in
						// order. Example: "hi @Bob and @bob" with two entities for Bob gives
						// position 3, then the next search starts at 3+3+1=7 and finds 12.
						position = str.indexOf("@"+um.getScreenName().toLowerCase(), position);//indexOf(Target, index)    ##Argument:対象,検索を開始するIndex
						
						if(position == -1){
							// The full-width fallback searches from 0, not from position; if
							// neither form is found, position is -1, setSpan throws, and the catch
							// leaves this mention unstyled.
							position = str.indexOf("＠"+um.getScreenName().toLowerCase(), 0);//先ほどの@が見つからなければ、全角の＠を検索し、見つかればposition＝その数字となる。
						}
						
						TextAppearanceSpan cyanTextAppearanceSpan = new TextAppearanceSpan(context, R.style.MyTextAppearance);	//メンション部分の文字の見た目
						// The +1 covers the mark before the name, so "@Bob" at 3 is spanned from 3
						// to 7.
						sb.setSpan(cyanTextAppearanceSpan, position, position + um.getScreenName().length()+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	//メンション部分に見た目を適用する
						position = position + um.getScreenName().length() + 1;
						if(um.getId() == myId){
							myid = true;
						}
					}catch(Exception e){}
				}
			}
			
			
			
			
			try{
				
				if(myId != -1){
					if(status.getRetweetedStatus().getUser().getId() == myId){ //リツイート元の投稿者が自分かを確認
						myid = true;
					}
				}
				
				// The entity list runs from the highest start to the lowest, so each replace only
				// changes text after the ranges still waiting, and their offsets stay valid.
				ArrayList<EntityOption> opt = getEntityOption(status.getRetweetedStatus().getURLEntities(), status.getRetweetedStatus().getMediaEntities());
				for(EntityOption eo : opt){                     //optを順番にeoに格納していく
					sb.replace(eo.start, eo.end, eo.url);
				}
				
			}catch(Exception e){}
			
			currentStatus.setText(new SpannableString(sb));
			
			if(isBigImage){                    //真ならばもっと大きい画像を持ってくる
				currentStatus.setProfileImageUrl(status.getRetweetedStatus().getUser().getBiggerProfileImageURLHttps());
				currentStatus.setRetweetToProfileImageUrl(status.getUser().getProfileImageURLHttps());
			}else{
				currentStatus.setProfileImageUrl(status.getRetweetedStatus().getUser().getProfileImageURLHttps());
				currentStatus.setRetweetToProfileImageUrl(status.getUser().getProfileImageURLHttps());
			}
			
			currentStatus.setUserId(status.getRetweetedStatus().getUser().getId());  //リツイート元の投稿者
			currentStatus.setFavorite(status.isFavorited());
			currentStatus.setFavoriteCount(status.getRetweetedStatus().getFavoriteCount());
			currentStatus.setReplyUserId(status.getRetweetedStatus().getInReplyToUserId());
			currentStatus.setReplyId(status.getRetweetedStatus().getInReplyToStatusId());
			currentStatus.setReplyScreenName(status.getRetweetedStatus().getInReplyToScreenName());
			currentStatus.setuserMentionEntity(status.getRetweetedStatus().getUserMentionEntities());
			currentStatus.setURLEntities(status.getRetweetedStatus().getURLEntities());
			// Extended media is stored when there is at least one entry; otherwise the ordinary
			// media entities are used.
			if(status.getRetweetedStatus().getExtendedMediaEntities() != null && status.getRetweetedStatus().getExtendedMediaEntities().length > 0){   //リツイート元の画像の表示
				currentStatus.setMediaEntity(status.getRetweetedStatus().getExtendedMediaEntities());
			}else{
				currentStatus.setMediaEntity(status.getRetweetedStatus().getMediaEntities());
			}
			currentStatus.setVia(RegexUtil.extractMatchString(status.getRetweetedStatus().getSource()));
			currentStatus.setDate(status.getRetweetedStatus().getCreatedAt());
			currentStatus.setRetweetCount(status.getRetweetedStatus().getRetweetCount());
			currentStatus.setHashtagEntity(status.getRetweetedStatus().getHashtagEntities());
			currentStatus.setRetweetId(status.getId());  //メインのstatusのID
			currentStatus.setRetweetUserId(status.getUser().getId()); //メインのstatusの作成者
			//--------------リツイートここまで
		}else{ //リツイートが行われていない場合
			// A plain post has no retweeter, so these fields are null, and retweetCount and
			// retweetId are set to -1 below.
			currentStatus.setRetweetToScreenName(null);//リツイートした人は無いのでNULL
			currentStatus.setRetweetToProfileImageUrl(null);
			currentStatus.setRetweetToName(null);
			currentStatus.setIsProtected(status.getUser().isProtected());
			currentStatus.setStatusId(status.getId());
			currentStatus.setScreenName(status.getUser().getScreenName());
			currentStatus.setName(status.getUser().getName());

			SpannableStringBuilder sb = new SpannableStringBuilder();
			sb.append(status.getText());

			UserMentionEntity[] umh = status.getUserMentionEntities();	//@付きの取得
			
			if(umh != null){
				int position = 0;
				String str = status.getText().toLowerCase();
				for(UserMentionEntity um : umh){
					
					try{
						
						position = str.indexOf("@"+um.getScreenName().toLowerCase(), position);
						
						if(position == -1){
							position = str.indexOf("＠"+um.getScreenName().toLowerCase(), 0);
						}
						TextAppearanceSpan cyanTextAppearanceSpan = new TextAppearanceSpan(context, R.style.MyTextAppearance);
						sb.setSpan(cyanTextAppearanceSpan, position, position + um.getScreenName().length()+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						position = position + um.getScreenName().length() + 1;
						if(um.getId() == myId){
							myid = true;
						}
					}catch(Exception e){}
					
				}
			}

			try{
				if(myId != -1){
					if(status.getInReplyToUserId() == myId){
						myid = true;
					}
				}

				ArrayList<EntityOption> opt = getEntityOption(status.getURLEntities(), status.getMediaEntities());
				for(EntityOption eo: opt){
					sb.replace(eo.start, eo.end, eo.url);
				}

			}catch(Exception e){}

			currentStatus.setText(new SpannableString(sb));

			if(isBigImage){
				currentStatus.setProfileImageUrl(status.getUser().getBiggerProfileImageURLHttps());
			}else{
				currentStatus.setProfileImageUrl(status.getUser().getProfileImageURLHttps());
			}

			currentStatus.setUserId(status.getUser().getId());
			currentStatus.setFavorite(status.isFavorited());
			currentStatus.setFavoriteCount(status.getFavoriteCount());
			currentStatus.setReplyUserId(status.getInReplyToUserId());
			currentStatus.setReplyId(status.getInReplyToStatusId());
			currentStatus.setReplyScreenName(status.getInReplyToScreenName());
			currentStatus.setuserMentionEntity(status.getUserMentionEntities());
			currentStatus.setURLEntities(status.getURLEntities());
			if(status.getExtendedMediaEntities() != null && status.getExtendedMediaEntities().length > 0){
				currentStatus.setMediaEntity(status.getExtendedMediaEntities());
			}else{
				currentStatus.setMediaEntity(status.getMediaEntities());
			}
			currentStatus.setVia(RegexUtil.extractMatchString(status.getSource()));
			currentStatus.setDate(status.getCreatedAt());
			currentStatus.setRetweetCount(-1);
			currentStatus.setHashtagEntity(status.getHashtagEntities());
			currentStatus.setRetweetId(-1);

			try{
				//自分のツイート時に使用ユーザリスト自動更新
				if(status.getUser().getId()==myId && status.getUserMentionEntities() != null && status.getUserMentionEntities().length > 0){
					for(UserMentionEntity currentuser : status.getUserMentionEntities()){
						
						if(mdata.screenList.contains(currentuser.getScreenName())){
							mdata.screenList.remove(mdata.screenList.indexOf(currentuser.getScreenName()));
						}
						mdata.screenList.add(0, currentuser.getScreenName());
						
						if(mdata.screenList.size() > 64){
							mdata.screenList.remove(mdata.screenList.size()-1);
						}
					}
				}
			}catch(Exception e){}
		}

		// This step runs after both branches on the stored hashtags, so a retweet adds the
		// original post's tags. Each tag, prefixed with '#', moves to the front of mdata.hashTag
		// and any earlier copy is removed; no size cap is applied here.
		if(isTag){
			for(HashtagEntity tag : currentStatus.getHashtagEntity()){
				String str = "#"+tag.getText();
				int i = mdata.hashTag.indexOf(str);
				if(i != -1){
					mdata.hashTag.remove(i);
				}
				mdata.hashTag.add(0,str);
			}
		}
		//****************************************************************************************** リプ
		currentStatus.setIsReplyed(myid);

		return currentStatus;
	}
	
															//キーワード検索
	public TwitterStatus GetTwitterStatus(Status status, String targetStrings,long myId,Context context){
		// isTag is false here, so search results do not add to the hashtag history; a null
		// targetStrings returns the status unhighlighted.
		TwitterStatus ts = GetTwitterStatus(status,context,myId,false);
		
		if(targetStrings != null){                  //検索文字列に一致した部分の見た目を変える
			// Both strings are lowercased before matching, and the match offsets are applied
			// directly to the displayed text.
			SearchStringsMatch[] match = RegexUtil.extractSearch(targetStrings.toLowerCase(), ts.getText().toString().toLowerCase());			
			if(match != null){
				// The cast relies on the main overload always storing a SpannableString.
				SpannableString sb = (SpannableString)ts.getText();
				for(SearchStringsMatch um : match){
					TextAppearanceSpan cyanTextAppearanceSpan = new TextAppearanceSpan(context, R.style.MyTextSearchAppearance);
					sb.setSpan(cyanTextAppearanceSpan, um.start, um.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return ts;
	}

	/**
	 * Merges the URL and media entities by start and inserts each one at index 0, so for ascending
	 * inputs the result runs from the highest start to the lowest. Example: URLs at 10 and 40 with
	 * media at 25 are taken as 10, 25, 40 and end as [40, 25, 10]. Returns null when both arrays
	 * are null.
	 */
	private ArrayList<EntityOption> getEntityOption(URLEntity[] url, MediaEntity[] media){
		ArrayList<EntityOption> entitiyList = new ArrayList<EntityOption>();
		
		if(url != null && media != null){
			int urlNum = 0;
			int mediaNum = 0;
			while(urlNum < url.length && mediaNum < media.length){
				// On equal starts the URL is taken first, so it ends up after the media entity in
				// the result.
				if(url[urlNum].getStart() > media[mediaNum].getStart()){
					entitiyList.add(0, new EntityOption(media[mediaNum++]));
				}else{
					entitiyList.add(0, new EntityOption(url[urlNum++]));
				}
			}
			while(urlNum < url.length){
				entitiyList.add(0, new EntityOption(url[urlNum++]));
			}
			while(mediaNum < media.length){
				entitiyList.add(0, new EntityOption(media[mediaNum++]));
			}
			
		}else if(url != null){
			for(URLEntity ue : url){
				entitiyList.add(0, new EntityOption(ue));
			}
		}else if(media != null){
			for(MediaEntity me : media){
				entitiyList.add(0, new EntityOption(me));
			}
		}else{
			entitiyList = null;
		}
		return entitiyList;
	}
}
