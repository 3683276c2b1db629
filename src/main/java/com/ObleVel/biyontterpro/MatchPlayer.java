/*
 * Posts game moves as tweets. Each method gets the local player's state from
 * Biyooooon.getMyPlayer(), turns it into a string through PlayUserStatus, encrypts it with Key and
 * posts it behind the Play prefix. invitationPlayer posts synchronously and mentions the invited
 * user. The four move methods post on an AsyncTask and report the outcome in a Toast, using the
 * stored context. Every method does nothing when there is no player, and the move methods also do
 * nothing when the built string is null.
 */
package com.ObleVel.biyontterpro;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ObleVel.biyontterpro.Util.encryption;

import twitter4j.Twitter;
import twitter4j.TwitterException;

public class MatchPlayer {
	/**
	 * Every encrypt call in this class passes this same value as its key.
	 */
	public static final String Key = "Match2Player4Twitter";	//暗号化のキーワード
	public static final String Play = "PlayBiyon:";				//設定された暗号化キーワードに引っかかると検知するキーワード
	
	private Context context;
	
	/**
	 * The context is used only for the Toasts shown in onPostExecute.
	 */
	MatchPlayer(Context context){								//コンテキストを保持する
		this.context = context;
	}

	/**
	 * Runs updateStatus on the calling thread and blocks until it returns. Any failure, including
	 * one from encrypt, is printed and swallowed with no toast. The post reads "@" + who + " " +
	 * Play + the encrypted text.
	 */
	public void invitationPlayer(Twitter twitter,String who) {
		PlayUserStatus pus = Biyooooon.getMyPlayer();			//変数pusに自分のPlayUserStatusのデータを詰め込む
		if(pus != null) {										//pusにちゃんとデータが詰め込まれているかを検索
			try {												//のちエラーが起きた場合に備えてエラー処理をしておく
				String str = encryption.encrypt(Key, pus.createInvateString());
				twitter.updateStatus("@"+who+" "+Play+str);
			} catch (Exception e) {
				e.printStackTrace();
			}		
		}		
	}
							 																	//s=小 k=強 ex=必殺
	public void s_AttackTweet(Twitter twitter) throws Exception {								//小攻撃に関するコード						
		PlayUserStatus pus = Biyooooon.getMyPlayer();											//ここは変数pusに自分のデータをいれる
		if(pus != null) {																		//pusにちゃんとデータが入ったかを確認
			
																								
			String astr = pus.createSmAttackString();											//pusに入っている数値達を短い文字列に変換
			if(astr != null) {																	//完成した文字列が存在するかを確認
				String str = encryption.encrypt(Key, astr);										//入れている内容が他の人に見れないように暗号化
				
				AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>(){

					@Override
					protected Void doInBackground(Void... arg0) {
						try {
							twitter.updateStatus(Play+str);										//これで完成したポストの中身を送信(updateStatus)する
						} catch (TwitterException e) {
							e.printStackTrace();
							// failed is written in doInBackground and read in onPostExecute.
							// AsyncTask runs onPostExecute on the UI thread only after
							// doInBackground returns, so the flag is settled by then.
							failed = true;
						}
						return null;
					}

					// Instance fields of the anonymous task are initialised when it is created,
					// before execute, even though this one is declared below the method.
					private boolean failed = false;

					@Override
					protected void onPostExecute(Void result) {								//updateStatusが終わったら
						super.onPostExecute(result);
						// When updateStatus failed, a failure toast is shown instead.
						if(failed) {
							Toast.makeText(context, "送信に失敗しました",Toast.LENGTH_SHORT).show();
							return;
						}
						Toast.makeText(context, "小攻撃≡(　ε;)",Toast.LENGTH_SHORT).show();		//攻撃を送信したことを報告する
					}
										
				};
				// Each call builds a fresh task, since an AsyncTask instance can be executed only
				// once.
				task.execute();
			}
		}		

	}

	/**
	 * Same flow as s_AttackTweet, with the payload from createKmAttackString and its own success
	 * toast.
	 */
	public void k_AttackTweet(Twitter twitter) throws Exception {
		PlayUserStatus pus = Biyooooon.getMyPlayer();
		if(pus != null) {
			String astr = pus.createKmAttackString();
			if(astr != null) {
				String str = encryption.encrypt(Key, astr);
				
				AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>(){

					@Override
					protected Void doInBackground(Void... arg0) {
						try {
							twitter.updateStatus(Play+str);
						} catch (TwitterException e) {
							e.printStackTrace();
							failed = true;
						}
						return null;
					}

					private boolean failed = false;

					@Override
					protected void onPostExecute(Void result) {								//updateStatusが終わったら
						super.onPostExecute(result);
						if(failed) {
							Toast.makeText(context, "送信に失敗しました",Toast.LENGTH_SHORT).show();
							return;
						}
						Toast.makeText(context, "強攻撃≡(　ε;)",Toast.LENGTH_SHORT).show();		//攻撃を送信したことを報告する
					}
										
				};
				task.execute();
			}
		}		

	}

	/**
	 * Same flow, with the payload from createExAttackString.
	 */
	public void ex_AttackTweet(Twitter twitter) throws Exception {
		PlayUserStatus pus = Biyooooon.getMyPlayer();
		if(pus != null) {
			String astr = pus.createExAttackString();
			if(astr != null) {
				String str = encryption.encrypt(Key, astr);
				
				AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>(){

					@Override
					protected Void doInBackground(Void... arg0) {
						try {
							twitter.updateStatus(Play+str);
						} catch (TwitterException e) {
							e.printStackTrace();
							failed = true;
						}
						return null;
					}

					private boolean failed = false;

					@Override
					protected void onPostExecute(Void result) {								//updateStatusが終わったら
						super.onPostExecute(result);
						if(failed) {
							Toast.makeText(context, "送信に失敗しました",Toast.LENGTH_SHORT).show();
							return;
						}
						Toast.makeText(context, "必殺攻撃≡(　ε;)",Toast.LENGTH_SHORT).show();		//攻撃を送信したことを報告する
					}
										
				};
				task.execute();
			}
		}
	}
	/**
	 * Same flow with createDefenseString; on success the toast reports the defense post.
	 */
	public void DefenseTweet(Twitter twitter) throws Exception {
		PlayUserStatus pus = Biyooooon.getMyPlayer();
		if(pus != null) {
			String astr = pus.createDefenseString();
			if(astr != null) {
				String str = encryption.encrypt(Key, astr);
				
				AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>(){

					@Override
					protected Void doInBackground(Void... arg0) {
						try {
							twitter.updateStatus(Play+str);
						} catch (TwitterException e) {
							e.printStackTrace();
							failed = true;
						}
						return null;
					}

					private boolean failed = false;

					@Override
					protected void onPostExecute(Void result) {								//updateStatusが終わったら
						super.onPostExecute(result);
						if(failed) {
							Toast.makeText(context, "送信に失敗しました",Toast.LENGTH_SHORT).show();
							return;
						}
						Toast.makeText(context, "防御UP≡(　ε;)[壁]",Toast.LENGTH_SHORT).show();		//防御を送信したことを報告する
					}
										
				};
				task.execute();
			}
		}
	}
	
	/**
	 * Same flow with createSpeedString; a failed post shows the same failure toast as the other
	 * moves.
	 */
	public void SpeedTweet(Twitter twitter) throws Exception {
		PlayUserStatus pus = Biyooooon.getMyPlayer();
		if(pus != null) {
			String astr = pus.createSpeedString();
			if(astr != null) {
				String str = encryption.encrypt(Key, astr);
				
				AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>(){

					@Override
					protected Void doInBackground(Void... arg0) {
						try {
							twitter.updateStatus(Play+str);
						} catch (TwitterException e) {
							e.printStackTrace();
							failed = true;
						}
						return null;
					}

					private boolean failed = false;

					@Override
					protected void onPostExecute(Void result) {								//updateStatusが終わったら
						super.onPostExecute(result);
						if(failed) {
							Toast.makeText(context, "送信に失敗しました",Toast.LENGTH_SHORT).show();
							return;
						}
						Toast.makeText(context, "速度UP≡(　ε;)三",Toast.LENGTH_SHORT).show();		//速度UPを送信したことを報告する
					}
										
				};
				task.execute();
			}
		}
	}

}
