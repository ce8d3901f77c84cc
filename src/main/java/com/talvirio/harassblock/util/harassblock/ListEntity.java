/*
 * Plain holder for a list entry's number and name.
 */
package com.talvirio.harassblock.util.harassblock;

public class ListEntity {
	public String number;
	public String name;
}
