/*
 * Stand-in for the cocos2d-x engine's GL view: there is no GL thread, so queued events run at once.
 * The renderer runs between resume and pause.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.view.View;

/**
 * A plain View here; the engine's extends GLSurfaceView.
 */
public class Cocos2dxGLSurfaceView extends View {
	private static Cocos2dxGLSurfaceView sInstance;
	private final Cocos2dxRenderer mRenderer = new Cocos2dxRenderer();
	private boolean mRunning;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		sInstance = this;
	}

	public static Cocos2dxGLSurfaceView getInstance() {
		return sInstance;
	}

	public Cocos2dxRenderer getRendener() {
		return mRenderer;
	}

	public boolean isRendererRunning() {
		return mRunning;
	}

	public void queueEvent(Runnable runnable) {
		runnable.run();
	}

	public void onResume() {
		mRenderer.nativeInited = true;
		mRunning = true;
	}

	public void onPause() {
		mRunning = false;
	}
}
