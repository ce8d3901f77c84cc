/*
 * Plain record of a running process: package name, process id and a private-dirty memory figure.
 */
package com.talvirio.harassblock.util.sysclear;

public class MemInfo {
	public long dalvikPrivateDirty;
	public String packageName;
	public int pid;
	
	public long getPrivateDirty(){
		return dalvikPrivateDirty;	}
	
	public String getPackageName() {
		return packageName;
	}
	
	public int getPid(){
		return pid;
	}
}
