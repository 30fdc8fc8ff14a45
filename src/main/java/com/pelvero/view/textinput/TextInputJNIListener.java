/*
 * Native entry points that pass text edits, as byte arrays, and keyboard status codes into native
 * code.
 */
package com.pelvero.view.textinput;

public class TextInputJNIListener {
	public static native void nativeTextInputInsertText(byte[] insertText);
	public static native void nativeTextInputDeleteBackward();
	public static native void nativeTextInputReplaceText(byte[] replaceText);
	public static native void nativeSetKeyboardStatus(int nStatus);
}
