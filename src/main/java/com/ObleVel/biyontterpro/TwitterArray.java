/*
 * Keeps the user's Twitter accounts as a list of TwitterUser entries, each holding a twitter4j
 * client built from consumer and access keys, plus a default index and a sub-account index. Both
 * indexes and each account's selection flag, screen name, id and four OAuth strings are serialized
 * in a fixed order to an app-private file, and to a backup file in a chosen directory. Reads
 * rebuild each client from those strings. Adding or reading an account with an unknown identity
 * starts GetMyProfile, which fetches its id and screen name in the background, merges duplicates,
 * and then saves the list.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.ObleVel.biyontterpro.Util.FileReadWrite;
import com.ObleVel.biyontterpro.Util.SettingBackUpUtil;
import com.ObleVel.biyontterpro.settings.MySettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.media.MediaProvider;

public class TwitterArray extends ArrayList<TwitterUser> {
    /**
     * A list made this way persists on every write.
     */
    public TwitterArray() {
        super();
        isSave = true;
    }

    /**
     * Passing false makes writeTwitterArray and fileWriteTwitterArray return false without
     * touching any file, so the list lives only in memory.
     */
    public TwitterArray(boolean isSaveData) {
        super();
        isSave = isSaveData;
    }

    /**
     * Counts the accounts whose isSelect flag is set; an empty list gives 0.
     */
    public int countSelect() {
        int count = 0;
        for (TwitterUser tuser : this) {
            if (tuser.isSelect) {
                count++;
            }
        }
        return count;
    }

    /**
     * Replaces the contents with the app-private save file; on a read error the list keeps only
     * the accounts read before it and false is returned.
     */
    public boolean readTwitterArray(Activity context) {
        clear();
        return ReadTwitter(context);
    }

    /**
     * Returns null instead of throwing for an out-of-range index such as -1 or size().
     */
    public TwitterUser getIndexTwitterUser(int num) {
        TwitterUser twitterUser = null;
        try {
            twitterUser = get(num);
        } catch (IndexOutOfBoundsException e) {

        } catch (NullPointerException e) {

        }
        return twitterUser;
    }

    /**
     * The layout must match writeTwitterArray exactly: an int for the default position, an int for
     * the sub-account position, a count, then seven objects per account in the order flag, name,
     * id, consumer key, consumer secret, token, token secret.
     */
    private boolean ReadTwitter(Activity context) {
        boolean result = true;
        FileInputStream fis = null;
        try {
            fis = context.openFileInput(SaveText);
            ObjectInputStream ois = new ObjectInputStream(fis);
            defaultPosition = ois.readInt();
            SubAccountPosition = ois.readInt();
            int size = ois.readInt();
            for (int i = 0; i < size; i++) {
                TwitterUser twitterUser = new TwitterUser();
                twitterUser.isSelect = (Boolean) ois.readObject();
                twitterUser.screenName = (String) ois.readObject();
                twitterUser.userId = (Long) ois.readObject();
                String C_key = (String) ois.readObject();
                String C_Sec = (String) ois.readObject();
                String U_key = (String) ois.readObject();
                String U_Sec = (String) ois.readObject();
                ConfigurationBuilder builder = new ConfigurationBuilder();
                builder.setOAuthConsumerKey(C_key);
                builder.setOAuthConsumerSecret(C_Sec);
                builder.setUserStreamRepliesAllEnabled(false);
                // The hide-retweet setting is read at load time, so later changes affect only
                // clients built afterward.
                builder.setIncludeMyRetweetEnabled(!MySettings.isHideRetweet(context));
                builder.setIncludeEntitiesEnabled(true);
                Configuration conf = builder.build();
                TwitterFactory twitterFactory = new TwitterFactory(conf);
                AccessToken mtoken = new AccessToken(U_key, U_Sec);
                Twitter twitter = twitterFactory.getInstance();
                twitter.setOAuthAccessToken(mtoken);
                twitterUser.twitter = twitter;
                this.add(twitterUser);
                try {
                    // An account saved before its profile was fetched has a null name or id -1; it
                    // was just appended, so size() - 1 is its index and the fetch updates that
                    // entry.
                    if (twitterUser.screenName == null || twitterUser.userId.equals(-1L)) {
                        new GetMyProfile(context, size() - 1, null).execute();
                    }
                } catch (Exception e) {
                }
            }
            ois.close();
        } catch (Exception e) {
            // Any exception, including a ClassCastException from a file with a different layout,
            // stops the loop; accounts added so far remain in the list.
            result = false;
            Log.d("FileDataRead", e.getMessage() + e.toString());
        } finally {
            // Closing the raw stream here also covers the case where the ObjectInputStream
            // constructor threw before ois existed.
            try { if (fis != null) fis.close(); } catch (Exception e) { }
        }
        return result;
    }

    /**
     * Uses the same layout as ReadTwitter, but reads the backup file FileName inside the given
     * directory through SettingBackUpUtil.BackupInputStream. On success the loaded accounts
     * immediately overwrite the app-private save file, and the result is that write's outcome.
     */
    public boolean fileReadTwitter(File fileName, Context context) {
        boolean result = true;
        FileInputStream fis = null;
        try {
            // clear runs inside the try, so even a missing backup file leaves the list empty.
            clear();
            fis = new FileInputStream(new File(fileName, FileName));
            ObjectInputStream ois = new SettingBackUpUtil.BackupInputStream(fis);
            defaultPosition = ois.readInt();
            SubAccountPosition = ois.readInt();
            int size = ois.readInt();
            for (int i = 0; i < size; i++) {
                TwitterUser twitterUser = new TwitterUser();
                twitterUser.isSelect = (Boolean) ois.readObject();
                twitterUser.screenName = (String) ois.readObject();
                twitterUser.userId = (Long) ois.readObject();
                String C_key = (String) ois.readObject();
                String C_Sec = (String) ois.readObject();
                String U_key = (String) ois.readObject();
                String U_Sec = (String) ois.readObject();
                ConfigurationBuilder builder = new ConfigurationBuilder();
                builder.setOAuthConsumerKey(C_key);
                builder.setOAuthConsumerSecret(C_Sec);
                builder.setIncludeMyRetweetEnabled(!MySettings.isHideRetweet(context));
                builder.setUserStreamRepliesAllEnabled(false);
                builder.setIncludeEntitiesEnabled(true);
                Configuration conf = builder.build();
                Twitter twitter = new TwitterFactory(conf).getInstance();
                AccessToken mtoken = new AccessToken(U_key, U_Sec);
                twitter.setOAuthAccessToken(mtoken);
                twitterUser.twitter = twitter;
                this.add(twitterUser);
                try {
                    if (twitterUser.screenName == null || twitterUser.userId.equals(-1L)) {
                        new GetMyProfile(context, size() - 1, null).execute();
                    }
                } catch (Exception e) {
                }
            }
            ois.close();
            result = writeTwitterArray(context);
        } catch (FileNotFoundException e) {
            // A missing backup file gets a short toast for the user instead of only a log entry.
            Toast.makeText(context, "ファイルが見つかりません≡(　εX)", Toast.LENGTH_SHORT).show();
            result = false;
        } catch (Exception e) {
            result = false;
            Log.d("FileDataRead", e.getMessage() + e.toString());
        } finally {
            try { if (fis != null) fis.close(); } catch (Exception e) { }
        }
        return result;
    }

    /**
     * Returns false and writes nothing when isSave is false; otherwise it writes the layout
     * ReadTwitter expects, and MODE_PRIVATE replaces the previous file. Every account needs a
     * non-null twitter client with an access token, or the loop throws, the error is logged and
     * false is returned.
     */
    public boolean writeTwitterArray(Context context) {
        boolean result = false;
        if (isSave) {
            FileOutputStream fos = null;
            try {

                fos = context.openFileOutput(SaveText, Context.MODE_PRIVATE);
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeInt(getArrayDefaultPosition());
                oos.writeInt(getSubAccountPosition());
                oos.writeInt(getArraySize());
                for (int i = 0; i < getArraySize(); i++) {
                    oos.writeObject(getIndexTwitterUser(i).isSelect);
                    oos.writeObject(getIndexTwitterUser(i).screenName);
                    oos.writeObject(getIndexTwitterUser(i).userId);
                    oos.writeObject(getIndexTwitterUser(i).twitter.getConfiguration().getOAuthConsumerKey());
                    oos.writeObject(getIndexTwitterUser(i).twitter.getConfiguration().getOAuthConsumerSecret());
                    oos.writeObject(getIndexTwitterUser(i).twitter.getOAuthAccessToken().getToken());
                    oos.writeObject(getIndexTwitterUser(i).twitter.getOAuthAccessToken().getTokenSecret());
                }
                oos.close();
                result = true;
            } catch (FileNotFoundException e) {
                Toast.makeText(context, "ファイルが見つかりません≡(　εX)", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Log.v("FileDataSave", e.getMessage() + e.toString());
            } finally {
                try { if (fos != null) fos.close(); } catch (Exception e) { }
            }
        }
        return result;
    }

    /**
     * Writes the same layout to FileName in the given directory so fileReadTwitter can restore it;
     * it returns false when isSave is false or any write throws.
     */
    public boolean fileWriteTwitterArray(File file, Context context) {
        boolean result = false;
        if (isSave) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(new File(file, FileName));
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeInt(getArrayDefaultPosition());
                oos.writeInt(getSubAccountPosition());
                oos.writeInt(getArraySize());
                for (int i = 0; i < getArraySize(); i++) {
                    oos.writeObject(getIndexTwitterUser(i).isSelect);
                    oos.writeObject(getIndexTwitterUser(i).screenName);
                    oos.writeObject(getIndexTwitterUser(i).userId);
                    oos.writeObject(getIndexTwitterUser(i).twitter.getConfiguration().getOAuthConsumerKey());
                    oos.writeObject(getIndexTwitterUser(i).twitter.getConfiguration().getOAuthConsumerSecret());
                    oos.writeObject(getIndexTwitterUser(i).twitter.getOAuthAccessToken().getToken());
                    oos.writeObject(getIndexTwitterUser(i).twitter.getOAuthAccessToken().getTokenSecret());
                }
                oos.close();
                result = true;
            } catch (Exception e) {
                Log.v("FileDataSave", e.getMessage() + e.toString());
            } finally {
                try { if (fos != null) fos.close(); } catch (Exception e) { }
            }
        }
        return result;
    }

    /**
     * Accepts only 0 <= num < size; with 3 accounts, num 3 is rejected and nothing is saved. A
     * valid index is persisted at once.
     */
    public boolean setDefaultNum(Context context, int num) {
        boolean result = false;
        if (num >= 0 && num < getArraySize()) {
            defaultPosition = num;
            writeTwitterArray(context);
            result = true;
        }
        return result;
    }

    /**
     * Returns null when defaultPosition is out of range, for example on an empty list.
     */
    public Twitter getDefaultTwitter() {
        Twitter twitter = null;
        try {
            twitter = get(defaultPosition).twitter;
        } catch (Exception e) {
        }
        return twitter;
    }

    public TwitterUser getDefaultTwitterUser() {
        TwitterUser twitterUser = null;
        try {
            twitterUser = get(defaultPosition);
        } catch (Exception e) {
        }
        return twitterUser;
    }

    /**
     * Returns null for any out-of-range index.
     */
    public Twitter getIndexTwitter(int num) {
        Twitter twitter = null;
        try {
            twitter = get(num).twitter;
        } catch (Exception e) {
        }
        return twitter;
    }

    public String getDefaultScreenName() {
        String ScreenName = null;
        try {
            ScreenName = get(defaultPosition).screenName;
        } catch (Exception e) {
        }
        return ScreenName;
    }

    public String getIndexScreenName(int num) {
        String ScreenName = null;
        try {
            ScreenName = get(num).screenName;
        } catch (Exception e) {
        }
        return ScreenName;
    }

    /**
     * Returns -1 both when there is no entry at defaultPosition and when the entry's profile has
     * not been fetched yet.
     */
    public long getDefaultUserId() {
        long UserId = -1;
        try {
            UserId = get(defaultPosition).userId;
        } catch (Exception e) {
        }
        return UserId;
    }

    public long getIndexUserId(int num) {
        long UserId = -1;
        try {
            UserId = get(num).userId;
        } catch (Exception e) {
        }
        return UserId;
    }

    public int getArraySize() {
        return size();
    }

    public int getArrayDefaultPosition() {
        return defaultPosition;
    }

    /**
     * Has no bounds check; -1 is the "none" value, used initially and by removeTwitter.
     */
    public void setSubAccountPosition(int pos) {
        SubAccountPosition = pos;
    }

    public int getSubAccountPosition() {
        return SubAccountPosition;
    }

    /**
     * Inserts the new account at index 0 with placeholder name null and id -1, then starts
     * GetMyProfile for index 0 with the callback. The list is not saved here; the task's
     * onPostExecute saves it.
     */
    public boolean addAccessToken(AccessToken token, Activity context, AccountAddCallBack callBack,
                                  String consumerKey, String consumerSecret) {
        boolean result = false;
        try {
            TwitterUser twitterUser = new TwitterUser();
            ConfigurationBuilder builder = new ConfigurationBuilder();
            builder.setOAuthConsumerKey(consumerKey);
            builder.setOAuthConsumerSecret(consumerSecret);
            builder.setUserStreamRepliesAllEnabled(false);
            builder.setIncludeMyRetweetEnabled(!MySettings.isHideRetweet(context));
            builder.setIncludeEntitiesEnabled(true);
            builder.setMediaProvider(MediaProvider.TWITTER.toString());
            Configuration conf = builder.build();
            TwitterFactory twitterFactory = new TwitterFactory(conf);
            Twitter twitter = twitterFactory.getInstance();
            twitter.setOAuthAccessToken(token);
            twitterUser.screenName = null;
            twitterUser.userId = (long) -1;
            twitterUser.twitter = twitter;
            this.add(0, twitterUser);
            new GetMyProfile(context, 0, callBack).execute();
            // Shifting by one keeps the default on the same account after the insert, and min caps
            // it at the last index. First account in an empty list: size 1, default 0 + 1 = 1,
            // capped to 0. With 3 accounts and default 2: size 4, default 3.
            defaultPosition = Math.min(this.size() - 1, defaultPosition + 1);
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Removes the entry and saves; an out-of-range num throws and returns false with nothing
     * saved. When the sub-account index no longer fits it is reset to -1, and defaultPosition is
     * not adjusted here.
     */
    public boolean removeTwitter(Context context, int num) {
        boolean result = false;
        try {
            remove(num);
            if (SubAccountPosition >= size()) {
                SubAccountPosition = -1;
            }
            writeTwitterArray(context);
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Refetches the id and screen name for an existing position, then saves the list and runs the
     * callback.
     */
    public void resetUserData(Activity context, int pos, TwitterArray.AccountAddCallBack callBack) {
        new GetMyProfile(context, pos, callBack).execute();
    }

    /**
     * The position is looked up again in the background, so it refers to whatever entry sits at
     * that index when the task runs. The context also hosts the progress dialog.
     */
    public class GetMyProfile extends AsyncTask<Void, Void, Boolean> {
        public GetMyProfile(Context context, int pos, AccountAddCallBack callBack) {
            activity = context;
            position = pos;
            this.callBack = callBack;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            waitDialog = new ProgressDialog(activity);
            waitDialog.setMessage("Loading...");
            waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            waitDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... param) {
            TwitterUser twitterUser;
            try {
                twitterUser = TwitterArray.this.get(position);
                twitterUser.userId = twitterUser.twitter.getId();
                twitterUser.screenName = twitterUser.twitter.getScreenName();
                set(position, twitterUser);
                //リストの初期化を行う
                ArrayList<ListStatus> list = new FileReadWrite(activity).userListRead();
                // Runs only when this is the sole account and entries 1 and 2 of the saved user
                // list still carry id -1. Entries 0 to 2 then get this account's id and name;
                // entry 1 is renamed "TL:" + name when its mode is 30, and entry 2 is renamed
                // "MT:" + name when its mode is 20.
                if (list != null && size() == 1 && list.get(1).userId.equals((long) -1) && list.get(2).userId.equals((long) -1)) {
                    list.get(0).userId = twitterUser.userId;
                    list.get(1).userId = twitterUser.userId;
                    list.get(2).userId = twitterUser.userId;
                    //screenName を変更するー
                    list.get(0).userScreenName = twitterUser.screenName;
                    list.get(1).userScreenName = twitterUser.screenName;
                    list.get(2).userScreenName = twitterUser.screenName;
                    if (list.get(1).getMode() == 30)
                        list.get(1).name = "TL:" + twitterUser.screenName;
                    if (list.get(2).getMode() == 20)
                        list.get(2).name = "MT:" + twitterUser.screenName;
                    new FileReadWrite(activity).writeUserListSerializeData(list);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            try {
                // If another entry already has the same user id, the freshly fetched entry
                // overwrites that one and the entry at position is removed, so adding an existing
                // account again replaces it instead of duplicating it.
                TwitterUser newTwitter = TwitterArray.this.get(position);
                for (int i = 0; i < size(); i++) {
                    TwitterUser tuser = TwitterArray.this.get(i);
                    if (i != position && tuser.userId.equals(twitterUser.userId)) {
                        set(i, newTwitter);
                        // Example: [new, a, dup] with position 0 and default 0; dup is found at i
                        // = 2, so default becomes 2, and since 2 > 0 it drops to 1, which is where
                        // the merged entry sits after index 0 is removed.
                        if (defaultPosition == position) defaultPosition = i;
                        if (defaultPosition > position)
                            defaultPosition = Math.max(defaultPosition - 1, 0);
                        // removeTwitter also saves the list.
                        removeTwitter(activity, position);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean param) {
            try {
                waitDialog.dismiss();
                waitDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (param) {
                Toast.makeText(activity, "Success!≡(　ε:)", Toast.LENGTH_SHORT).show();
            }
            try {
                writeTwitterArray(activity);
            } catch (Exception e) {
                Toast.makeText(activity, "Failed･ﾟ･(ﾉД`;)･ﾟ･", Toast.LENGTH_SHORT).show();
            }
            try {
                if (callBack != null) {
                    callBack.callback();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private final Context activity;
        private final int position;
        private ProgressDialog waitDialog;
        private final AccountAddCallBack callBack;
    }

    public interface AccountAddCallBack {
        void callback();
    }

    /**
     * Empties the list and saves the empty list when isSave is true; the default and sub-account
     * positions keep their values.
     */
    public void clearAll(Context context) {
        clear();
        writeTwitterArray(context);
    }

    /**
     * FileName names the backup file inside a caller-chosen directory; SaveText names the
     * app-private save file.
     */
    private static final String FileName = "OauthBackup.dat";
    private final String SaveText = "BiyontterSaveTwitterData.dat";
    private static final long serialVersionUID = 5148398944333750066L;
    private int defaultPosition = 0;
    private int SubAccountPosition = -1;
    private int rotatedPosition = 0;
    /**
     * Fixed at construction; it gates both write methods.
     */
    private final boolean isSave;
}
