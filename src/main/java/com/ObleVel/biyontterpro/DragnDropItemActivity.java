/*
 * Lets the user pick, order and trim a list of numbered menu entries (IDs 1 to 21, with 8 always
 * excluded) and keeps that list in a serialized file. onCreate loads the stored list or builds the
 * default, then hands that same ArrayList to StringArrayAdapter. Three buttons and an options menu
 * drive adding entries, sort mode and leaving the screen. All edits change pageList in place, so
 * the adapter and the saved file share one list. The list is written when sort mode is switched
 * off and again in finish.
 */
package com.ObleVel.biyontterpro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ObleVel.biyontterpro.Util.FileReadWrite;
import com.ObleVel.biyontterpro.Util.MenuText;
import com.ObleVel.biyontterpro.Util.MenuText_ja;
import com.ObleVel.biyontterpro.Util.RegexUtil;
import com.ObleVel.biyontterpro.settings.MySettings;
import com.ObleVel.biyontterpro.widget.DragnDropListView;
import com.ObleVel.biyontterpro.widget.MyAlertDialog;

import java.util.ArrayList;

public class DragnDropItemActivity extends Activity {
	
	/**
	 * Exclusive upper bound: the loops run from 1 to ItemNum-1, giving IDs 1 to 21, which match
	 * the cases drawn in getView.
	 */
	public final static int ItemNum=22;
	/**
	 * Name under which FileReadWrite serializes pageList; it is read in onCreate and written in
	 * finish and ColumnSwap.
	 */
	public final static String fileName="TwitterBiyonMenuItemNum";
	/**
	 * Half-transparent backgrounds for the row being dragged and the row under it while sorting.
	 */
	private static final int SELECTED_BG_COLOR = Color.argb(128, 255, 255, 255);
    private static final int HOVER_BG_COLOR = Color.argb(128, 255, 102, 0);
	
	private DragnDropListView list;
	private ImageView imgRemoveTile;
	private StringArrayAdapter adapter=null;
	/**
	 * True while the drag list is in sort mode; only ColumnSwap flips it.
	 */
	private boolean sortable=false;
	/**
	 * Holds this for the anonymous listeners and the adapter below.
	 */
	private Activity activity=this;
	/**
	 * Ordered IDs shown in the main list; the adapter is built over this same object, so once it
	 * exists the list must be changed in place, never replaced.
	 */
	private ArrayList<Integer> pageList =new ArrayList<Integer>();
	private TwitterArray twitterArray=null;
	
	
	/**
	 * Saves the current order whenever the screen closes, whether from the button, the menu or
	 * Back, and returns RESULT_OK with an empty intent.
	 */
	@Override
	public void finish(){
		
		
		FileReadWrite writeReads= new FileReadWrite(activity);
		writeReads.writeAllSerializeData(pageList,fileName);
		Intent intent = new Intent();
		setResult(RESULT_OK,intent);
		super.finish();
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.MyTheme);
		setContentView(R.layout.dragndrop);
		twitterArray= new TwitterArray();
		twitterArray.readTwitterArray(activity);
		
		FileReadWrite readWriteStacks= new FileReadWrite(activity);
		// The stored list may come back null or empty, which the next check covers.
		pageList=readWriteStacks.readAllSerializeData(fileName);
		

		if(pageList==null||pageList.size()==0){
			pageList=new ArrayList<Integer>();
			for(int n1=1;n1<ItemNum;n1++){
				pageList.add(n1);				
			}
			
		}
		// Casting to Object selects remove(Object), so this drops the value 8, not the element at
		// index 8; a stored list that holds 8 loses it here as well.
		pageList.remove((Object)8);
		// Built only after pageList has its final object, so the adapter and the activity share
		// it.
		adapter=new StringArrayAdapter(this,pageList);
		list = (DragnDropListView) findViewById(R.id.drugn_list);
		list.setAdapter(adapter);
		list.setDivider(activity.getResources().getDrawable(R.color.text_color));
		list.setDividerHeight(2);
		imgRemoveTile = (ImageView) findViewById(R.id.imgRemoveTile);
	    list.setRemoveTile(imgRemoveTile);
		LinearLayout mode1 = (LinearLayout) findViewById(R.id.drugn_menu1);
		LinearLayout mode2 = (LinearLayout) findViewById(R.id.drugn_menu2);
		LinearLayout mode3 = (LinearLayout) findViewById(R.id.drugn_menu3);
		// If the layout lacks one of these views, findViewById returns null and the resulting
		// exception is swallowed, leaving that button without a listener.
		try{
		mode1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ColumnAdd();
				
			}
		});
		}
		catch(Exception e){}
		try{
		mode2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ColumnSwap();
				
			}
		});
		}
		catch(Exception e){}
		try{
		mode3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();			
			}
		});
		}
		catch(Exception e){}
		



	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Back leaves sort mode instead of the screen while sorting
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& sortable) {
			ColumnSwap();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// Item IDs 0 to 3 are matched in onOptionsItemSelected.
		menu.add(0,0,0,"Add").setIcon(R.drawable.copy);
		menu.add(0,1,0,"Edit").setIcon(R.drawable.list);
		menu.add(0,2,0,"Default").setIcon(R.drawable.delete);
		menu.add(0,3,0,R.string.Back).setIcon(R.drawable.reply);
		return super.onCreateOptionsMenu(menu);
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean ret=true;
		
		switch(item.getItemId()){
		case 0:
			// twitterArray is set in onCreate; returning false marks the item as not handled.
			if(twitterArray==null){
				ret=false;
			}
			else{
			ColumnAdd();
			}
			break;
		case 1:
			ColumnSwap();			
			break;
		case 2:
			// Rebuilds the default in the same object rather than a new one, so the adapter keeps
			// showing it; the new order is saved only when sort mode ends or in finish.
			pageList.clear();
			for(int n1=1;n1<ItemNum;n1++){
				pageList.add(n1);				
			}
			pageList.remove((Object)8);
			adapter.notifyDataSetChanged();
			break;
		case 3:
			finish();
			break;
		default:
			ret=super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}
	
	/**
	 * Shows a dialog offering every ID from 1 to 21 that is not already in pageList, except 8;
	 * tapping one appends it to the end of pageList and refreshes the main list. Example: with
	 * pageList [1,2,3] the choices are 4 to 21 without 8.
	 */
	private void ColumnAdd(){
		
		final ArrayList<Integer> nlist=new ArrayList<Integer>();
		int n;
		for(n=1;n<ItemNum;n++){
			boolean flag=false;
			// Linear scan of pageList for each candidate; flag ends true if n is already present.
			for(int i:pageList){
				if(i==n){
					flag=true;
				}			
								
			}
			if(!flag){
				nlist.add(n);
			}
			try{
			// Runs on every pass; removing a value that is absent leaves nlist unchanged.
			nlist.remove((Object)8);
			}catch(Exception e){}
			
		}		
		
																	
		final MyAlertDialog dialog =new MyAlertDialog(activity);
		dialog.setTitle("Select");
					
				
		ListView listView = new ListView(activity);
		listView.setScrollingCacheEnabled(false);
		// This local adapter shadows the field; the click listener reaches the main one through
		// the outer instance.
		StringArrayAdapter adapter=new StringArrayAdapter(activity, nlist);
		listView.setAdapter(adapter);
		
		dialog.setView(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int num, long id) {
					// num is the row position in the dialog, mapped back to its ID through nlist.
					pageList.add(nlist.get(num));
					DragnDropItemActivity.this.adapter.notifyDataSetChanged();
					dialog.dismiss();
					
			}
		});
		dialog.show();
	}	
	/**
	 * Toggles sort mode on the drag list and shows the remove tile only while sorting; turning
	 * sort mode off writes pageList to the file, so each finished edit session is saved.
	 */
	private void ColumnSwap(){
		sortable=!sortable;
		list.setSortMode(sortable);
		if(sortable){
			imgRemoveTile.setVisibility(View.VISIBLE);
		}
		else{
			imgRemoveTile.setVisibility(View.GONE);
			FileReadWrite readWriteStacks= new FileReadWrite(activity);
			readWriteStacks.writeAllSerializeData(pageList,fileName);
		}
	}
	/**
	 * Keeps a row's child views in its tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
        public TextView line;
        public ImageView imageView;
        TextView txtString;
    }
    public class StringArrayAdapter extends ArrayAdapter<Integer>
    									implements DragnDropListView.SortableAdapter {
                                                                              
		/**
		 * The same list the ArrayAdapter was built with.
		 */
		private ArrayList<Integer> list;
        
        private LayoutInflater inflater;
        /**
         * Row positions reported by DragnDropListView through SortableAdapter; -1 means none.
         */
        private int selectedPosition = -1;
        private int hoverPosition = -1;
        private final int rowHeight;
        		
        public StringArrayAdapter(Context context, ArrayList<Integer> list) {
            super(context, R.layout.dialog_row, list);
            this.list=list;
            inflater = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
            // Row height comes from the dialog row-height setting through px2Dip, plus 2, and is
            // applied to every inflated row.
            rowHeight = (int)RegexUtil.px2Dip(activity,MySettings.isAllDialogRowHeight(activity))+2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;

            if (convertView == null) {
                view = inflater.inflate(R.layout.dialog_row, null);
                view.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,rowHeight));
                holder = new ViewHolder();
                holder.txtString = (TextView)view.findViewById(R.id.dialog_row_bottomtext);
                holder.imageView = (ImageView)view.findViewById(R.id.icon_dialog_row);
                holder.line=(TextView)view.findViewById(R.id.textView_dialog_row_Line);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder)view.getTag();
            }
           
            // Equal positions mean either both are -1, so every row gets the selector, or the
            // dragged row sits over itself and shows the hover color. Example: selected 3 and
            // hover 3 paints row 3 orange; selected 2 and hover 5 paints row 2 white-tinted and
            // row 5 orange.
            if (selectedPosition == hoverPosition) {
                if (position == selectedPosition) {
                    view.setBackgroundColor(HOVER_BG_COLOR);
                } else {
                    view.setBackgroundResource(
                            android.R.drawable.list_selector_background);
                }
            } else {
                if (position == selectedPosition) {
                    view.setBackgroundColor(SELECTED_BG_COLOR);
                } else if (position == hoverPosition) {
                    view.setBackgroundColor(HOVER_BG_COLOR);
                } else {
                    view.setBackgroundResource(
                            android.R.drawable.list_selector_background);
                }
            }
            
            // The label set is chosen on every call from the language setting.
            MenuText menu;
            
            if(MySettings.isJapanese(activity)){
            	menu =new MenuText_ja(); 
            }else{
            	menu = new MenuText();            	
            }
            // Maps each stored ID to its label and icon, and several IDs share an icon; an ID
            // outside 1 to 21 leaves the row's earlier text and icon as they were.
            switch(list.get(position)){
            case 1:
            	holder.txtString.setText(menu.Favorite);
        		holder.imageView.setImageResource(R.drawable.favorite);
        		holder.line.setBackgroundColor(Color.WHITE);  
        		break;
            case 2:
            	holder.txtString.setText(menu.Retweet);
        		holder.imageView.setImageResource(R.drawable.retweet);
        		holder.line.setBackgroundColor(Color.WHITE);  
            	break;
            case 3:
            	holder.txtString.setText(menu.RetweetedByUser);
        		holder.imageView.setImageResource(R.drawable.retweet);
        		holder.line.setBackgroundColor(Color.WHITE);  
            	break;
            case 4:
            	holder.txtString.setText(menu.Reply);
        		holder.imageView.setImageResource(R.drawable.reply);
        		holder.line.setBackgroundColor(Color.WHITE);  
            	break;
            case 5:
            	holder.txtString.setText(menu.Quote);
        		holder.imageView.setImageResource(R.drawable.inreply);
        		holder.line.setBackgroundColor(Color.WHITE);  
            	break;
            case 6:
            	holder.txtString.setText(menu.URLQuote);
        		holder.imageView.setImageResource(R.drawable.url);
        		holder.line.setBackgroundColor(Color.WHITE);  
            	break;
            case 7:
            	holder.txtString.setText(menu.Copy);
        		holder.imageView.setImageResource(R.drawable.copy);
        		holder.line.setBackgroundColor(Color.WHITE);
            	break;
            case 8:
            	holder.txtString.setText(menu.favoriteUser);
        		holder.imageView.setImageResource(R.drawable.favorite);
        		holder.line.setBackgroundColor(Color.WHITE);
            	break;
            case 9:
            	holder.txtString.setText(menu.TofuBuster);
        		holder.imageView.setImageResource(R.drawable.kai);
        		holder.line.setBackgroundColor(Color.WHITE);
            	break;
            case 10:
            	holder.txtString.setText(menu.RecordedTweets);
        		holder.imageView.setImageResource(R.drawable.saves);
        		holder.line.setBackgroundColor(Color.WHITE);
            	break;
            case 11:
            	holder.txtString.setText(menu.user);
        		holder.imageView.setImageResource(R.drawable.user);
        		holder.line.setBackgroundColor(Color.WHITE);
            	break;
            case 12:
            	holder.txtString.setText(menu.DirectMessage);
        		holder.imageView.setImageResource(R.drawable.email);
        		holder.line.setBackgroundColor(Color.WHITE);
            	break;
            case 13:
            	holder.txtString.setText(menu.Share);
        		holder.imageView.setImageResource(R.drawable.url2);  
        		holder.line.setBackgroundColor(Color.WHITE);
            	break;
            case 14:
            	holder.txtString.setText(menu.Conversation);
        		holder.imageView.setImageResource(R.drawable.comv);
        		holder.line.setBackgroundColor(Color.WHITE);
            	break;
            case 15:
            	holder.txtString.setText(menu.tag);
        		holder.imageView.setImageResource(R.drawable.url2);
        		holder.line.setBackgroundColor(Color.WHITE);
            	break;
            case 16:
            	holder.txtString.setText(menu.Delete);
        		holder.imageView.setImageResource(R.drawable.delete);
        		holder.line.setBackgroundColor(Color.WHITE);
            	break;
            case 17:
            	holder.txtString.setText(menu.url);
        		holder.imageView.setImageResource(R.drawable.url);
        		holder.line.setBackgroundColor(Color.WHITE);
            	break;
            case 18:
            	holder.txtString.setText(menu.color);
        		holder.imageView.setImageResource(R.drawable.list);
        		holder.line.setBackgroundColor(Color.WHITE);
            	break;
            case 19:
            	holder.txtString.setText(menu.Mute);
        		holder.imageView.setImageResource(R.drawable.bomb);
        		holder.line.setBackgroundColor(Color.WHITE);
            	break;
            case 20:
            	holder.txtString.setText(menu.favstar);
            	holder.imageView.setImageResource(R.drawable.favorite);
            	holder.line.setBackgroundColor(Color.WHITE);
                break;
            case 21:
            	holder.txtString.setText(menu.matome);
            	holder.imageView.setImageResource(R.drawable.list);
            	holder.line.setBackgroundColor(Color.WHITE);
                break;
            default:
            	break;       
            }
            return view;

        }   
        @Override
        public void setSelectedPosition(int position) {
            // Redraws only when the position actually changes, because each change calls
            // notifyDataSetChanged.
            if (selectedPosition != position) {
                selectedPosition = position;
                notifyDataSetChanged();
            }
        }

        @Override
        public void setHoverPosition(int position) {
            // Same change check as setSelectedPosition, for the row under the drag.
            if (hoverPosition != position) {
                hoverPosition = position;
                notifyDataSetChanged();
            }
        }
        
    }
}
