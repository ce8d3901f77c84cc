/*
 * Edit field that filters typed text against a regular expression read from the first
 * EditTextRegEx styleable attribute. A watcher attached in the constructor keeps the text handed
 * to beforeTextChanged and, after each change, trims the text when that text fails the pattern.
 * String.matches tests the whole text, so the pattern must describe the complete content, not a
 * part of it.
 */
package com.talvirio.harassblock.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.talvirio.harassblock.R;

public class EditTextRegEx extends EditText {


    public EditTextRegEx(Context context) {
        this(context, null);
    }

    public EditTextRegEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        
      TypedArray a = context.obtainStyledAttributes(attrs,
      R.styleable.EditTextRegEx, 0, 0);
      // Null when the attribute is absent, which turns filtering off.
      String regEx = a.getString(0);
      a.recycle();
      addTextChangedListener(new SearchWatcher(this, regEx));
    }
	
	class SearchWatcher implements TextWatcher {
        private CharSequence mInput;
        private EditText mEditText;
        private String mRegEx;

        public SearchWatcher(EditText editText,String regEx) {
            mEditText = editText;
            mRegEx = regEx;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            mInput = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text, or any text without a regex attribute, is always accepted. Otherwise,
            // text that does not match has the character just before the cursor removed, up to
            // the end of the selection.
            if (mRegEx != null && !mInput.toString().equals("") && !mInput.toString().matches(mRegEx)) {
                final int index = mEditText.getSelectionStart();
                final int end = mEditText.getSelectionEnd();
                if (index != 0) {
                    // Example: with pattern [0-9]*, text "12a", cursor 3 and no selection, range
                    // 2..3 is deleted, leaving "12". The deletion fires this watcher again, which
                    // checks the shorter text.
                    s.delete(index - 1, end);
                    mEditText.setSelection(s.length());
                }
            }
        }

    }
	
}
