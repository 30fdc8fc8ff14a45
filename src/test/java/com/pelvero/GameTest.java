package com.pelvero;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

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
		game = Robolectric.buildActivity(GYActivity.class).create().start().resume();
		activity = game.get();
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
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** Waits up to five seconds, idling the main looper, for a line to reach native. */
	public static void awaitGame(String line) throws InterruptedException {
		for (int i = 0; i < 100 && !gameLog().contains(line); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(line + " not in " + gameLog(), gameLog().contains(line));
	}
}
