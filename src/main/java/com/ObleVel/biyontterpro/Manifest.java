/*
 * Holds the permission name constant C2D_MESSAGE as a static string.
 */
package com.ObleVel.biyontterpro;

public final class Manifest {
	
	public static final class permission {
		public static final String C2D_MESSAGE = "jp.gifu.abs104a.twitterproject.permission.C2D_MESSAGE";
	}
}
