/*
 * Runs DownloadTask and UpdateManager against a local HTTP server that serves 300 KB of random
 * bytes by byte range. The tests cover a segmented download that survives one short response, a
 * stopped download that resumes from saved progress, errors for a bad URL and for missing storage,
 * and the app update flow from the confirm dialog to the install intent and the process kill.
 * Listener callbacks come from other threads, so they are collected in synchronized lists that
 * await polls.
 */
package com.pelvero.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;

import com.pelvero.GameTest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class DownloadTest extends GameTest {
	private static final byte[] DATA = new byte[300 * 1024];
	static {
		// Fixed seed 7 gives the same bytes on every run.
		new Random(7).nextBytes(DATA);
	}

	private HttpServer server;
	private String url;
	/**
	 * Holds the start offset of every GET, so a test can check which segments a resumed download
	 * asks for.
	 */
	private final List<Long> rangeStarts = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Both flags are volatile because the test thread sets them and the server's threads read
	 * them.
	 */
	private volatile boolean failUpperHalf;
	private volatile boolean shortOnce;

	private final List<String> progress = Collections.synchronizedList(new ArrayList<>());
	private final List<String> errors = Collections.synchronizedList(new ArrayList<>());
	private final List<String> successes = Collections.synchronizedList(new ArrayList<>());
	private final DownloadListener listener = new DownloadListener() {
		public void onProgress(String json) { progress.add(json); }
		public void onError(String error) { errors.add(error); }
		public void onSuccess(String path) { successes.add(path); }
	};

	/** Serves DATA as an HTTP server would: HEAD with its length, GET with the asked range. */
	@Before
	public void serve() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Port 0 lets the system choose a free port, and url is built from the port it chose.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::answer);
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private void answer(HttpExchange exchange) throws IOException {
		if (exchange.getRequestMethod().equals("HEAD")) {
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(DATA.length));
			// Length -1 means the HEAD reply has no body, only the Content-Length header.
			exchange.sendResponseHeaders(200, -1);
		} else {
			// The header reads "bytes=a-b", and its end is clamped to the last byte of DATA.
			String[] range = exchange.getRequestHeaders().getFirst("Range").replace("bytes=", "").split("-");
			int start = Integer.parseInt(range[0]);
			int end = Math.min(Integer.parseInt(range[1]), DATA.length - 1);
			rangeStarts.add((long) start);
			if (start > end || (failUpperHalf && start >= DATA.length / 2)) {
				// A start past the end gets 416. While failUpperHalf is set, any start in the
				// upper half gets 500.
				exchange.sendResponseHeaders(start > end ? 416 : 500, -1);
			} else if (shortOnce) {
				// A chunked body that ends cleanly before the range does.
				shortOnce = false;
				// Length 0 makes the body chunked, so a reply of only 1000 bytes ends without an
				// error even though the range asked for more.
				exchange.sendResponseHeaders(206, 0);
				exchange.getResponseBody().write(DATA, start, 1000);
			} else {
				exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + DATA.length);
				exchange.sendResponseHeaders(206, end - start + 1);
				exchange.getResponseBody().write(DATA, start, end - start + 1);
			}
		}
		exchange.close();
	}

	@After
	public void stopServing() {
		server.stop(0);
	}

	private static long completeBytes(String json) {
		try {
			return new JSONObject(json).getLong("completeBytes");
		} catch (org.json.JSONException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void segmentedDownloadSavesTheFileAndResumesWhatIsMissing() throws Exception {
		String path = activity.getFilesDir() + "/data.bin";
		// The first GET gets just 1000 bytes, and the download must still complete the whole file.
		shortOnce = true;
		new DownloadTask(activity).download(listener, url + "/data.bin", path);
		await(() -> !successes.isEmpty());
		assertEquals(List.of(path), successes);
		assertArrayEquals(DATA, Files.readAllBytes(new File(path).toPath()));
		// The last progress report is 100.
		assertEquals(100, new JSONObject(progress.get(progress.size() - 1)).getInt("progress"));

		// A partial download: the upper half fails until it is stopped.
		String resumedPath = activity.getFilesDir() + "/resumed.bin";
		failUpperHalf = true;
		DownloadTask partial = new DownloadTask(activity);
		partial.download(listener, url + "/resumed.bin", resumedPath);
		// Waits until the lower half, DATA.length / 2 bytes, is complete while every upper-half
		// request keeps failing.
		await(() -> !progress.isEmpty() && completeBytes(progress.get(progress.size() - 1)) == DATA.length / 2);
		Thread.sleep(200);
		partial.stopDownload();

		failUpperHalf = false;
		rangeStarts.clear();
		successes.clear();
		// A new task for the same URL and path picks up the saved segment progress.
		new DownloadTask(activity).download(listener, url + "/resumed.bin", resumedPath);
		await(() -> !successes.isEmpty());
		assertArrayEquals(DATA, Files.readAllBytes(new File(resumedPath).toPath()));
		// One segment is DATA.length / 8 = 38400 bytes, so start / 38400 gives segment numbers.
		// Getting 4 to 7 means that only the four upper-half segments out of eight were requested
		// again.
		assertEquals(Arrays.asList(4L, 5L, 6L, 7L), rangeStarts.stream().sorted().map(s -> s / (DATA.length / 8)).toList());
		assertTrue(errors.isEmpty());
	}

	@Test
	public void malformedUrlAndMissingStorageAreReported() throws Exception {
		// A URL with no scheme is rejected without any request being made.
		new DownloadTask(activity).download(listener, "no scheme", activity.getFilesDir() + "/x.bin");
		await(() -> !errors.isEmpty());
		// Waiting and idling again checks that the error is reported only once.
		Thread.sleep(300);
		idle();
		assertEquals(List.of("The update address is not valid."), errors);

		// Without storage the download fails and keeps the progress saved for the file.
		errors.clear();
		String saved = activity.getFilesDir() + "/y.bin";
		Files.write(new File(saved).toPath(), new byte[DATA.length]);
		SharedPreferences records = activity.getSharedPreferences("FLAMINGO_DOWNLOAD", Context.MODE_PRIVATE);
		String record = DownloadInfo.KEY_DOWNLOAD_PREFIX + url + "/y.bin";
		// The saved record covers one segment, bytes 0 to 38399, with 100 of them complete.
		records.edit().putString(record, "[{\"id\":0,\"startBytes\":0,\"endBytes\":38399,\"completeBytes\":100}]").commit();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		new DownloadTask(activity).download(listener, url + "/y.bin", saved);
		await(() -> !errors.isEmpty());
		assertEquals("The download failed: no storage available.", errors.get(0));
		Thread.sleep(300);
		// The failed attempt leaves that saved record as it was.
		assertTrue(records.getString(record, "").contains("\"completeBytes\":100"));
	}

	@Test
	public void appUpdateConfirmsDownloadsAndInstalls() throws Exception {
		UpdateManager updates = UpdateManager.getInstance(activity);
		// A missing package produces a toast and no install.
		updates.install(activity.getFilesDir() + "/missing.apk");
		idle();
		assertEquals("The update package is missing.", ShadowToast.getTextOfLatestToast());

		updates.startUpdate(url + "/update/game.apk");
		idle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("A new version is available. Update now?", shadowOf(confirm).getMessage());
		// Accepting the confirm dialog starts the download and shows a progress dialog.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		ProgressDialog progressDialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progressDialog.isShowing());

		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		// The package is saved in external storage under the last part of the URL.
		File apk = new File(Cocos2dxHelper.getAbsolutePathOnExternalStorage() + "game.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(DATA, Files.readAllBytes(apk.toPath()));
		// Progress is counted in KB, so 300 KB of data gives 300.
		assertEquals(DATA.length / 1024, progressDialog.getProgress());
		// After it starts the installer, the update flow kills its own process.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
