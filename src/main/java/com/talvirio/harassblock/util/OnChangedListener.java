/*
 * Callback that receives a boolean check state when a change is reported.
 */
package com.talvirio.harassblock.util;

public interface OnChangedListener {
	public void OnChanged(boolean checkState);
}
