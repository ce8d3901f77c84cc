package com.talvirio.harassblock.database.notificationmgr;

import android.database.MatrixCursor;

/**
 * A cursor with no rows: the provider's answer that the permission is denied.
 */
public class EmptyCursor extends MatrixCursor {

	public EmptyCursor() {
		// It has no columns as well as no rows, so no column lookup finds anything.
		super(new String[0]);
	}
}
