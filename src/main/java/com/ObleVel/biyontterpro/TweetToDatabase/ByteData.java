/*
 * Holds one row read from the database: its id, insert time in milliseconds and the raw blob.
 */
package com.ObleVel.biyontterpro.TweetToDatabase;

public class ByteData {
	private final long date;
	private final byte[] data;
	private final int id;

	public ByteData(final int id, final long date, final byte[] data) {
		this.date = date;
		this.data = data;
		this.id = id;
	}

	public long getDate() {
		return date;
	}

	public byte[] getData() {
		return data;
	}

}
