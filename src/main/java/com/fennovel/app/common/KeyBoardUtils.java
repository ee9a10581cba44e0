/*
 * Static helpers that show or hide the soft keyboard for an EditText through the
 * InputMethodManager system service.
 */
package com.fennovel.app.common;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyBoardUtils {
	/**
	 * 打开软键盘
	 * @param mEditText输入框
	 * @param mContext上下文
	 */
	public static void openKeybord(EditText mEditText, Context mContext){
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mEditText,InputMethodManager.RESULT_SHOWN);
		// The forced toggle makes the keyboard appear even where showSoftInput alone is ignored;
		// because it toggles, it can hide a keyboard that is already shown.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/**
	 * 关闭软键盘
	 * @param mEditText输入框
	 * @param mContext上下文
	 */
	public static void closeKeybord(EditText mEditText, Context mContext){
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Hiding works through the field's window token, so the field must be attached to a
		// window.
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}
}
