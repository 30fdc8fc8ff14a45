/*
 * Stand-in for the cocos2d-x engine's activity (the engine is not part of this project): it makes
 * the GL view its content, sets up Cocos2dxHelper and resumes and pauses the view with itself.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cocos2dxHelper.init(this);
		setContentView(new Cocos2dxGLSurfaceView(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		getGLView().onResume();
	}

	@Override
	protected void onPause() {
		getGLView().onPause();
		super.onPause();
	}

	public static Cocos2dxGLSurfaceView getGLView() {
		return Cocos2dxGLSurfaceView.getInstance();
	}

	public void runOnGLThread(Runnable runnable) {
		getGLView().queueEvent(runnable);
	}
}
