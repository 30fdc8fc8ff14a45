/*
 * Stand-in for the cocos2d-x engine's push interface: told when the game goes to the background.
 */
package org.cocos2dx.lib;

public interface Cocos2dxPushInterface {
	void switchToBackstage();
}
