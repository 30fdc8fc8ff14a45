/*
 * Replaces ActivityManager.getProcessMemoryInfo for tests with a single MemoryInfo taken from this
 * JVM's /proc/self/smaps_rollup. Its Pss and Private_Dirty lines go into otherPss and
 * otherPrivateDirty.
 */
package com.pelvero;

import android.app.ActivityManager;
import android.os.Debug;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/** Robolectric has no process memory figures: this reads the JVM's own, in kB, as Android would give them. */
@Implements(ActivityManager.class)
public class ProcessMemoryShadow extends ShadowActivityManager {
	@Implementation
	protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
		Debug.MemoryInfo info = new Debug.MemoryInfo();
		try {
			for (String line : Files.readAllLines(Paths.get("/proc/self/smaps_rollup"))) {
				// For example, "Pss: 123456 kB" splits into "Pss:", "123456" and "kB", and the
				// second field is the number.
				String[] fields = line.split("\\s+");
				if (fields[0].equals("Pss:")) {
					info.otherPss = Integer.parseInt(fields[1]);
				} else if (fields[0].equals("Private_Dirty:")) {
					info.otherPrivateDirty = Integer.parseInt(fields[1]);
				}
			}
		} catch (IOException e) {
			// The file exists only on Linux; anywhere else the read fails and the shadowed call
			// throws.
			throw new UncheckedIOException(e);
		}
		return new Debug.MemoryInfo[] { info };
	}
}
