/*
 * Links a clear button to an EditText: the button shows while the field has text and empties the
 * field when tapped.
 */
package com.cmcc.nqweather.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

public class ClearEditTextUtil implements TextWatcher, View.OnClickListener {
    private EditText mEditText;
    private View mViewClear;
    private int mode;

    public ClearEditTextUtil(View vClear, EditText edittext) {
	mViewClear = vClear;
	mEditText = edittext;
	// If either view is null, no listener is attached. The button's visibility only updates after
	// the first text change.
	if (mEditText != null && mViewClear != null) {
	    mEditText.addTextChangedListener(this);
	    mViewClear.setOnClickListener(this);
	}
    }

    public void showClearViewOnEditTextHasContentOtherwiseHidden() {
	mode = 0;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
	if (mode == 0) {
	    if (mEditText.getText().length() == 0) {
		// INVISIBLE keeps the button's layout space.
		mViewClear.setVisibility(View.INVISIBLE);
	    } else {
		mViewClear.setVisibility(View.VISIBLE);
	    }
	}
    }

    @Override
    public void onClick(View v) {
	// Clearing fires afterTextChanged, which then hides the button.
	mEditText.getText().clear();
    }

}
