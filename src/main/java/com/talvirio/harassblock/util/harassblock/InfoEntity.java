/*
 * Holds one logged SMS or call entry as read from the local log tables.
 */
package com.talvirio.harassblock.util.harassblock;

public class InfoEntity {

	public String other = "";
	public String number = "";
	public String date = "";
	public String name = "";
	public String type = "";
	public int state = 1;
	public int id = 0;

}
