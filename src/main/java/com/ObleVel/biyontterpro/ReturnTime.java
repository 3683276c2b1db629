/*
 * Turns a timestamp into a short label for how long ago it was, in Japanese when the default
 * locale equals Locale.JAPAN and in English otherwise.
 */
package com.ObleVel.biyontterpro;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ReturnTime {
	public static String ReturnStrTime(Date item_date){
		String str_date = null;
		Date date = new Date();
		// Elapsed milliseconds. A future date makes this negative, so it falls into the "Now"
		// case.
		long addnow = (date.getTime() - item_date.getTime());
		if (Locale.JAPAN.equals(Locale.getDefault())) {
			if (addnow <= 60000){
				if (addnow < 5000){
					str_date=new String("Now");
				}else if (addnow < 10000){
					str_date=new String("10秒以内");
				}else{
					// Rounds up to the next ten seconds: 25000 ms gives 2+1 and so "30". Exactly
					// 60000 ms stays in this branch and gives "70".
					int num = (int)(addnow/10000);
					String add_str = (num+1) + "0秒前";
					str_date=add_str;
				}
			}else{
				if (addnow < 3600000){
					int num = (int)(addnow/60000);
					String add_str = num + "分前";
					str_date=add_str;
				}else if (addnow < 86400000){
					// Whole hours, truncated: 5400000 ms gives 1.
					int num = (int)(addnow/3600000);
					String add_str = num + "時間前";
					str_date=add_str;
				}else if (addnow >= 86400000){
					// Older than a day, the label shows only the month and day, with no year.
					SimpleDateFormat sdf1 = new SimpleDateFormat(
							"MM'月'dd'日'");
					str_date=sdf1.format(item_date);
				}
			}
		}else{
			if (addnow <= 60000){
				if (addnow < 5000){
					str_date=new String("Now");
				}else if (addnow < 10000){
					str_date=new String("10 seconds ago or less");
				}else{
					int num = (int)(addnow/10000);
					String add_str = (num+1) + "0 seconds ago";
					str_date=add_str;
				}
			}else{
				if (addnow < 3600000){
					int num = (int)(addnow/60000);
					String add_str;
					// Singular and plural are chosen here so that 1 reads "1 minute ago".
					if (num == 1){
						add_str = num + " minute ago";
					}else{
						add_str = num + " minutes ago";
					}
					str_date=add_str;
				}else if (addnow < 86400000){
					int num = (int)(addnow/3600000);
					String add_str;
					if (num == 1){
						add_str = num + " hour ago";
					}else{
						add_str = num + " hours ago";
					}
					str_date=add_str;
				}else if (addnow >= 86400000){
					SimpleDateFormat sdf1 = new SimpleDateFormat(
							"MM'/'dd");
					str_date=sdf1.format(item_date);
				}
			}
		}
		return str_date;
	}
}
