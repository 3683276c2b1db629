/*
 * Lets the user manage the list of timeline columns. It loads the saved column list through
 * FileReadWrite and repairs entries whose user id or screen name matches no account in
 * TwitterArray. The columns are shown in a DragnDropListView backed by StringArrayAdapter. Tapping
 * a row opens a settings dialog. Adding a column walks through nested dialogs (account, then
 * column kind) before appending a PageView, and ColumnSwap toggles a sort mode that shows a
 * remove-tile image. Every handler shares the one pageList, changes it in place, refreshes the
 * adapter and usually writes the list back; finish() writes it once more on leaving.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ObleVel.biyontterpro.Util.FileReadWrite;
import com.ObleVel.biyontterpro.Util.RegexUtil;
import com.ObleVel.biyontterpro.settings.MySettings;
import com.ObleVel.biyontterpro.widget.DragnDropListView;
import com.ObleVel.biyontterpro.widget.MyAlertDialog;

import java.util.ArrayList;

import twitter4j.UserList;

/**
 * Acts as its own item click listener, so tapping a column row opens the column settings dialog
 * built in onItemClick.
 */
public class DragnDropActivity extends Activity implements AdapterView.OnItemClickListener
{

    /**
     * Translucent white used for the row being dragged; an alpha of 128 out of 255 gives about
     * half opacity.
     */
    private static final int SELECTED_BG_COLOR = Color.argb(128, 255, 255, 255);
    /**
     * Translucent orange used for the drop target row, and also for the dragged row while it
     * hovers over its own slot.
     */
    private static final int HOVER_BG_COLOR = Color.argb(128, 255, 102, 00);
    private StringArrayAdapter adapter = null;
    private DragnDropListView list;
    /**
     * True while sort mode is on; only ColumnSwap flips it, and dispatchKeyEvent reads it so Back
     * leaves sort mode instead of closing the screen.
     */
    private boolean sortable = false;
    /**
     * Lets anonymous listeners and inner classes reach the activity without qualifying this.
     */
    private Activity activity = this;
    /**
     * The single column list shared by the adapter, every dialog handler and each save call. It is
     * changed in place, so the adapter built on this same instance shows the changes after
     * notifyDataSetChanged.
     */
    private  ArrayList<PageView <TwitterStatus, TwitterAdapter>> pageList = new ArrayList<PageView<TwitterStatus, TwitterAdapter>>();
    private ImageView imgRemoveTile;
    /**
     * Accounts read in onCreate, used to match ids with screen names and to supply the default
     * account for repaired or multi-account columns.
     */
    private TwitterArray twitterArray = null;

    @Override
    public void finish()
    {
        // Saves the current column order and settings on every exit path that calls finish,
        // including the menu, the third button and Back outside sort mode.
        new FileReadWrite(activity).userListWrite(pageList);
        super.finish();
    }


    /** ========================================
     *  OnCreate
    */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the inflated layout picks it up.
        setTheme(R.style.MyTheme); 

        // レイアウト
        setContentView(R.layout.dragndrop);
        twitterArray = new TwitterArray();
        // Accounts must be loaded before the repair loop below, which looks up ids and names in
        // this array.
        twitterArray.readTwitterArray(activity);

        ArrayList<ListStatus> mlist = new FileReadWrite(activity).userListRead();
        // A null result means nothing was stored, so a default set of columns is built into
        // pageList by DragnDropAccountActivity; otherwise each stored entry is wrapped in a new
        // PageView and checked.
        if (mlist == null)
        {
            DragnDropAccountActivity.makeNewTwitterLists(activity, pageList);
        }

        else
        {
            for (int i = 0 ; i < mlist.size(); i++)
            {
                PageView <TwitterStatus, TwitterAdapter> page = new PageView<TwitterStatus, TwitterAdapter>();
                page.listStatus = mlist.get(i);
                // The page is added before it is checked, so the repair branches that cannot fix
                // it remove it from pageList again.
                pageList.add(page);

                try
                {
                    // Set when neither the stored id nor the stored screen name matches a loaded
                    // account; a value set by the first check carries into the second check.
                    boolean problemFlag = false;
                    // First check, for single-account columns with no screen name: the name is
                    // looked up by user id. For example, a stored id of 12345 with an empty name
                    // takes the name of the account in twitterArray whose id is 12345. If several
                    // accounts match, the last one wins.
                    if (!page.listStatus.getIsMulti())
                    {
                        if ((page.listStatus.userScreenName == null) || (page.listStatus.userScreenName.length() == 0))
                        {
                            // An id of -1L is treated here as no id at all, which counts as a
                            // problem straight away.
                            if (!page.listStatus.userId.equals(-1L))
                            {
                                boolean flag = false;
                                for (int num = 0; num < twitterArray.getArraySize(); num++)
                                {
                                    if (page.listStatus.userId.equals(twitterArray.getIndexUserId(num)))
                                    {
                                        page.listStatus.userScreenName = twitterArray.getIndexScreenName(num);
                                        flag = true;
                                    }
                                }
                                if (!flag) problemFlag = true;
                            }
                            else problemFlag = true;

                            // Unmatched columns are rebuilt on the default account according to
                            // their mode. Mode 30 becomes a multi-account column named "TL:" plus
                            // the default name. Mode 20 becomes a saved multi-account column named
                            // "MT:" plus that name. Mode 80 becomes the saved "History" column.
                            // Any other mode is removed from pageList.
                            if (problemFlag)
                            {
                                if (page.getMode() == 30)
                                {
                                    page.listStatus.name = twitterArray.getDefaultScreenName();
                                    page.listStatus.userId = twitterArray.getDefaultUserId();
                                    page.listStatus.name = "TL:" +twitterArray.getDefaultScreenName();
                                    page.listStatus.setIsMulti(true);
                                }

                                else if (page.getMode() == 20)
                                {
                                    page.listStatus.name = twitterArray.getDefaultScreenName();
                                    page.listStatus.userId = twitterArray.getDefaultUserId();
                                    page.listStatus.name = "MT:" + twitterArray.getDefaultScreenName();
                                    page.listStatus.setIsSave(true);
                                    page.listStatus.setIsMulti(true);
                                }

                                else if (page.getMode() == 80)
                                {
                                    page.listStatus.name = twitterArray.getDefaultScreenName();
                                    page.listStatus.userId = twitterArray.getDefaultUserId();
                                    page.listStatus.name = "History";
                                    page.listStatus.setIsSave(true);
                                }

                                else
                                {
                                    pageList.remove(page);
                                }

                                // Shown once for each column that reached the problem branch,
                                // whether it was rebuilt or removed.
                                Toast.makeText(this, String.format("データ修正しました≡(　ε:)", i), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    // Second check, for entries with no user id: the id is looked up by screen
                    // name, the reverse of the first check. When no account matches, the same
                    // per-mode rebuild follows.
                    if (page.listStatus.userId.equals(-1L))
                    {
                        if (page.listStatus.userScreenName != null)
                        {
                            boolean flag = false;
                            for (int num = 0 ; num < twitterArray.getArraySize(); num++)
                            {
                                if (page.listStatus.userScreenName.equals(twitterArray.getIndexScreenName(num)))
                                {
                                    page.listStatus.userId = twitterArray.getIndexUserId(num);
                                    flag = true;

                                }
                            }
                            if (!flag) problemFlag = true;
                        }
                        else problemFlag = true;

                        // Same per-mode rebuild as in the first check, except that here the toast
                        // appears only when the column is removed.
                        if (problemFlag)
                        {
                            if (page.getMode() == 30)
                            {
                                page.listStatus.name = twitterArray.getDefaultScreenName();
                                page.listStatus.userId = twitterArray.getDefaultUserId();
                                page.listStatus.name = "TL:" +twitterArray.getDefaultScreenName();
                                page.listStatus.setIsMulti(true);
                            }

                            else if (page.getMode() == 20)
                            {
                                page.listStatus.name = twitterArray.getDefaultScreenName();
                                page.listStatus.userId = twitterArray.getDefaultUserId();
                                page.listStatus.name = "MT:" +twitterArray.getDefaultScreenName();
                                page.listStatus.setIsMulti(true);
                                page.listStatus.setIsSave(true);
                            }
                            else if (page.getMode() == 80)
                            {
                                page.listStatus.name = twitterArray.getDefaultScreenName();
                                page.listStatus.userId = twitterArray.getDefaultUserId();
                                page.listStatus.name = "History";
                                page.listStatus.setIsSave(true);
                            }
                            else
                            {
                                pageList.remove(page);
                                Toast.makeText(this, String.format("データ修正しました≡(　ε:)", i), Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                }
                catch (Exception e)
                {
                }
            }
        }

        // The adapter wraps pageList itself, so every later add to or remove from pageList appears
        // after notifyDataSetChanged.
        adapter = new StringArrayAdapter(this, pageList);

        list = (DragnDropListView) findViewById(R.id.drugn_list);
        list.setAdapter(adapter);
        // A 2-pixel divider in the app's text color separates the column rows.
        list.setDivider(activity.getResources().getDrawable(R.color.text_color));
        list.setDividerHeight(2);
        list.setOnItemClickListener(this);

        imgRemoveTile = (ImageView) findViewById(R.id.imgRemoveTile);
        // The list receives the remove-tile image; ColumnSwap shows it only while sort mode is on.
        list.setRemoveTile(imgRemoveTile);

        // These three layouts act as buttons: add a column, toggle sort mode, and close the screen
        // (closing saves through finish).
        final LinearLayout mode1 = (LinearLayout)findViewById(R.id.drugn_menu1);
        final LinearLayout mode2 = (LinearLayout)findViewById(R.id.drugn_menu2);
        final LinearLayout mode3 = (LinearLayout)findViewById(R.id.drugn_menu3);

        try
        {
            mode1.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    //カラムの追加
                    ColumnAdd();
                }
            });
        }
        catch (Exception e){}

        try
        {
            mode2.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    //並べ替えモードの切り替え
                    ColumnSwap();
                }
            });
        }
        catch (Exception e){}

        try
        {
            mode3.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    finish();
                }
            });
        }
        catch (Exception e){}
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e)
    {
        // Stays true only when Back is consumed to leave sort mode; every other key goes to the
        // normal dispatch, and its result is returned.
        boolean isSucceed = true;

        // Only the Back key-down event is consumed, and only while sorting; it ends sort mode,
        // which also saves the list.
        if (e.getKeyCode() == KeyEvent.KEYCODE_BACK && e.getAction() == KeyEvent.ACTION_DOWN && sortable)
        {
            // 並べ替え中の戻るキーは並べ替えモードを終了する
            ColumnSwap();
        }
        else
        {
            isSucceed = super.dispatchKeyEvent(e);
        }
        return isSucceed;
    }

    /**
     * Builds the settings dialog for the tapped column. It shows the column's name, screen name
     * and id, and binds two check boxes that write straight into that column's listStatus.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id)
    {
        MyAlertDialog dialog = new MyAlertDialog(activity);
        // カスタムダイアログ
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.column_setting,null);
        dialog.setView(view);

        TextView mainName = (TextView)view.findViewById(R.id.Column_Setting_textView_Name);
        TextView screenName = (TextView)view.findViewById(R.id.Column_Setting_textView_ScreenName);
        TextView userId = (TextView)view.findViewById(R.id.Column_Setting_textView_id);
        CheckBox autoLoading = (CheckBox)view.findViewById(R.id.Column_Setting_checkBox_autoLoading);
        CheckBox isSave = (CheckBox)view.findViewById(R.id.Column_Setting_checkBox2);
        Button button = (Button)view.findViewById(R.id.Column_Setting_button_mode);
        ImageView modeImage = (ImageView)view.findViewById(R.id.Column_Setting_imageView_icon);

        // Held final so that the check box listeners below change this very column object inside
        // pageList.
        final PageView<TwitterStatus, TwitterAdapter> page = pageList.get(position);
        try{  mainName.setText(page.listStatus.name);}
        catch (NullPointerException e){}

        try{  screenName.setText(page.listStatus.userScreenName);}
        catch (NullPointerException e){}

        // userId.toString() throws when the id is null; the catch then leaves only that text
        // empty.
        try{ userId.setText(page.listStatus.userId.toString());  }
        catch (NullPointerException e){}

        try
        {
            // Auto loading only updates the flag here; the value is stored the next time the list
            // is written, for example on finish.
            autoLoading.setChecked(page.listStatus.getAutoLoading());
            autoLoading.setOnCheckedChangeListener(new MyOnCheckedChangeListener(page));

            isSave.setChecked(page.listStatus.getIsSave());
            // Unlike auto loading, toggling save writes pageList at once. Turning it off also
            // deletes the column's cache file, whose name is the column name plus "SaveData.dat".
            isSave.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isSave) {
                    page.listStatus.setIsSave(isSave);
                    if (!isSave) activity.deleteFile(page.listStatus.name + "SaveData.dat");
                    new FileReadWrite(activity).userListWrite(pageList);
                }
            });
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }

        // Mode 30 columns show the stream icon when streaming. Mode 20 columns linked as a
        // stream's mention column show the other icon. The mode button is made invisible in every
        // branch, even though mode 30 rows get a listener that would open streamSetting.
        if (pageList.get(position).getMode() == 30)
        {
            if (pageList.get(position).listStatus.getIsStream()) modeImage.setImageResource(R.drawable.bomb);
            else modeImage.setVisibility(View.INVISIBLE);
            button.setOnClickListener(new MyOnClickListener(position));
            button.setVisibility(View.INVISIBLE);
        }
        else if (pageList.get(position).getMode() == 20 && pageList.get(position).listStatus.getIsMention())
        {
            modeImage.setImageResource(R.drawable.comv);
            button.setVisibility(View.INVISIBLE);
        }
        else
        {
            modeImage.setVisibility(View.INVISIBLE);
            button.setVisibility(View.INVISIBLE);
        }
        dialog.show();
    }

    /**
     * Asks whether to toggle streaming for the column at position. Turning it off clears the
     * stream flag and the mention link of every column with the same user id. Turning it on first
     * clears those links, sets the stream flag, and then marks that user's mode 20 columns as its
     * mention columns: a multi-account stream takes only multi-account ones, a single-account
     * stream takes any. Each matching column's cache is reset. If none matches, a second dialog
     * offers to create one.
     */
    private void streamSetting(final int position)
    {
        //StreamRegister
        MyAlertDialog dialog = new MyAlertDialog(activity);
        dialog.setTitle("Stream");
        dialog.setMessage("Stream設定しますか？");
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // One FileReadWrite is shared by this Yes handler and by the nested create dialog.
                final FileReadWrite fr = new FileReadWrite(activity);
                int position1 = position;
                PageView <TwitterStatus, TwitterAdapter> mPage = pageList.get(position1);

                if (mPage.listStatus.getIsStream())
                {
                    mPage.listStatus.setIsStream(false);
                    for (PageView <TwitterStatus, TwitterAdapter> page : pageList)
                         if (mPage.listStatus.userId.equals(page.listStatus.userId)) page.listStatus.setIsMention(false);
                    Toast.makeText(activity, "設定したよっ≡(　ε:)", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    for (PageView <TwitterStatus, TwitterAdapter> page : pageList)
                        if (mPage.listStatus.userId.equals(page.listStatus.userId)) page.listStatus.setIsMention(false);

                    mPage.listStatus.setIsStream(true);
                    boolean setFlag = false;
                    try
                    {
                        for (PageView <TwitterStatus, TwitterAdapter> page : pageList)
                        {
                            // For example, a single-account stream for id 42 links every mode 20
                            // column of id 42, even multi-account ones. A multi-account stream for
                            // id 42 links only the multi-account mode 20 columns of id 42.
                            if (page.listStatus.getMode() == 20 && page.listStatus.userId.equals(mPage.listStatus.userId))
                            {
                                if (mPage.listStatus.getIsMulti())
                                {
                                    if (page.listStatus.getIsMulti())
                                    {
                                        page.listStatus.setIsMention(true);
                                        setFlag = true;
                                    }
                                }
                                else
                                {
                                    page.listStatus.setIsMention(true);
                                    setFlag = true;
                                }
                                try
                                {
                                    // The matching mention column's cache is overwritten with an
                                    // empty list; a failed write is ignored and the loop goes on.
                                    fr.writeSerializeData(page.listStatus.name + "SaveData.dat", new ArrayList<TwitterStatus>(), 20);
                                }
                                catch (Exception e)
                                {
                                }
                            }
                        }
                    }
                    catch (Exception e){}

                    // setFlag is still false when no mode 20 column of this user qualified, so the
                    // user is offered a new one.
                    if (!setFlag)
                    {
                        MyAlertDialog adialog = new MyAlertDialog(activity);
                        adialog.setTitle("Mention");
                        adialog.setMessage("対応するMentionColumnが見つかりませんでした。新たに作成しますか？");
                        adialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // The new mention column copies the user of the column at
                                    // position. It is named "MU(MT):" plus the screen name when
                                    // that column is multi-account, and "MT:" plus the screen name
                                    // otherwise. It is saved, linked with setIsMention and starts
                                    // with an empty cache. The outer handler has already written
                                    // the list before this dialog is answered, so this column is
                                    // stored by a later write.
                                    PageView<TwitterStatus, TwitterAdapter> page = new PageView<TwitterStatus, TwitterAdapter>();

                                    if (pageList.get(position).listStatus.getIsMulti())
                                    {
                                        page.listStatus.name = String.format("MU(%s):%s", "MT", pageList.get(position).listStatus.userScreenName);
                                        page.listStatus.userId = pageList.get(position).listStatus.userId;
                                        page.listStatus.userScreenName = pageList.get(position).listStatus.userScreenName;
                                        page.listStatus.setIsSave(true);
                                        page.listStatus.setIsMulti(true);
                                    } else {
                                        page.listStatus.name = String.format("MT:%s", pageList.get(position).listStatus.userScreenName);
                                        page.listStatus.userId = pageList.get(position).listStatus.userId;
                                        page.listStatus.userScreenName = pageList.get(position).listStatus.userScreenName;
                                        page.listStatus.setIsSave(true);
                                        page.listStatus.setIsMulti(false);
                                    }

                                    page.listStatus.setMode(20);
                                    page.listStatus.setIsMention(true);

                                    pageList.add(page);

                                    adapter.notifyDataSetChanged();
                                    fr.writeSerializeData(page.listStatus.name + "SaveData.dat", new ArrayList<TwitterStatus>(), 20);
                                    Toast.makeText(activity, "Success!≡(　ε:)", Toast.LENGTH_SHORT).show();

                                } catch (Exception e1) {
                                }
                            }
                        });
                        adialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", (DialogInterface.OnClickListener) null);
                        adialog.show();
                        Toast.makeText(activity, "Success!≡(　ε:)", Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs on both the on and the off path, saving the flags changed above.
                fr.userListWrite(pageList);
                adapter.notifyDataSetChanged();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", (DialogInterface.OnClickListener) null);
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Item ids 0, 1 and 2 are the add, sort-toggle and back choices handled in
        // onOptionsItemSelected.
        menu.add(0, 0, 0, "Add").setIcon(R.drawable.copy);
        menu.add(0, 1, 0, "Edit").setIcon(R.drawable.list);
        menu.add(0, 2, 0,R.string.Back).setIcon(R.drawable.reply);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean ret;
        switch (item.getItemId()) 
        {
        case 0:
            // Add reports the item as unhandled when no accounts object exists.
            if(twitterArray == null)
            {
                ret = false;
            }
            else
            {
                ColumnAdd();
                ret = true;
            }
            break;

        case 1:
            ColumnSwap();
            ret = true;
            break;

        case 2:
            finish();
            ret = true;
            break;

        default:
            ret = super.onOptionsItemSelected(item);
            break;
        }

        return ret;
    }

    /**
     * First step of adding a column. A dialog lists one row per account, then a "MultiUser" row,
     * then a "History" row only if no mode 80 column exists yet. The last constructor value of
     * each row (5, 7 or 10), read back through getColor, tells ColumnItemOnClickListener what was
     * picked. When no account row is skipped, a row's position equals its account index.
     */
    private void ColumnAdd()
    {
        // ダイアログ
        MyAlertDialog mdialog = new MyAlertDialog(activity);
        mdialog.setTitle("SelectUser");

        ArrayList<DialogStatus> alist = new ArrayList<DialogStatus>();

        for (int i = 0; i < twitterArray.getArraySize(); i++)
        {
            try
            {
                // An account whose name lookup throws is skipped, which shifts the positions of
                // the rows after it.
                alist.add(new DialogStatus(R.drawable.user,twitterArray.getIndexScreenName(i), 5));
            }
            catch (Exception e)
            {
            }
        }
        alist.add(new DialogStatus(R.drawable.comv,"MultiUser", 7));
        boolean flag = false;
        for (PageView <TwitterStatus, TwitterAdapter> page : pageList)
        {
            // The loop stops at the first mode 80 column, so the History row is offered only while
            // none exists.
            if (page.getMode() == 80)
            {
                flag = true;
                break;
            }
        }
        if (!flag)alist.add(new DialogStatus(R.drawable.comv,"History", 10));

        DialogAdapter aa = new DialogAdapter(activity,R.layout.dialog_row,alist);
        mdialog.setIcon(R.drawable.comv);
        ListView listView = new ListView(activity);
        listView.setAdapter(aa);
        listView.setScrollingCacheEnabled(false);
        mdialog.setView(listView);
        mdialog.show();
        // The listener receives the shared pageList and adapter, so the column it builds appears
        // in this screen's list.
        listView.setOnItemClickListener(new ColumnItemOnClickListener(twitterArray, activity, pageList, adapter, mdialog, alist));
    }

    /**
     * Handles the pick in the account dialog. History (tag 10) adds a mode 80 column on the
     * default account at once. Any other row opens a second dialog of column kinds, held in
     * mdialog so that the nested listener can close it.
     */
    public class ColumnItemOnClickListener implements AdapterView.OnItemClickListener
    {
        private final Activity activity;
        private final StringArrayAdapter adapter;
        private final ArrayList<PageView <TwitterStatus, TwitterAdapter>> pageList;
        private final TwitterArray twitterArray;
        private MyAlertDialog mdialog;
        private final MyAlertDialog dialog;
        private final ArrayList<DialogStatus> alist;
        /**
         * Set when the MultiUser row (tag 7) is picked; the nested listener then builds columns on
         * the default account.
         */
        private boolean multiFlag = false;

        public ColumnItemOnClickListener(TwitterArray twitterArray, Activity activity, ArrayList<PageView <TwitterStatus, TwitterAdapter>> pageList, StringArrayAdapter adapter, MyAlertDialog dialog, ArrayList<DialogStatus> alist)
        {
            this.activity = activity;
            this.adapter = adapter;
            this.pageList = pageList;
            this.twitterArray = twitterArray;
            this.dialog = dialog;
            this.alist = alist;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id)
        {
            mdialog = new MyAlertDialog(activity);
            mdialog.setTitle("種類の選択");

            // This local list shadows the field; the first dialog's rows are still read through
            // this.alist.
            ArrayList<DialogStatus> alist = new ArrayList<DialogStatus>();

            if (this.alist.get(position).getColor() == 10)
            {
                PageView<TwitterStatus, TwitterAdapter> page = new PageView<TwitterStatus,TwitterAdapter>();
                page.listStatus.name = "History";
                page.listStatus.userId = twitterArray.getDefaultUserId();
                page.listStatus.userScreenName = twitterArray.getDefaultScreenName();
                page.listStatus.setAutoLoading(false);
                page.listStatus.setIsMulti(false);
                page.listStatus.setMode(80);

                pageList.add(page);
                adapter.notifyDataSetChanged();
                new FileReadWrite(activity).userListWrite(pageList);

                Toast.makeText(activity, "Success!≡(　ε:)", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
            else
            {
                // Timeline (4), Mention (7) and Search (6) are always offered. List (9) and
                // Favorite (1) are offered only for a single account, because those cases index
                // twitterArray by the picked position.
                if (this.alist.get(position).getColor() == 7) multiFlag = true;
                  alist.add(new DialogStatus(R.drawable.comv,"Timeline", 4));
                  alist.add(new DialogStatus(R.drawable.comv,"Mention", 7));
                if (!multiFlag)
                {
                  alist.add(new DialogStatus(R.drawable.comv,"List", 9));
                  alist.add(new DialogStatus(R.drawable.comv,"Favorite", 1));
                }
                  alist.add(new DialogStatus(R.drawable.comv,"Search", 6));

                DialogAdapter aa = new DialogAdapter(activity,R.layout.dialog_row,alist);
                mdialog.setIcon(R.drawable.comv);
                ListView listView = new ListView(activity);
                listView.setAdapter(aa);
                listView.setScrollingCacheEnabled(false);
                mdialog.setView(listView);
                mdialog.show();

                // The picked account row's position is handed on; the nested listener reads
                // twitterArray at that index when multiFlag is false.
                listView.setOnItemClickListener(new ColumnSelectItemOnClickListener(position, alist));
                // The account dialog closes as the kinds dialog opens.
                dialog.dismiss();
            }

        }

        /**
         * Builds the chosen kind of column for the account picked earlier. Tag 1 gives "FV:" with
         * mode 60, tag 4 gives "TL:" with mode 30, tag 6 gives "SA:" with mode 70, and tag 7 gives
         * "MT:" with mode 20. With multiFlag, tags 4, 6 and 7 use the default account and an
         * "MU(xx):" name instead. For example, account row 1 named bob followed by Timeline gives
         * a mode 30 column "TL:bob" with auto loading on.
         */
        public class ColumnSelectItemOnClickListener implements AdapterView.OnItemClickListener
        {
            private final int position;
            private final ArrayList<DialogStatus> alist;

            public ColumnSelectItemOnClickListener(int position, ArrayList<DialogStatus> alist)
            {
                this.position = position;
                this.alist = alist;
            }

            @Override
            public void onItemClick(AdapterView<?> parent, View clickedView, int item, long id)
            {
                // The switch reads the tag stored in each row, not the row's position.
                switch(alist.get(item).getColor())
                {
                    case 1:
                            try
                            {
                                PageView<TwitterStatus, TwitterAdapter> page = new PageView<TwitterStatus,TwitterAdapter>();
                                page.listStatus.name = String.format("FV:%s", twitterArray.getIndexScreenName(position));
                                page.listStatus.userId = twitterArray.getIndexUserId(position);
                                page.listStatus.userScreenName = twitterArray.getIndexScreenName(position);
                                page.listStatus.setIsMulti(false);
                                page.listStatus.setAutoLoading(true);
                                page.listStatus.setMode(60);
                                pageList.add(page);
                                adapter.notifyDataSetChanged();
                                // Each successful case appends the column, refreshes the list and
                                // saves it; an exception skips all three without notice.
                                new FileReadWrite(activity).userListWrite(pageList);
                                Toast.makeText(activity, "Success!≡(　ε:)", Toast.LENGTH_SHORT).show();
                            } catch (Exception e)
                            {
                        }
                        break;

                    case 4:
                            try
                            {
                                PageView < TwitterStatus, TwitterAdapter > page = new PageView<TwitterStatus,TwitterAdapter>();

                                if (multiFlag)
                                {
                                    page.listStatus.userId = twitterArray.getDefaultUserId();
                                    page.listStatus.userScreenName = twitterArray.getDefaultScreenName();
                                    page.listStatus.name = String.format("MU(%s):%s", "TL",
                                            page.listStatus.userScreenName);
                                    page.listStatus.setAutoLoading(true);
                                    page.listStatus.setIsMulti(true);
                                }
                                else
                                {
                                    page.listStatus.name = String.format("TL:%s", twitterArray.getIndexScreenName(position));
                                    page.listStatus.userId = twitterArray.getIndexUserId(position);
                                    page.listStatus.userScreenName = twitterArray.getIndexScreenName(position);
                                    page.listStatus.setAutoLoading(true);
                                    page.listStatus.setIsMulti(false);
                                }
                                page.listStatus.setMode(30);

                                pageList.add(page);
                                adapter.notifyDataSetChanged();
                                new FileReadWrite(activity).userListWrite(pageList);
                                Toast.makeText(activity, "Success!≡(　ε:)", Toast.LENGTH_SHORT).show();
                            }
                            catch (Exception e)
                            {
                            }
                        break;

                    // Tag 11 builds a multi-account mode 80 column on the default account, named
                    // "MU(HT):" plus its screen name.
                    case 11:
                        try
                        {
                            PageView < TwitterStatus, TwitterAdapter > page = new PageView<TwitterStatus,TwitterAdapter>();
                            page.listStatus.userId = twitterArray.getDefaultUserId();
                            page.listStatus.userScreenName = twitterArray.getDefaultScreenName();
                            page.listStatus.name = String.format("MU(%s):%s", "HT", page.listStatus.userScreenName);
                            page.listStatus.setIsMulti(true);
                            page.listStatus.setMode(80);

                            pageList.add(page);
                            adapter.notifyDataSetChanged();
                            new FileReadWrite(activity).userListWrite(pageList);
                            Toast.makeText(activity, "Success!≡(　ε:)", Toast.LENGTH_SHORT).show();
                        }
                        catch (Exception e)
                        {
                        }
                        break;

                    case 6:
                            try
                            {
                                PageView < TwitterStatus, TwitterAdapter > page = new PageView<TwitterStatus,TwitterAdapter>();

                                if (multiFlag)
                                {
                                    page.listStatus.userId = twitterArray.getDefaultUserId();
                                    page.listStatus.userScreenName = twitterArray.getDefaultScreenName();
                                    page.listStatus.name = String.format("MU(%s):%s", "SA", page.listStatus.userScreenName);
                                    page.listStatus.setIsMulti(true);
                                }
                                else
                                {
                                    page.listStatus.name = String.format("SA:%s", twitterArray.getIndexScreenName(position));
                                    page.listStatus.userId = twitterArray.getIndexUserId(position);
                                    page.listStatus.userScreenName = twitterArray.getIndexScreenName(position);
                                    page.listStatus.setIsMulti(false);
                                }
                                page.listStatus.setMode(70);

                                pageList.add(page);
                                adapter.notifyDataSetChanged();
                                new FileReadWrite(activity).userListWrite(pageList);
                                Toast.makeText(activity, "Success!≡(　ε:)", Toast.LENGTH_SHORT).show();
                            }
                            catch (Exception e)
                            {
                            }
                        break;

                    case 7:
                            try
                            {
                                // Mention columns are created without the mention link;
                                // streamSetting sets that link later.
                                PageView < TwitterStatus, TwitterAdapter > page = new PageView<TwitterStatus,TwitterAdapter>();

                                if (multiFlag)
                                {
                                    page.listStatus.userId = twitterArray.getDefaultUserId();
                                    page.listStatus.userScreenName = twitterArray.getDefaultScreenName();
                                    page.listStatus.name = String.format("MU(%s):%s", "MT", page.listStatus.userScreenName);
                                    page.listStatus.setAutoLoading(true);
                                    page.listStatus.setIsMulti(true);
                                }
                                else
                                {
                                    page.listStatus.name = String.format("MT:%s", twitterArray.getIndexScreenName(position));
                                    page.listStatus.userId = twitterArray.getIndexUserId(position);
                                    page.listStatus.userScreenName = twitterArray.getIndexScreenName(position);
                                    page.listStatus.setAutoLoading(true);
                                    page.listStatus.setIsMulti(false);
                                }
                                page.listStatus.setMode(20);
                                pageList.add(page);
                                adapter.notifyDataSetChanged();
                                new FileReadWrite(activity).userListWrite(pageList);
                                Toast.makeText(activity, "Success!≡(　ε:)", Toast.LENGTH_SHORT).show();
                            }
                            catch (Exception e)
                            {
                            }
                        break;

                    // Lists need a third dialog, which opens empty; GetUserMakeLists, started
                    // last, is given aa and userArrayList for the picked account.
                    case 9:
                            final MyAlertDialog mdialog = new MyAlertDialog(activity);
                            ArrayList<DialogStatus> alist = new ArrayList<DialogStatus>();
                            DialogAdapter aa = new DialogAdapter(activity,R.layout.dialog_row,alist);
                            final ArrayList<UserList> userArrayList = new ArrayList<UserList>();
                            mdialog.setIcon(R.drawable.user);
                            mdialog.setTitle("リストを選択してください");
                            ListView listView = new ListView(activity);
                            listView.setAdapter(aa);
                            listView.setScrollingCacheEnabled(false);
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                            {

                                @Override
                                public void onItemClick(AdapterView<?> parent, View clickedView, int listPosition, long id)
                                {
                                    try
                                    {
                                        // Relies on userArrayList holding the lists in the same
                                        // order as the rows shown by aa.
                                        UserList ul = userArrayList.get(listPosition);
                                        PageView<TwitterStatus, TwitterAdapter> page = new PageView<TwitterStatus,TwitterAdapter>();
                                        page.listStatus.name = ul.getName();
                                        page.listStatus.userList = ul;
                                        // The list column belongs to the account picked in the
                                        // first dialog, not to the tapped row of this dialog.
                                        page.listStatus.userId = twitterArray.getIndexUserId(ColumnSelectItemOnClickListener.this.position) ;
                                        page.listStatus.userScreenName = twitterArray.getIndexScreenName(ColumnSelectItemOnClickListener.this.position);
                                        page.listStatus.setAutoLoading(true);
                                        page.setMode(10);
                                        page.listStatus.setIsMulti(false);

                                        pageList.add(page);
                                        adapter.notifyDataSetChanged();
                                        new FileReadWrite(activity).userListWrite(pageList);
                                        Toast.makeText(activity, "Success!≡(　ε:)", Toast.LENGTH_SHORT).show();
                                    }
                                    catch (Exception e)
                                    {
                                    }

                                    mdialog.dismiss();
                                }

                            });

                            mdialog.setView(listView);
                            mdialog.show();
                            new GetUserMakeLists(activity, twitterArray.getIndexTwitterUser(position), aa, userArrayList, twitterArray.getIndexTwitterUser(position).userId).execute();
                        break;

                    default:
                        break;
                }

                // The kinds dialog closes after any tap, including List, whose own dialog stays
                // open.
                ColumnItemOnClickListener.this.mdialog.dismiss();
            }
        }
    }

    /**
     * Toggles sort mode. Entering it shows the remove tile; leaving it hides the tile and writes
     * pageList, so the new order is stored even before finish.
     */
    private void ColumnSwap()
    {
        sortable = !sortable;
        list.setSortMode(sortable);

        if (sortable)
        {
            imgRemoveTile.setVisibility(View.VISIBLE);
        }
        else
        {
            imgRemoveTile.setVisibility(View.GONE);
            new FileReadWrite(activity).userListWrite(pageList);
        }
    }

    /**
     * Row adapter for the column list. It also implements the drag callbacks, which record the
     * dragged row and the target row and then redraw.
     */
    public class StringArrayAdapter extends ArrayAdapter<PageView<TwitterStatus, TwitterAdapter>> implements DragnDropListView.SortableAdapter
    {
        /**
         * Fixed for the adapter's lifetime: the row-height setting from MySettings converted
         * through px2Dip, plus 2.
         */
        private final int rowHeight;
        private ArrayList<PageView <TwitterStatus, TwitterAdapter>> list;
        private LayoutInflater inflater;
        /**
         * -1 means no row is being dragged.
         */
        private int selectedPosition = -1;	//ドラッグ中のアイテム
        /**
         * -1 means no drop target.
         */
        private int hoverPosition = -1;		//ドラッグされているアイテムのドラッグ先

        public StringArrayAdapter(Context context, ArrayList<PageView <TwitterStatus, TwitterAdapter>> list)
        {
            super(context, R.layout.dialog_row, list);
            this.list = list;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowHeight = (int) RegexUtil.px2Dip(activity, MySettings.isAllDialogRowHeight(activity)) + 2;
        }

        /**
         * Removing a column also deletes its cache file (the column name plus "SaveData.dat")
         * before dropping the column from the list.
         */
        @Override
        public void remove(PageView<TwitterStatus, TwitterAdapter> page)
	    {
            activity.deleteFile(page.listStatus.name + "SaveData.dat");
            super.remove(page);
	    }

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view;
            ViewHolder holder;
			// A recycled row reuses the ViewHolder in its tag, so the findViewById lookups run
			// only once for each created row.
			if (convertView == null)
			{
				view = inflater.inflate(R.layout.dialog_row, null);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight));
				holder = new ViewHolder();
				holder.txtString = (TextView) view.findViewById(R.id.dialog_row_bottomtext);
                holder.imageView = (ImageView)view.findViewById(R.id.icon_dialog_row);
                holder.line = (TextView) view.findViewById(R.id.textView_dialog_row_Line);
				view.setTag(holder);
			}
            else
            {
                view = convertView;
				holder = (ViewHolder)view.getTag();
			}

			// Equal positions cover two cases: no drag at all (both -1, so every row gets the
			// default background) and a drag hovering over its own slot (that row turns orange).
			// Otherwise the dragged row is white and the target is orange; for example, dragging
			// row 2 over row 5 paints row 2 white and row 5 orange.
			if (selectedPosition == hoverPosition)
			{
				if (position == selectedPosition)
				{
					view.setBackgroundColor(HOVER_BG_COLOR);
				}
				else
				{
					view.setBackgroundResource(android.R.drawable.list_selector_background);
				}
			}
            else if (position == selectedPosition)
            {
				view.setBackgroundColor(SELECTED_BG_COLOR);
			}
            else if (position == hoverPosition)
            {
				view.setBackgroundColor(HOVER_BG_COLOR);
			}
            else
            {
				view.setBackgroundResource(android.R.drawable.list_selector_background);
			}

			holder.txtString.setText(list.get(position).listStatus.name);

            // Side marker: red with the stream icon for a streaming column, magenta with the other
            // icon for a mention-linked column, and white with no icon otherwise.
            if (list.get(position).listStatus.getIsStream())
            {
                holder.imageView.setImageResource(R.drawable.bomb);
                holder.line.setBackgroundColor(Color.RED);
            }
            else if (list.get(position).listStatus.getIsMention())
            {
                holder.imageView.setImageResource(R.drawable.comv);
                holder.line.setBackgroundColor(Color.MAGENTA);
            }
            else
            {
                // Clearing the image keeps a recycled row from showing an old icon.
                holder.imageView.setImageBitmap(null);
                holder.line.setBackgroundColor(Color.WHITE);
            }

			return view;
		}

		/*
		 * ソート用メソッド
		 */
		@Override
		public void setSelectedPosition(int position)
		{
			// Redraws only when the value changes, so repeated calls with the same position during
			// a drag do not rebuild the rows.
			if (selectedPosition != position) {
				selectedPosition = position;
				notifyDataSetChanged();
			}
		}

		@Override
		public void setHoverPosition(int position)
		{
			// Same guard as for the dragged row: the list is redrawn only when the target row
			// actually changes.
			if (hoverPosition != position) {
				hoverPosition = position;
				notifyDataSetChanged();
			}
		}
	}

    /**
     * Caches a row's child views; getView stores it as the row view's tag.
     */
    class ViewHolder
    {
        TextView txtString;
        public ImageView imageView;
        public TextView line;
    }

    /**
     * Binds a row position to streamSetting for the mode button in the settings dialog.
     */
    private class MyOnClickListener implements View.OnClickListener
    {
        private final int position;
        public MyOnClickListener(int position)
        {
            this.position = position;
        }
        @Override
        public void onClick(View v) {
            streamSetting(position);
        }
    }

    /**
     * Writes the auto loading check box straight to the column; storing it is left to the next
     * list write.
     */
    private class MyOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener
    {
        private final PageView<TwitterStatus, TwitterAdapter> page;
        public MyOnCheckedChangeListener(PageView<TwitterStatus, TwitterAdapter> page)
        {
            this.page = page;
        }
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            page.listStatus.setAutoLoading(isChecked);
        }
    }
}
