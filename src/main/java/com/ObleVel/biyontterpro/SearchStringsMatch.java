package com.ObleVel.biyontterpro;

/**
 * Holds a start and end index pair for one match.
 */
public class SearchStringsMatch {
	public int start;
	public int end;
	public SearchStringsMatch(int start,int end){
		this.start = start;
		this.end = end;
	}
}
