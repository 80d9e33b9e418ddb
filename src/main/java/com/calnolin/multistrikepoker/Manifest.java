/*
 * Holds the package-specific C2D_MESSAGE permission name as a constant.
 */
package com.calnolin.multistrikepoker;

public final class Manifest  
{
    public static final class permission {
		public static final String
			C2D_MESSAGE="com.calnolin.multistrikepoker.permission.C2D_MESSAGE";
	}
}
