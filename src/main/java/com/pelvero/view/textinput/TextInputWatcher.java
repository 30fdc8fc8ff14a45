/*
 * Forwards keyboard edits to native as UTF-8 bytes, queued so that they run on the GL thread.
 */
package com.pelvero.view.textinput;

import android.text.Editable;
import android.text.TextWatcher;

import java.nio.charset.StandardCharsets;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Sends each edit to native on the GL thread: one delete per removed character, then the inserted
 * text.
 */
public class TextInputWatcher implements TextWatcher {

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, final int before, int count) {
		// The text is copied now, on the calling thread, because s may change before the queued
		// event runs.
		final String insertText = s.subSequence(start, start + count).toString();
		Cocos2dxActivity.getGLView().queueEvent(new Runnable() {
			@Override
			public void run() {
				// before is the number of characters the edit replaced. For example, replacing 2
				// characters with "abc" sends 2 deletes and then "abc".
				for (int i = 0; i < before; i++) {
					TextInputJNIListener.nativeTextInputDeleteBackward();
				}
				// A pure deletion has count 0 and therefore an empty insertText, so only the
				// deletes are sent.
				if (insertText.length() > 0) {
					TextInputJNIListener.nativeTextInputInsertText(convert2Byte(insertText));
				}
			}
		});
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	public static byte[] convert2Byte(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}
}
