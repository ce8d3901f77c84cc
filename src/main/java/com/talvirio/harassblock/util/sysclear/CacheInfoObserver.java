/*
 * Callbacks for a cache scan: per-app progress, amount cleared, and completion.
 */
package com.talvirio.harassblock.util.sysclear;

public interface CacheInfoObserver {
	void onUpdate(AppCacheInfo info, int percent);
	void onClear(int size);
	void onCompletion();
}
