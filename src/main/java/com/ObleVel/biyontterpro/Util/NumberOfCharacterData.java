/*
 * Immutable serializable record of one character-count filter: a threshold, whether it applies
 * above or below it, and an action code. Number_of_charactersDialog writes arrays of these records
 * to a file and reads them back, so the fixed serialVersionUID keeps saved data readable.
 */
package com.ObleVel.biyontterpro.Util;

import java.io.Serializable;

public final class NumberOfCharacterData implements Serializable {

	private static final long serialVersionUID = 2123385889329363318L;
	/**
	 * Action codes match the item order of the action spinner in Number_of_charactersDialog, which
	 * stores the selected position directly as the action.
	 */
	public static final int MUTE = 0;
	public static final int Retweet = 1;
	public static final int Favorite = 2;
	public static final int Copy = 3;
	private final int number_of_characters;
	private final boolean isMore;
	private final int action;
	
	public NumberOfCharacterData(int number_of_characters,boolean more,int action){
		this.number_of_characters = number_of_characters;
		this.isMore = more;
		this.action = action;
	}
	public final int getNumber_of_characters(){
		return this.number_of_characters;
	}
	
	public final boolean isMore(){
		return this.isMore;
	}
	public final int getAction(){
		return this.action;
	}
}
