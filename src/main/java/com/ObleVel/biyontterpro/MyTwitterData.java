/*
 * Holds state that activities share: the account array, options, a database-backed temporary
 * status list opened on construction, and theme and orientation helpers. It also keeps a history
 * adapter and list in static fields, so every instance sees the same ones. The orientation
 * preference is read lazily from default shared preferences and then cached. The history getters
 * return null until setHistoryAdapter has run.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ObleVel.biyontterpro.TweetToDatabase.DatabaseWithTwitterArrayList;
import com.ObleVel.biyontterpro.Util.PackageUtil;
import com.ObleVel.biyontterpro.settings.MySettings;

import java.util.ArrayList;

public class MyTwitterData {
    /**
     * Shared-preferences key under which the landscape choice is stored.
     */
    private static final String BiyonLandscape = "BiyonLandscapeSp";
    public  static final int    TEMPCOUNT      = 200;
    private final TwitterOption option;
    private final Context       context;
    public  final TwitterArray  twitterArray;
    public  ArrayList<TwitterStatus> arraylist = new ArrayList<>();
    /**
     * Static and only ever set to true, so once any instance detects the charge version, getPro
     * returns true for the rest of the process.
     */
    private static boolean                isPro       = false;
    /**
     * Null means the preference has not been read yet; see getIsLandscape.
     */
    private Boolean                       isLandscape = null;
    public  ArrayList<String>             hashTag     = new ArrayList<>();//ハッシュタグ
    public  ArrayList<String>             screenList  = null;
    private static TwitterAdapter         historyAdapter;
    private static ArrayList<TwitterStatus> historyList;
    private DatabaseWithTwitterArrayList tempList;


    public MyTwitterData(Context con) {
        option = new TwitterOption(con);
        context = con;
        twitterArray = new TwitterArray();
        // Opened right away, so getTempList hands out a list that is already open.
        tempList = new DatabaseWithTwitterArrayList(con, "temp");
        tempList.open();

        if (PackageUtil.isChargeVersion(con)) {
        isPro=true;    }
    }

    public boolean getPro() {
        return isPro;
    }

    public TwitterOption getTwitterOption() {
        return option;
    }

    /**
     * Locks the activity to the saved orientation. In landscape with the preference off it forces
     * portrait, and in portrait with it on it forces landscape. A theme must be applied before
     * views are created, which is why callers run this before super.onCreate.
     */
    public void setTheme(Activity activity, boolean isWhite) {
        Configuration config = activity.getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!getIsLandscape()) activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else { if (getIsLandscape()) activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);}
        if(isWhite==true){activity.setTheme(R.style.MyTheme_white);}   else{activity.setTheme(R.style.MyTheme);}
    }

    public int getThemeColor() {
        int tmp = R.color.basic_blue3;
        // Uses a substring match with Red tested first, so a value like DarkRed gives row_red.
        // Null, or any value containing neither word, keeps basic_blue3.
        String str = MySettings.isMainLineColor(context);
        if (str != null) {
            if (str.contains("Red")) {
                tmp = R.color.row_red;
            } else if (str.contains("Green")) {
                tmp = R.color.row_green;
            }
        }
        return tmp;
    }

    public void setIsLandscape(boolean Landscape) {
        isLandscape = Landscape;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Updates the cache and writes the preference asynchronously with apply, so the in-memory
        // value is current even before the write lands.
        sp.edit().putBoolean(BiyonLandscape, isLandscape).apply();
    }

    public boolean getIsLandscape() {
        if (isLandscape == null) {
            isLandscape = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(BiyonLandscape,false);
        }
        return isLandscape;
    }

    public void setHistoryAdapter(final ArrayList<PageView<TwitterStatus, TwitterAdapter>> pageList, TwitterAdapter adapter,ArrayList<TwitterStatus> list) {
        historyAdapter = adapter;
        historyAdapter.notifyDataSetChanged();
        historyList = list;
        Log.v("MyTwitterData","setHistoryAdapter");
        // A database-backed list that has not loaded is opened and filled in the background; other
        // lists are used as they are. Once loading finishes, every page adapter in pageList is
        // refreshed, and errors there are printed rather than thrown.
        if(historyList instanceof DatabaseWithTwitterArrayList){
            if(!((DatabaseWithTwitterArrayList)historyList).isLoaded()){
                ((DatabaseWithTwitterArrayList)historyList).open();
                ((DatabaseWithTwitterArrayList)historyList).asyncInitData(new DatabaseWithTwitterArrayList.OnInitData() {
                    @Override
                    public void onInitData() {
                        try{
                            if(pageList!=null){
                                for(PageView<TwitterStatus,TwitterAdapter> page:pageList){
                                    if(page.adapter!=null){
                                        page.adapter.notifyDataSetChanged();
                                        Log.v("setHistoryAdapter",page.listStatus.name);
                                    }
                                }}

                        }   catch (Exception e){e.printStackTrace();}

                    }
                });
            }
        }
    }
    public TwitterAdapter getHistoryAdapter(){
        return historyAdapter;
    }
    public void closeHistoryAdapter(){
        // Only database-backed history lists hold a connection to close; other list types are left
        // alone.
        if(historyList!=null&&historyList instanceof DatabaseWithTwitterArrayList){
            ((DatabaseWithTwitterArrayList)historyList).close();
        }
    }
    public ArrayList<TwitterStatus> getHistoryList(){
        return historyList;
    }
    public DatabaseWithTwitterArrayList getTempList(){
        return tempList;
    }
}
