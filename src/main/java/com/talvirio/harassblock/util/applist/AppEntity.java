/*
 * Holds one package name for a row of the app table, empty by default.
 */
package com.talvirio.harassblock.util.applist;

public class AppEntity {

	public String packageName = "";
}
