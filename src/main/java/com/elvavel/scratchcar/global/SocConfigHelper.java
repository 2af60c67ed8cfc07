package com.elvavel.scratchcar.global;

import com.gamelikeapp.api.config.SocConfig;
import com.gamelikeapp.api.soc.SocType;

/**
 * Класс для получения id/секрет ключей для начала работы с социалками,
 * которые берутся из конфига.
 */
public class SocConfigHelper extends SocConfig {
	/**
	 * Single eager instance; getInstance refills and returns it, so all callers share one object.
	 */
	private static SocConfigHelper ourInstance = new SocConfigHelper();

	/**
	 * Статическое получение объекта для работы с социалками.
	 * Заполняет id/секрет ключи и параметры Facebook из конфига.
	 * @return SocConfigHelper объект, готовый для работы с соцсетями.
	 */
	public static SocConfigHelper getInstance() {
		// Values are re-read on every call, so they follow the latest loaded config.
		// TW_APP_CONSUMER and TW_APP_SECRET have no default in Config.
		ourInstance.putAppID(SocType.FB, Config.getConfig().getString("FB_APP_ID"));
		ourInstance.putAppID(SocType.VK, Config.getConfig().getString("VK_APP_ID"));
		ourInstance.putAppID(SocType.TW, Config.getConfig().getString("TW_APP_CONSUMER"));
		ourInstance.putAppSecret(SocType.TW, Config.getConfig().getString("TW_APP_SECRET"));
		ourInstance.getBase(SocType.FB).putString("namespace", Config.getConfig().getString("FB_namespace"));
		ourInstance.getBase(SocType.FB).putString("object", Config.getConfig().getString("FB_object"));
		ourInstance.getBase(SocType.FB).putString("action", Config.getConfig().getString("FB_action"));

		return ourInstance;
	}

	private SocConfigHelper() {
	}
}
