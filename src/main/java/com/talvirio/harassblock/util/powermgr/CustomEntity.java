/*
 * Plain data holder with an id, a name, on/off flags for radios and GPS, and light and time values
 * kept as strings.
 */
package com.talvirio.harassblock.util.powermgr;

public class CustomEntity {
	public String id;
	public String name;
	public boolean isBluetooth;
	public boolean isWifi;
	public boolean is3G;
	public boolean isGps;
	public boolean isNetwork;
	public String light;
	public String time;
}
