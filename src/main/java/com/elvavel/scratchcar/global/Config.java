package com.elvavel.scratchcar.global;

import android.content.Context;

import com.gamelikeapp.api.config.LoadConfig;
import com.gamelikeapp.api.curl.HTTPHelper;

/**
 * Вспомогательный класс с глобальными параметрами игры
 */
@SuppressWarnings("unused")
public final class Config {

	/**
	 * Класс LoadConfig - необходим для отправки запроса на сервер и получения ответа с параметрами игры.
	 */
	private static LoadConfig config = (LoadConfig) new LoadConfig()
	.putString("AdMob_Bottom", "ca-app-pub-0000000000000000/0000000000")
	.putString("AdMob_Interstitial","ca-app-pub-0000000000000000/0000000000")
	.putString("FB_APP_ID", "YOUR_FB_APP_ID")
	.putString("FB_namespace", "your-fb-namespace")
	.putString("FB_object", "bibaask")
	.putString("FB_action", "ask_friends")
	.putString("VK_APP_ID", "YOUR_VK_APP_ID")
	.putString("defaultSocLink", "https://play.google.com/store/apps/details?id=com.elvavel.scratchcar")
	.putString("defaultSocIcon", "https://cdn.example/images/android/com.elvavel.scratchcar/icon.png")
	.putString("defaultSocFbLink", "https://fb.me/YOUR_FB_LINK_ID")
	.putInt("InterstitialAD", 3);


	public static final int CoinsPerLevel = 10; // Количество основной монеты которое даётся за 1 уровень
	/**
	 * One price per hint type, so a hint index must stay within 0..2.
	 */
	public static final int CoinsPerHint[] = {60, 90, 50}; // Стоимость подсказок
	public static final int lettersMinCount = 14; // Минимальное количество букв, которое будет отображаться на экране.
	/**
	 * GameActivity stores money shifted by StartCoins / 6 (200 / 6 = 33), so changing this value
	 * changes how saved balances are read back.
	 */
	public static final int StartCoins = 200; // Количество коинсов на старте игры
	public static final int ButAnimDuration = 100; // Время анимации элемента при нажатии пользователем на кнопку

	// Название таблицы в базе, базы и версия
	public static final String TABLE_NAME = "brands";
	/**
	 * Both are passed to ExternalDbOpenHelper when GameActivity opens the database.
	 */
	public static final String DB_NAME = "fb1.sqlite3";
	public static final int DB_VERSION = 1;

	/**
	 * Id товаров в магазине (Purchases) и количество монет, которое зачисляется на счёт пользователя после покупки.
	 */
	public static final String Purchases[] = {"scratchcar350", "scratchcar800", "scratchcar2700", "scratchcar6500", "scratchcar17500"};
	/**
	 * Parallel to Purchases: purchases[i] is credited for product Purchases[i], so both arrays
	 * must keep the same order and length.
	 */
	public static final int purchases[] = {350, 800, 2700, 6500, 17500}; // Количество основной монеты, которое даётся при покупке каждого товара

	/**
	 * Список всех букв алфавита, которые используются в игре
	 */
	public static final String CHARS[] = {
			"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"
	};





	/**
	 * Возвращает загруженный и обработанный класс конфига
	 * @return LoadConfig загруженный config с сервера
	 */
	public static LoadConfig getConfig() {
		// Always the same static instance, created with the defaults set above.
		return config;
	}

	/**
	 * Загружает config с сервера
	 * @param context текущий контекст
	 * @param lst Обратный вызов, если успешно
	 */
	public static void load(Context context, LoadConfig.OnSuccessListener lst) {
		getConfig().load(new HTTPHelper(context), lst);
	}

	/**
	 * Загружает config с сервера
	 * @param context текущий контекст
	 */
	public static void load(Context context) {
		getConfig().load(new HTTPHelper(context));
	}

}
