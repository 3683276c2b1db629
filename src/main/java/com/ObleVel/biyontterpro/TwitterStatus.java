/*
 * Holds the display data of one timeline post as a serializable bean: author fields, reply and
 * retweet fields, counters, flags and the twitter4j entity arrays of the post. Identity for equals
 * and hashCode is the retweet id when the retweet flag is set, and the status id otherwise. So the
 * flag and the matching id should be set before the object is compared or put in a hash-based
 * collection. clone builds a copy through the setters. dispose, which finalize also runs, removes
 * the shared image and user cache entries keyed by this post's links, media and user ids.
 */
package com.ObleVel.biyontterpro;

import com.ObleVel.biyontterpro.Util.MediaImageCache;
import com.ObleVel.biyontterpro.Util.RegexUtil;
import com.ObleVel.biyontterpro.Util.UserCache;

import java.io.Serializable;
import java.util.Date;

import twitter4j.HashtagEntity;
import twitter4j.MediaEntity;
import twitter4j.URLEntity;
import twitter4j.UserMentionEntity;

/**
 *
 * データ保持用
 *
 */
public class TwitterStatus implements Serializable {

	private static final long serialVersionUID = -9115825313901992893L;

	private String profileImageUrl;
	private String screenName;
	private String Name;
	private String via;
	private long statusId;
	/**
	 * Used in place of statusId by equals and hashCode whenever retweet is true.
	 */
	private long retweetId;
	private long userId;
	private CharSequence text;
	private long replyUserId;
	private long replyId;
	private long retweetUserId;
	private String retweetToScreenName;
	private String retweetToProfileImageUrl;
	private String retweetToName;
	private String replyScreenName;
	/**
	 * Every flag starts false; isChecked is the only one that clone does not carry over.
	 */
	private boolean retweet = false;
	private boolean favorite = false;
	private boolean isReplyed = false;
	private boolean isChecked = false;
	private boolean isProtected = false;
	private boolean isFavStatus = false;
	private long retweetCount;

	private Date date;
	private MediaEntity[] mediaEntities;
	private URLEntity[] urlEntities;
	private UserMentionEntity[] userMentionEntity;
	private HashtagEntity[] hashtagEntity;

	private long favCount = 0;

	public long getFavoriteCount() {
		return favCount;
	}

	public void setFavoriteCount(long favoriteCount) {
		this.favCount = favoriteCount;
	}

	/**
	 * Shallow copy: the strings, date, text and all four entity arrays are shared by reference
	 * with the original, so a change to an array element shows in both objects. isChecked is reset
	 * to false instead of copied.
	 */
	public TwitterStatus clone() {
		TwitterStatus resultData = new TwitterStatus();
		resultData.setDate(this.date);
		resultData.setFavoriteCount(this.favCount);
		resultData.setFavorite(this.favorite);
		resultData.setHashtagEntity(this.hashtagEntity);
		resultData.setIsChecked(false);
		resultData.setIsFavStatus(this.isFavStatus);
		resultData.setIsProtected(this.isProtected);
		resultData.setIsReplyed(this.isReplyed);
		resultData.setMediaEntity(this.mediaEntities);
		resultData.setName(this.Name);
		resultData.setProfileImageUrl(this.profileImageUrl);
		resultData.setReplyId(this.replyId);
		resultData.setReplyScreenName(this.replyScreenName);
		resultData.setReplyUserId(this.replyUserId);
		resultData.setRetweet(this.retweet);
		resultData.setRetweetCount(this.retweetCount);
		resultData.setRetweetId(this.retweetId);
		resultData.setRetweetToName(this.retweetToName);
		resultData.setRetweetToProfileImageUrl(this.retweetToProfileImageUrl);
		resultData.setRetweetToScreenName(this.retweetToScreenName);
		resultData.setRetweetUserId(this.retweetUserId);
		resultData.setScreenName(this.screenName);
		resultData.setStatusId(this.statusId);
		resultData.setText(this.text);
		resultData.setURLEntities(this.urlEntities);
		resultData.setUserId(this.userId);
		resultData.setuserMentionEntity(this.userMentionEntity);
		resultData.setVia(this.via);

		return resultData;
	}

	/**
	 * Runs dispose when the garbage collector finalizes the object; the finally block makes
	 * dispose run even if super.finalize throws.
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
			super.finalize();
		} finally {
			dispose();
		}

	}

	/**
	 * Two posts are equal when their effective ids match, where the effective id is retweetId if
	 * getRetweet is true and statusId otherwise. For example, a retweet with retweetId 5 equals a
	 * plain post with statusId 5. An argument that is not a TwitterStatus falls back to Object
	 * identity.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof TwitterStatus) {
			return (((TwitterStatus) o).getRetweet() ? ((TwitterStatus) o)
					.getRetweetId() : ((TwitterStatus) o).getStatusId()) == (this
					.getRetweet() ? this.getRetweetId() : this.getStatusId());
		}
		return super.equals(o);
	}

	/**
	 * Folds the same effective id into 32 bits by XOR of its high and low halves, which keeps it
	 * consistent with equals. For example, id 4294967297 (high half 1, low half 1) gives 0.
	 */
	@Override
	public int hashCode() {
		long id = this.getRetweet() ? this.getRetweetId() : this.getStatusId();
		return (int) (id ^ (id >>> 32));
	}

	/**
	 *
	 * キャッシュを破棄
	 *
	 */
	public void dispose() {
		try {
			if (urlEntities != null) {
				int size = urlEntities.length;
				// Each expanded link goes through the image-URL matcher; only links it matches
				// yield a cache key, and a null result is skipped.
				for (int count = 0; count < size; count++) {
					String murl = RegexUtil.imageUrlExtractMatchString(
							urlEntities[count].getExpandedURL().toString(),
							true);
					if (murl != null) {
						MediaImageCache.deleteImage(murl);
					}
				}
			}

			if (this.mediaEntities != null) {
				for (MediaEntity url : mediaEntities) {
					// The key deleted for each media item is its media URL with the ":thumb"
					// suffix appended.
					MediaImageCache.deleteImage(url.getMediaURL() + ":thumb");
				}
			}
			// Both the author and the retweeting user are evicted; retweetUserId is 0 unless it
			// was set.
			UserCache.deleteUser(userId);
			UserCache.deleteUser(retweetUserId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setRetweetToName(String retweetToName) {
		this.retweetToName = retweetToName;
	}

	public String getRetweetToName() {
		return retweetToName;
	}

	public boolean getIsFavStatus() {
		return isFavStatus;
	}

	public void setIsFavStatus(boolean isFavStatus) {
		this.isFavStatus = isFavStatus;
	}

	public boolean getIsProtected() {
		return isProtected;
	}

	public void setIsProtected(boolean isProtected) {
		this.isProtected = isProtected;
	}

	/**
	 * @return retweetUserId
	 *
	 */
	public long getRetweetUserId() {
		return retweetUserId;
	}

	/**
	 * @param retweetUserId
	 *
	 */
	public void setRetweetUserId(long retweetUserId) {
		this.retweetUserId = retweetUserId;
	}

	/**
	 * @return retweetId
	 *
	 */
	public long getRetweetId() {
		return retweetId;
	}

	/**
	 * @param retweetId
	 *
	 */
	public void setRetweetId(long retweetId) {
		this.retweetId = retweetId;
	}

	/**
	 * @return hashtagEntity
	 *
	 */
	public HashtagEntity[] getHashtagEntity() {
		return hashtagEntity;
	}

	/**
	 * @param hashtagEntity
	 *
	 */
	public void setHashtagEntity(HashtagEntity[] hashtagEntity) {
		this.hashtagEntity = hashtagEntity;
	}

	/**
	 * @return isChecked
	 *
	 */
	public boolean getIsChecked() {
		return isChecked;
	}

	/**
	 * @param isChecked
	 *
	 */
	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	/**
	 * @return retweetCount
	 *
	 */
	public long getRetweetCount() {
		return retweetCount;
	}

	/**
	 * @param retweetCount
	 *
	 */
	public void setRetweetCount(long retweetCount) {
		this.retweetCount = retweetCount;
	}

	/**
	 * @return date
	 *
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * @param date
	 *
	 */
	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * @return mediaEntities
	 *
	 */
	public MediaEntity[] getMediaEntity() {
		return mediaEntities;
	}

	/**
	 * @param mediaEntities
	 *
	 */
	public void setMediaEntity(MediaEntity[] mediaEntities) {
		this.mediaEntities = mediaEntities;
	}

	/**
	 * @return urlEntities
	 *
	 */
	public URLEntity[] getURLEntities() {
		return urlEntities;
	}

	/**
	 * @param urlEntity
	 *
	 */
	public void setURLEntities(URLEntity[] urlEntity) {
		this.urlEntities = urlEntity;
	}

	/**
	 * @return via
	 *
	 */
	public String getVia() {
		return via;
	}

	/**
	 * @param Via
	 *
	 */
	public void setVia(String Via) {
		this.via = Via;
	}

	/**
	 * @return isReplyed
	 *
	 */
	public boolean getIsReplyed() {
		return isReplyed;
	}

	/**
	 * @param isReplyed
	 *
	 */
	public void setIsReplyed(boolean isReplyed) {
		this.isReplyed = isReplyed;
	}

	/**
	 * @return userMentionEntity
	 *
	 */
	public UserMentionEntity[] getuserMentionEntity() {
		return userMentionEntity;
	}

	/**
	 * @param userMentionEntity
	 *
	 */
	public void setuserMentionEntity(UserMentionEntity[] userMentionEntity) {
		this.userMentionEntity = userMentionEntity;
	}

	/**
	 * @return retweetToProfileImageUrl
	 *
	 */
	public String getRetweetToProfileImageUrl() {
		return retweetToProfileImageUrl;
	}

	/**
	 * @param retweetToProfileImageUrl
	 *
	 */
	public void setRetweetToProfileImageUrl(String retweetToProfileImageUrl) {
		this.retweetToProfileImageUrl = retweetToProfileImageUrl;
	}

	/**
	 * @return retweetToScreenName
	 *
	 */
	public String getRetweetToScreenName() {
		return retweetToScreenName;
	}

	/**
	 * @param retweetToScreenName
	 *
	 */
	public void setRetweetToScreenName(String retweetToScreenName) {
		this.retweetToScreenName = retweetToScreenName;
	}

	/**
	 * @return replyScreenName
	 *
	 */
	public String getReplyScreenName() {
		return replyScreenName;
	}

	/**
	 * @param replyScreenName
	 *
	 */
	public void setReplyScreenName(String replyScreenName) {
		this.replyScreenName = replyScreenName;
	}

	/**
	 * @return replyUserId
	 *
	 */
	public long getReplyUserId() {
		return replyUserId;
	}

	/**
	 * @param replyUserId
	 *
	 */
	public void setReplyUserId(long replyUserId) {
		this.replyUserId = replyUserId;
	}

	/**
	 * @return replyId
	 *
	 */
	public long getReplyId() {
		return replyId;
	}

	/**
	 * @param replyId
	 *
	 */
	public void setReplyId(long replyId) {
		this.replyId = replyId;
	}

	/**
	 * @return retweet
	 *
	 */
	public boolean getRetweet() {
		return retweet;
	}

	/**
	 * @param retweet
	 *
	 */
	public void setRetweet(boolean retweet) {
		this.retweet = retweet;
	}

	/**
	 * @return favorite
	 *
	 */
	public boolean getFavorite() {
		return favorite;
	}

	/**
	 * @param favorite
	 *
	 */
	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	/**
	 * @return userId
	 *
	 */
	public long getUserId() {
		return userId;
	}

	/**
	 * @param userId
	 *
	 */
	public void setUserId(long userId) {
		this.userId = userId;
	}

	/**
	 * @return statusId
	 *
	 */
	public long getStatusId() {
		return statusId;
	}

	/**
	 * @param statusId
	 *
	 */
	public void setStatusId(long statusId) {
		this.statusId = statusId;
	}

	/**
	 * @return profileImageUrl
	 *
	 */
	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	/**
	 * @param profileImageUrl
	 *
	 */
	public void setProfileImageUrl(String profileImageUrl) {
		this.profileImageUrl = profileImageUrl;
	}

	/**
	 * @return screenName
	 *
	 */
	public String getScreenName() {
		return screenName;
	}

	/**
	 * @param screenName
	 *
	 */
	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	/**
	 * @return Name
	 *
	 */
	public String getName() {
		return Name;
	}

	/**
	 * @param Name
	 *
	 */
	public void setName(String Name) {
		this.Name = Name;
	}

	/**
	 * @return text
	 *
	 */
	public CharSequence getText() {
		return text;
	}

	/**
	 * @param text
	 *
	 */
	public void setText(CharSequence text) {
		this.text = text;
	}
}
