/*
 * Base class for the Robolectric tests. Before each test it builds GYActivity through create,
 * start and resume, then drains the main looper, so every subclass starts with a running game. The
 * static helpers read Robolectric's captured log, and await polls for work that finishes on other
 * threads.
 */
package com.pelvero;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts the game as Android would and reads what reached the native side (the `game` log). */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	protected ActivityController<GYActivity> game;
	protected GYActivity activity;

	@Before
	public void startGame() {
		// The controller is kept so that subclasses can pause and resume the same activity later.
		game = Robolectric.buildActivity(GYActivity.class).create().start().resume();
		activity = game.get();
		// Runs the messages posted during start, so that what they send to native is already in
		// the log when a test begins.
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static List<String> gameLog() {
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("game")) {
			lines.add(item.msg);
		}
		return lines;
	}

	public static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// Matches a substring, not the whole message.
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** Waits up to ten seconds, idling the main looper, for the condition to hold. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		// If the condition still fails after the last try, this assertion fails the test instead
		// of returning quietly.
		assertTrue(condition.getAsBoolean());
	}
}
