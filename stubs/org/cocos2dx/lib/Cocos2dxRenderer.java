/*
 * Stand-in for the cocos2d-x engine's renderer: native is initialised once the view first resumed.
 */
package org.cocos2dx.lib;

/**
 * Implements no GLSurfaceView.Renderer, unlike the engine's.
 */
public class Cocos2dxRenderer {
	boolean nativeInited;

	public boolean isNativeInited() {
		return nativeInited;
	}
}
