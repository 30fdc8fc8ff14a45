/*
 * Drives TextInputPanel through its fields and checks the order of native calls recorded in
 * gameLog(). open() shows a panel and advances the main looper by 200 ms before returning it.
 * assertClosedWith requires that closing logs keyboard status 4 followed by the final text and
 * leaves the panel hidden. The tests cover a length limit, closing by button, IME action and back
 * key, and keyboard settings.
 */
package com.pelvero.view.textinput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.pelvero.GameTest;

import java.time.Duration;
import java.util.List;

import org.junit.Test;

public class TextInputPanelTest extends GameTest {

	private TextInputPanel open(String text, int maxLength, boolean multiLine) {
		TextInputPanel panel = new TextInputPanel(activity,
				new TextInputPanel.TextInputAttribute(text, "Your name", maxLength, multiLine));
		panel.show();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return panel;
	}

	private static void assertClosedWith(TextInputPanel panel, String text) {
		List<String> log = gameLog();
		// Both entries must be the last two logged, in this order.
		assertEquals(List.of("nativeSetKeyboardStatus 4", "nativeTextInputReplaceText " + text),
				log.subList(log.size() - 2, log.size()));
		assertFalse(panel.isShowing());
	}

	@Test
	public void typingReachesNativeAndOkClosesWithTheFinalText() {
		TextInputPanel panel = open("abc", 5, false);
		assertEquals("abc", panel.mInputEditText.getText().toString());
		assertEquals("Your name", panel.mHintTextView.getText().toString());
		assertTrue(gameLog().contains("nativeSetKeyboardStatus 2"));

		// With maxLength 5 and "abc", appending "defg" inserts only "de". Deleting index 3 then
		// removes 'd' and logs a backward delete, leaving "abce".
		panel.mInputEditText.append("defg");
		panel.mInputEditText.getText().delete(3, 4);
		assertEquals("abce", panel.mInputEditText.getText().toString());
		List<String> log = gameLog();
		assertEquals(List.of("nativeTextInputInsertText de", "nativeTextInputDeleteBackward"),
				log.subList(log.size() - 2, log.size()));

		panel.mDoneButton.performClick();
		idle();
		assertClosedWith(panel, "abce");
	}

	@Test
	public void backAndImeActionCloseButAMultiLinePanelStaysOnAnAction() {
		// A maxLength of 0 sets no limit, so the whole append is kept, and IME done closes a
		// single-line panel.
		TextInputPanel panel = open("x", 0, false);
		panel.mInputEditText.append("no limit without a maximum length");
		panel.mInputEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
		assertClosedWith(panel, "xno limit without a maximum length");

		TextInputPanel multiLine = open("line 1\nline 2", 0, true);
		// On a multi-line panel the done action leaves it showing; only the back key closes it,
		// with the text unchanged.
		multiLine.mInputEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
		assertTrue(multiLine.isShowing());
		multiLine.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertClosedWith(multiLine, "line 1\nline 2");
	}

	@Test
	public void returnKeyTypeReadsBackAndInputTypesGiveTheirKeyboards() {
		TextInputPanel panel = open("", 0, false);
		// Each return key type that is set reads back unchanged.
		int[] types = { TextInputInterface.kTextInputKeyBoardReturnKeyTypeDone, TextInputInterface.kTextInputKeyBoardReturnKeyTypeGo,
				TextInputInterface.kTextInputKeyBoardReturnKeyTypeNext, TextInputInterface.kTextInputKeyBoardReturnKeyTypeSearch,
				TextInputInterface.kTextInputKeyBoardReturnKeyTypeSend };
		for (int type : types) {
			panel.setKeyBoardReturnType(type);
			idle();
			assertEquals(type, panel.getKeyBoardReturnType());
		}
		// Each keyboard type pairs with the InputType flags the edit text must end up with.
		int[][] inputTypes = { { TextInputInterface.kTextInputKeyBoardTypeNumberPad, InputType.TYPE_CLASS_NUMBER },
				{ TextInputInterface.kTextInputKeyBoardTypeURL, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI },
				{ TextInputInterface.kTextInputKeyBoardTypeDecimalPad, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL } };
		for (int[] type : inputTypes) {
			panel.setKeyBoardInputType(type[0]);
			idle();
			assertEquals(type[1], panel.mInputEditText.getInputType());
		}
	}
}
