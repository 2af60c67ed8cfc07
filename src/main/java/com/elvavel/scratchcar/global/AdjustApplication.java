/*
 * Starts Adjust tracking in the production environment when the app process is created, after the
 * game library's own application setup.
 */
package com.elvavel.scratchcar.global;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.gamelikeapp.api.GameApplication;

/**
 * Пользовательский класс Application, который наследует класс Application Gamelike.
 */
public class AdjustApplication extends GameApplication {
	@Override
	public void onCreate() {
		// The parent setup runs before the Adjust configuration is built.
		super.onCreate();

		String appToken = "YOUR_ADJUST_APP_TOKEN";
		String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
		AdjustConfig config = new AdjustConfig(this, appToken, environment);
		Adjust.onCreate(config);
	}
}
