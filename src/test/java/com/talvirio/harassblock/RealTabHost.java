package com.talvirio.harassblock;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part for the program's tab screens. Robolectric's own TabHost and TabActivity
 * shadows only record tab specs, so these empty ones (robolectric.properties) let the platform's
 * tabs run; the platform's LocalActivityManager needs a real ActivityThread, so its shadow starts
 * each tab's activity with Robolectric and pauses the tab that is left, as a phone does.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/**
	 * Empty, so the platform's own TabSpec runs.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	@Implements(LocalActivityManager.class)
	public static class TabActivityManager {
		private final Map<String, ActivityController<? extends Activity>> tabs = new HashMap<>();
		private String current;

		@Implementation
		@SuppressWarnings("unchecked")
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			ActivityController<? extends Activity> tab = tabs.get(id);
			// Returning to the showing tab changes no lifecycle.
			if (id.equals(current)) {
				return tab.get().getWindow();
			}
			// The tab left is paused, not stopped, so its activity stays resumable.
			if (current != null) {
				tabs.get(current).pause();
			}
			if (tab == null) {
				// Needs an explicit intent: the class is loaded by name from its component.
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(
						intent.getComponent().getClassName());
				// A tab's activity is built on first use only; later visits resume the same
				// instance.
				tab = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume();
				tabs.put(id, tab);
			} else {
				tab.resume();
			}
			current = id;
			return tab.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : tabs.get(current).get();
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> tab = tabs.get(id);
			// An id never started gives null.
			return tab == null ? null : tab.get();
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			// Only the showing tab is paused or resumed with its host.
			if (current != null) {
				tabs.get(current).pause();
			}
		}

		@Implementation
		protected void dispatchResume() {
			if (current != null) {
				tabs.get(current).resume();
			}
		}
	}
}
