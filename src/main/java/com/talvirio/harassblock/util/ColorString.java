package com.talvirio.harassblock.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * A text with some of its parts coloured: each part is coloured where it first appears, looked for
 * after the part before it.
 */
public class ColorString {

	public static class ColorStringItem {
		final String part;
		final int color;

		public ColorStringItem(String part, int color) {
			this.part = part;
			this.color = color;
		}
	}

	private final String mText;
	private final List<ColorStringItem> mItems = new ArrayList<ColorStringItem>();

	public ColorString(String text) {
		mText = text;
	}

	public void setColor(ColorStringItem item) {
		mItems.add(item);
	}

	public SpannableString build() {
		SpannableString text = new SpannableString(mText);
		int from = 0;
		// The order of setColor calls matters: each part is searched for after the end of the last
		// one found.
		for (ColorStringItem item : mItems) {
			int start = mText.indexOf(item.part, from);
			// A part not found is skipped, and the search point stays put for the next one.
			if (start < 0) {
				continue;
			}
			int end = start + item.part.length();
			text.setSpan(new ForegroundColorSpan(item.color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// E.g. in "a-b-a", two items for "a" colour positions 0 and 4, not 0 twice.
			from = end;
		}
		return text;
	}
}
