/*
 * Covers the list manager: ListMgrActivity hosts ListMgrBase tabs for the blacklist (0), whitelist
 * (1) and keywords (2). Entries are added by hand through a popup menu and an entry dialog, or
 * ticked in HarassAddContacts, whose result intent is fed back to the tab. Entries are removed by
 * select-all, then a button, then a confirm dialog. Each step is checked through toasts, the tab's
 * count label and CursorManager.hasNumber. Stored rows must also survive a change of the database
 * version.
 */
package com.talvirio.harassblock.ui.harassblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvirio.harassblock.DeviceProvider;
import com.talvirio.harassblock.R;
import com.talvirio.harassblock.TestSupport;
import com.talvirio.harassblock.util.harassblock.CursorManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	private Context context;
	private CursorManager store;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		DeviceProvider.install();
		context = RuntimeEnvironment.getApplication();
		store = CursorManager.getInstance(context);
	}

	/**
	 * Builds a fresh ListMgrActivity on each call and returns the child activity of the chosen
	 * tab.
	 */
	private ListMgrBase tab(int index) {
		ListMgrActivity lists = Robolectric.setupActivity(ListMgrActivity.class);
		lists.getTabHost().setCurrentTab(index);
		return (ListMgrBase) lists.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Menu items sit in order inside popupmenu_content: item 0 opens the name and number dialog,
	 * and item 2 starts HarassAddContacts.
	 */
	private static void chooseMenuItem(int item) {
		Dialog menu = ShadowDialog.getLatestDialog();
		((LinearLayout) menu.findViewById(R.id.popupmenu_content)).getChildAt(item).performClick();
	}

	private static void enter(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	/**
	 * Opens the menu, chooses manual entry, fills both fields and presses OK; what happens next is
	 * read from toasts and the store.
	 */
	private void addByHand(ListMgrBase list, String name, String number) {
		list.findViewById(R.id.addlayout).performClick();
		chooseMenuItem(0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		enter(dialog, R.id.name, name);
		enter(dialog, R.id.number, number);
		dialog.findViewById(R.id.ok).performClick();
	}

	private static String count(ListMgrBase list) {
		return ((TextView) list.findViewById(R.id.count)).getText().toString();
	}

	@Test
	public void blacklistManualEntryWithItsLimitsAndTheOtherList() {
		// Ann is whitelisted first, so adding her to the blacklist later is refused with
		// harass_has_add_white.
		store.addDataContact(values("Ann", "13800100009"), "whitelist", 1);
		ListMgrBase black = tab(0);
		// Each attempt is refused with its own toast: an empty number, a 16-character name, then a
		// 21-digit number.
		addByHand(black, "Bob", "");
		assertEquals(context.getString(R.string.diy_nonumber), ShadowToast.getTextOfLatestToast());
		addByHand(black, "A very long name", "13800100001");
		assertEquals(context.getString(R.string.diyno_name_limit), ShadowToast.getTextOfLatestToast());
		addByHand(black, "Bob", "123456789012345678901");
		assertEquals(context.getString(R.string.diyno_number_limit), ShadowToast.getTextOfLatestToast());
		// A dashed number is stored as 13800100001 with an empty name, which the row shows as
		// noname; the count becomes 1. Adding the same number again is refused as already on the
		// blacklist.
		addByHand(black, "", "138-0010-0001");
		assertEquals(context.getString(R.string.bleacklist_des, 1), count(black));
		assertTrue(store.hasNumber(0, "13800100001"));
		addByHand(black, "Bob", "13800100001");
		assertEquals(context.getString(R.string.harass_has_add, context.getString(R.string.blacklist)),
				ShadowToast.getTextOfLatestToast());
		addByHand(black, "Ann", "13800100009");
		assertEquals(context.getString(R.string.harass_has_add_white), ShadowToast.getTextOfLatestToast());
		ListView rows = black.listView;
		shadowOf(rows).populateItems();
		assertEquals(context.getString(R.string.noname),
				((TextView) rows.getChildAt(0).findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void pickingFromTheCallLogAddsTheTickedRows() throws Exception {
		ContentValues call = new ContentValues();
		call.put(CallLog.Calls.NUMBER, "13800100005");
		call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
		call.put(CallLog.Calls.DATE, 1700000000000L);
		context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);

		ListMgrBase white = tab(1);
		white.findViewById(R.id.addlayout).performClick();
		chooseMenuItem(2);
		Intent pick = shadowOf(white).getNextStartedActivity();
		// The picker receives addtype 1, the whitelist's type, from the whitelist tab.
		assertEquals(1, pick.getIntExtra("addtype", -1));

		HarassAddContacts picker = Robolectric.buildActivity(HarassAddContacts.class, pick).setup().get();
		ListView rows = (ListView) picker.findViewById(R.id.privacy_addfromcontacts_contacts);
		// The test polls until the adapter holds the single call-log row before touching it.
		TestSupport.waitFor(() -> rows.getAdapter().getCount() == 1);
		shadowOf(rows).populateItems();
		// Clicking the row ticks it, and OK finishes the picker. Its result intent, handed back as
		// RESULT_OK, makes the whitelist tab store the number and update its count.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		picker.findViewById(R.id.privacy_addfromcontacts_menu_OK).performClick();
		assertTrue(picker.isFinishing());

		shadowOf(white).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertTrue(store.hasNumber(1, "13800100005"));
		assertEquals(context.getString(R.string.whitelist_des, 1), count(white));
	}

	@Test
	public void pickerReturnsNothingWithoutATickOrOnCancel() throws Exception {
		ContentValues contact = new ContentValues();
		contact.put("display_name", "Cat");
		contact.put("data1", "13800100006");
		context.getContentResolver().insert(Uri.parse("content://com.android.contacts/data/phones"), contact);
		// The picker is opened for the blacklist (addtype 0), with one contact in the contacts
		// data.
		Intent pick = new Intent(context, HarassAddContacts.class).putExtra("addtype", 0);
		HarassAddContacts picker = Robolectric.buildActivity(HarassAddContacts.class, pick).setup().get();
		ListView rows = (ListView) picker.findViewById(R.id.privacy_addfromcontacts_contacts);
		TestSupport.waitFor(() -> rows.getAdapter().getCount() == 1);
		// OK with no row ticked shows a toast and keeps the picker open. Cancel finishes it and
		// sets no result intent.
		picker.findViewById(R.id.privacy_addfromcontacts_menu_OK).performClick();
		assertEquals(context.getString(R.string.harass_add_notselecte), ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isFinishing());
		picker.findViewById(R.id.privacy_addfromcontacts_menu_cancel).performClick();
		assertTrue(picker.isFinishing());
		assertNull(shadowOf(picker).getResultIntent());
	}

	@Test
	public void listsKeepTheirRowsWhenTheAppIsUpdated() {
		store.addDataContact(values("Bob", "13800100001"), "blacklist", 0);
		// The stored schema version is rewritten, and a new CursorManager opens the database
		// again. SQLiteOpenHelper then runs its version handling, and the blacklist row must
		// survive it.
		store.getWritableDatabase().setVersion(53);
		store.close();
		assertTrue(new CursorManager(context).hasNumber(0, "13800100001"));
	}

	@Test
	public void selectAllAndRemoveEntries() {
		ListMgrBase black = tab(0);
		// Pressing the remove button on an empty list shows the harass_not_add toast. The two rows
		// are stored directly, so initCommonData and refreshView reload the tab. Removing with
		// nothing selected toasts, while select-all, remove and confirm clear both rows.
		black.resumeButton.performClick();
		assertEquals(context.getString(R.string.harass_not_add, context.getString(R.string.blacklist_add)),
				ShadowToast.getTextOfLatestToast());
		store.addDataContact(values("Bob", "13800100001"), "blacklist", 0);
		store.addDataContact(values("Dan", "13800100002"), "blacklist", 0);
		black.initCommonData("blacklist", 0);
		black.refreshView();
		black.resumeButton.performClick();
		assertEquals(context.getString(R.string.harass_add_notselecte), ShadowToast.getTextOfLatestToast());
		black.allSelectButton.performClick();
		black.resumeButton.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals(context.getString(R.string.bleacklist_des, 0), count(black));
		assertFalse(store.hasNumber(0, "13800100001"));
	}

	@Test
	public void keywordsAddWithTheirLimitsAndDelete() {
		// An empty keyword is refused, a 9-character keyword exceeds the limit, and "loan" is
		// accepted and closes the dialog. Keywords are removed with deleteButton rather than
		// resumeButton.
		ListMgrBase keywords = tab(2);
		keywords.findViewById(R.id.addlayout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.ok).performClick();
		assertEquals(context.getString(R.string.keyword_not_null), ShadowToast.getTextOfLatestToast());
		enter(dialog, R.id.name, "123456789");
		dialog.findViewById(R.id.ok).performClick();
		assertEquals(context.getString(R.string.keyword_limit), ShadowToast.getTextOfLatestToast());
		enter(dialog, R.id.name, "loan");
		dialog.findViewById(R.id.ok).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(context.getString(R.string.keywordlist_des, 1), count(keywords));
		keywords.allSelectButton.performClick();
		keywords.deleteButton.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals(context.getString(R.string.keywordlist_des, 0), count(keywords));
	}

	@Test
	public void headerBackFinishesAndSettingOpensHarassSetting() {
		ListMgrActivity lists = Robolectric.setupActivity(ListMgrActivity.class);
		// The header's right image opens HarassSetting, and slidingbutton finishes the list
		// screen.
		lists.findViewById(R.id.header_rbtn_img).performClick();
		assertEquals(HarassSetting.class.getName(),
				shadowOf((Activity) lists).getNextStartedActivity().getComponent().getClassName());
		lists.findViewById(R.id.slidingbutton).performClick();
		assertTrue(lists.isFinishing());
	}

	private static ContentValues values(String name, String number) {
		ContentValues v = new ContentValues();
		v.put("name", name);
		v.put("phone_number", number);
		return v;
	}
}
