/*
 * Converts a latitude and longitude into an address string with Android's Geocoder, using
 * Japanese-locale results. It asks for up to five matches, uses only the first, and joins that
 * match's address lines into one string. It returns an empty string when no match is found.
 */
package com.ObleVel.biyontterpro.Util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import java.util.List;
import java.util.Locale;

// 緯度経度から住所に変換するクラス
public class ReverseGeocode {

	private final String tag = "ReverseGeocode";

	/**
	 * Any exception from getFromLocation, such as an I/O failure, reaches the caller through the
	 * throws clause.
	 */
	public String point2address(final double latitude, final double longitude, final Context context) throws Exception{

		String string = new String(); // テンポラリ

		Log.d(this.tag, "Start point2adress");

		// Geocoderインスタンスの生成
		final Geocoder geocoder = new Geocoder(context, Locale.JAPAN);

		final List<Address> list_address =
			geocoder.getFromLocation(latitude, longitude, 5);

		if (list_address != null && !list_address.isEmpty()) {
			final Address address = list_address.get(0);
			// 住所がどこまで入っているかはわかりません
			// 1番目以降の住所行を連結する
			final StringBuffer strbuf = new StringBuffer();
			int i=1;
			// getAddressLine returns null past the last line, which ends the loop; the lines are
			// joined with no separator between them.
			while( true ){
				final String buf=address.getAddressLine(i);
				if( buf != null ){
					Log.d(this.tag, "loop no."+i);
					strbuf.append(buf);
				}else{
					break;
				}
				i++;
			}
			string = strbuf.toString();
		}else{
			Log.d(this.tag, "Fail Geocoding");
		}

		Log.d(this.tag, string);
		return string;
	}
}
