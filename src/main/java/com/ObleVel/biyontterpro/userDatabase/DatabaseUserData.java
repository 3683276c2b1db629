/*
 * Mutable holder for one row of the stored account table: sequence number, numeric user id, screen
 * name, display name, the access and consumer credential pairs and a selected flag.
 * UserDatabaseAdapter builds these in getAllData and reads them in insert and update, and
 * GetUserDataTask changes the names through the setters before writing the holder back.
 */
package com.ObleVel.biyontterpro.userDatabase;

/**
 * UserDatabaseAdapter経由で取得できる
 */

public final class DatabaseUserData {

    /**
     * Filled from the number column by getAllData; insert(DatabaseUserData) ignores it and assigns
     * the highest stored number plus one, while update(long, DatabaseUserData) writes it back as
     * is.
     */
    private long number = 0;
    /**
     * update and deleteUserData(long) find the row by this value, and the column is UNIQUE, so two
     * holders with the same id refer to the same row.
     */
    private long user_id = 0;
    private String screen_name = null;
    /**
     * May be null: ReadTwitter creates holders without it, and user_name is the only text column
     * the table lets be null.
     */
    private String user_name = null;
    private String access_token = null;
    private String access_secret = null;
    private String consumer_token = null;
    private String consumer_secret = null;
    /**
     * Stored as 1 or 0; getAllData turns any stored value other than 1 back into false.
     */
    private boolean is_select = false;

    public DatabaseUserData
            (final long number,
             final long user_id,
             final String screen_name,
             final String user_name,
             final String access_token,
             final String access_secret,
             final String consumer_token,
             final String consumer_secret,
             final boolean is_select) {

        this.number = number; /** ユーザーデータベースの番号 **/
        this.user_id = user_id; /** ユーザーID **/
        this.screen_name = screen_name; /** スクリーンネーム @xxxx **/
        this.user_name = user_name; /** ユーザーが設定した名前 **/
        this.access_token = access_token; /** アクセストークン **/
        this.access_secret = access_secret; /** アクセスシークレット **/
        this.consumer_token = consumer_token; /** コンシューマートークン **/
        this.consumer_secret = consumer_secret; /** コンシューマーシークレット **/
        this.is_select = is_select; /** 選択されているユーザーか **/


    }

    public long getNumber() {
        return number;
    }

    public long getUserId() {
        return user_id;
    }

    public String getScreenName() {
        return screen_name;
    }

    public String getUserName() {
        return user_name;
    }

    public String getAccessToken() {
        return access_token;
    }

    public String getAccessSecret() {
        return access_secret;
    }

    public boolean isSelect() {
        return is_select;
    }

    public String getConsumerToken() {
        return consumer_token;
    }

    public String getConsumerSecret() {
        return consumer_secret;
    }

    /**
     * Setters change only this object; nothing reaches the database until the holder is passed to
     * update.
     */
    public final void setUserId(final long user_id) {
        this.user_id = user_id;
    }

    public final void setScreenName(final String screen_name) {
        this.screen_name = screen_name;
    }

    public final void setUserName(final String user_name) {
        this.user_name = user_name;
    }

    public final void setAccessToken(final String access_token) {
        this.access_token = access_token;
    }

    public final void setAccessSecret(final String access_secret) {
        this.access_secret = access_secret;
    }

    public final void setIsSelect(final boolean is_select) {
        this.is_select = is_select;
    }

    public final void setConsumerToken(final String consumer_token) {
        this.consumer_token = consumer_token;
    }

    public final void setConsumerSecret(final String consumer_secret) {
        this.consumer_secret = consumer_secret;
    }

    public final void setNumber(final long number) {
        this.number = number;
    }

}
