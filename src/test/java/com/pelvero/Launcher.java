package com.pelvero;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts the game as Android would (the README's start command): create, start, resume, pause, destroy. */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void launch() {
		// Logs go to stdout so a run shows what the game did.
		ShadowLog.stream = System.out;
		ActivityController<GYActivity> game = Robolectric.buildActivity(GYActivity.class).create().start().resume();
		// Posted startup work runs while the activity is still resumed, before it is paused.
		shadowOf(Looper.getMainLooper()).idle();
		game.pause().stop().destroy();
	}
}
