package com.pelvero.usersystem;

public class UserSystemConfig {
	/**
	 * Callbacks travel as ordinal(), so reordering these constants changes what runCallback decodes.
	 */
	public enum USAction {
		/**
		 * The ordinals run 0 to 5 in this order. New constants go after kActionSensor.
		 */
		kActionLogin,
		kActionLogout,
		kActionPurchase,
		kActionExtraApi,
		kActionInit,
		kActionSensor
	}
}
