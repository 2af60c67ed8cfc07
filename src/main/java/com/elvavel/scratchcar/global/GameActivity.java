package com.elvavel.scratchcar.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.adjust.sdk.Adjust;
import com.elvavel.scratchcar.R;
import com.gamelikeapp.api.BaseActivity;
import com.gamelikeapp.api.config.LoadConfig;
import com.gamelikeapp.api.curl.HTTPListener;
import com.gamelikeapp.api.util.ExternalDbOpenHelper;
import com.gamelikeapp.api.util.ObscuredSharedPreferences;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Базовая активность игры.
 */
public class GameActivity extends BaseActivity {

	protected View MainView; // Корневое View активности
	private ObscuredSharedPreferences SharedPrefs; // Сохранение данных и сохранение данных защищённое от взлома
	private SQLiteDatabase DB; // База
	private boolean animRun; // Проверка активности анимации

	private GoogleCloudMessaging GCM; // Класс для работы с сервисом Google Cloud Message
	private String GCMToken; // Токе Google Cloud Message

	private static final String PROPERTY_REG_ID = "gcm_reg_id"; // Константа для ключа PUSH сообщения
	private static final String PROPERTY_APP_VERSION = "appVersion"; // Константа для ключа версии приложения

	/**
	 * Static, so it survives activity recreation and resets only with the process; 0 means this
	 * process has not counted a visit yet.
	 */
	private static int visitCount = 0; // Счетчик посещений

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Полноэкранный режим и основное View игры
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		MainView = getWindow().getDecorView().findViewById(android.R.id.content);

		// Настраиваем SharedPreferences
		SharedPrefs = new ObscuredSharedPreferences(GameActivity.this, PreferenceManager.getDefaultSharedPreferences(GameActivity.this));

		// Обработка бонуса для игроков, которые пришли из API
		if (SharedPrefs.getInt("CoinsBonus", 0) > 0) {
			setMoney(SharedPrefs.getInt("CoinsBonus", 0));
			// Reset only after crediting, so the next onCreate does not add the same bonus again.
			SharedPrefs.edit().putInt("CoinsBonus", 0).apply();
		}

		// Открытие базы через helper и запускаем
		ExternalDbOpenHelper dbOpenHelper = new ExternalDbOpenHelper(this, Config.DB_NAME, Config.DB_VERSION);
		// Stays open for the activity's lifetime and is closed in onDestroy; getLevelCount and
		// getDB need it open.
		DB = dbOpenHelper.openDataBase();

		// Посещение считается один раз за запуск процесса
		if (visitCount == 0) {
			// Stored total plus one, e.g. 4 stored gives 5, written back right away.
			int visits = SharedPrefs.getInt("VISITS", 0);
			visitCount = visits + 1;
			SharedPrefs.edit().putInt("VISITS", visitCount).apply();
		}
	}

	/**
	 * Если SDK версия больше 11, аппаратное ускорение будет включено.
	 */
	protected void setHWenable() {
		try {
			// HONEYCOMB is API 11; any exception from setFlags is swallowed and the window keeps
			// its defaults.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
						WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		} catch (Exception e) {
		}
	}

	/**
	 * Получаем ID текущего уровня
	 * @param type Тип уровней; 0 - общий ID.
	 * @return Возвращаем ID текущий уровень
	 */
	public int getNowID(int type) {
		int ID;

		// Type 0 reads the plain key NOW_ID; other types append the type, e.g. NOW_ID3. A missing
		// key gives 0.
		if (type == 0)
			ID = SharedPrefs.getInt("NOW_ID", 0);
		else
			ID = SharedPrefs.getInt("NOW_ID" + type, 0);

		return ID;
	}

	/**
	 * Количество уровней в базе
	 * @param type Тип уровней
	 * @return Количество уровней в базе
	 */
	public int getLevelCount(int type) {
		int ret = 0;
		String query = "select count(*) from " + Config.TABLE_NAME;
		// The type does not affect the query; the count covers every row of the table.
		Cursor cursor = DB.rawQuery(query, null);
		cursor.moveToFirst();

		// An empty cursor yields 0; the cursor is closed on both branches.
		if (cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
			// Try to retrieve it.
			ret = cursor.getInt(0);
			cursor.close();
		} else {

			cursor.close();
		}

		return ret;
	}

	/**
	 * Возвращаем текущий уровень
	 * @param type Тип уровней; 0 - сумма по всем типам от 1 до 6.
	 */
	public int getLevel(int type) {
		int level = 0;
		if (type == 0)
			for (int i = 1; i <= 6; i++) {
				level += getLevel(i);
			}
		else
			level = SharedPrefs.getInt("LEVEL" + type, 0);

		return level;
	}

	/**
	 * Возвращаем количество денег игрока.
	 * Хранимое значение смещено на StartCoins / 6.
	 * @return MainCoins Количество денег у игрока
	 */
	public int getMoney() {
		// The stored value is the balance minus StartCoins / 6. With 200 the offset is 33, so the
		// default 167 reads as 200 and a stored 0 means 33 coins.
		int MainCoins = SharedPrefs.getInt("MONEY", Config.StartCoins - Config.StartCoins / 6);
		MainCoins += Config.StartCoins / 6;
		return MainCoins;
	}

	/**
	 * Изменение количество денег игрока.
	 * @param money Добавление/вычитание денег. Если необходимо вычесть - то отрицательное значение
	 */
	public void setMoney(int money) {
		int MainCoins = getMoney() + money;
		// E.g. balance 200 + 10 = 210 is stored as 177. The result is not clamped, so callers must
		// check the balance before subtracting.
		MainCoins -= Config.StartCoins / 6;
		SharedPrefs.edit().putInt("MONEY", MainCoins).apply();
	}

	/**
	 * Переключаем активность анимации
	 * @param Run Включить/выключить анимацию. True - включить, false - выключить
	 */
	public void setAnim(boolean Run) {
		animRun = Run;
	}

	/**
	 * Получаем включена ли вибрация
	 * @return True - вибрация включена, false - выключена.
	 */
	public boolean isVibroActive() {
		// All toggles default to true when the key was never saved.
		return SharedPrefs.getBoolean("VIBRATION", true);
	}

	/**
	 * Получаем включен ли звук
	 * @return True - звук включен, false - выключен.
	 */
	public boolean isSoundActive() {
		return SharedPrefs.getBoolean("SOUND", true);
	}

	/**
	 * Получаем включены ли Push сообщения
	 * @return True - Push сообщения включены, false - выключены.
	 */
	public boolean isPushActive() {
		return SharedPrefs.getBoolean("PUSH", true);
	}

	/**
	 * Получаем включена ли реклама
	 * @return True - реклама включена, false - выключена.
	 */
	public boolean isAdsActive() {
		return SharedPrefs.getBoolean("ADS", true);
	}


	/**
	 * Получаем статус анимации
	 * @return animRun True - включена, false - выключена.
	 */
	public boolean isAnimRunning() {
		return animRun;
	}

	/**
	 * Получаем настройки для активности.
	 * @return SharedPrefs - данные для активности.
	 */
	public ObscuredSharedPreferences getSharedPrefs() {
		return SharedPrefs;
	}

	/**
	 * Получаем базу.
	 * @return DB - База.
	 */
	public SQLiteDatabase getDB() {
		return DB;
	}

	/**
	 * Метод для обновления экрана.
	 */
	@Override
	public void onRefreshScreen() {
	}

	/**
	 * Если игра закрылась, то закрываем базу.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closed after super.onDestroy; the DB must not be used after this.
		DB.close();
	}

	/**
	 * Когда игра на паузе или закрывается, то собираем информацию о сохранении и отправляем на сервер.
	 * Параметры:
	 *  level - Уровень игрока.
	 *  money - Количество денег пользователя.
	 *  visits - Количество посещений приложения.
	 */
	@Override
	public void onPause() {
		super.onPause();

		Adjust.onPause();

		Config.load(this);
		// level is getLevel(1) + 1, so a player with no LEVEL1 sends level=1.
		getHTTP().helperFunc("level=" + (getLevel(1)+1) + "&money=" + getMoney() + "&visits=" + SharedPrefs.getInt("VISITS", 0));


	}

	/**
	 * При возврате в игру загружаем конфиг и отправляем информацию о сохранении на сервер.
	 * Параметры:
	 *  level - Уровень игрока.
	 *  money - Количество денег пользователя.
	 *  visits - Количество посещений приложения.
	 */
	@Override
	public void onResume() {
		super.onResume();

		Adjust.onResume();

		// The screen is refreshed only when the config load succeeds.
		Config.load(this, new LoadConfig.OnSuccessListener() {
			@Override
			public void onSuccess() {
				onRefreshScreen();
			}
		});


		getHTTP().helperFunc(new HTTPListener() {
			@Override
			public void onInetConnectionFailed() {
			}

			@Override
			public void onError(String output) {
			}

			@Override
			public void onSuccess(String output) {
				// Push registration happens only after the report reaches the server and Play
				// Services are available; an empty stored ID triggers a new registration.
				if (checkPlayServices()) {
					GCM = GoogleCloudMessaging.getInstance(GameActivity.this);
					GCMToken = getRegistrationId(GameActivity.this);

					if (GCMToken.isEmpty()) registerInBackground();
				}
			}

		}, "level=" + (getLevel(1)+1) + "&money=" + getMoney() + "&visits=" + SharedPrefs.getInt("VISITS", 0), false); // don't show loading
	}

	/**
	 * Получаем ID регистрации с Google Cloud Message
	 * @return registrationId ID регистрации
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences();
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			return "";
		}

		// Integer.MIN_VALUE marks a missing version: such an ID is kept, but one saved under a
		// different versionCode is cleared and registered again.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != Integer.MIN_VALUE && registeredVersion != currentVersion) {
			clearRegistrationId(context);
			return "";
		}

		return registrationId;
	}

	/**
	 * Очистка регистрационного ID
	 * @param context текущий контекст.
	 */
	private void clearRegistrationId(Context context) {
		storeRegistrationId(context, "");
	}

	/**
	 * Получаем SharedPreferences с Google Cloud Message
	 * @return Полученные настройки с Google Cloud Message
	 */
	private SharedPreferences getGCMPreferences() {
		// The file is named after GameActivity even for subclasses, so all activities share one
		// registration ID, apart from the obscured default preferences.
		return getSharedPreferences(GameActivity.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}

	/**
	 * Получаем версию приложения
	 * @param context текущий контекст
	 * @return Версия приложения.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Сохранием пуш-токен с Google Cloud Message в фоне
	 */
	private void registerInBackground() {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					if (GCM == null) {
						GCM = GoogleCloudMessaging.getInstance(GameActivity.this);
					}
					// Blocking network call, hence the background thread. On IOException nothing
					// is sent or stored, so the next successful resume tries again.
					GCMToken = GCM.register(getResources().getString(R.string.sender_id));
					getHTTP().helperFunc("push_token=" + GCMToken);
					// Stored only after the token was sent, so a stored ID means the server was
					// told.
					storeRegistrationId(GameActivity.this, GCMToken);

				} catch (IOException ex) {
				}
				return null;
			}
		};
		task.execute(null, null, null);
	}

	/**
	 * Сохранение с Google Cloud Message токена и версии приложения.
	 * @param context текущий контекст
	 * @param regId текущий регистрационный ID
	 */
	private void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGCMPreferences();
		int appVersion = getAppVersion(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		// The version is saved with every ID, including the empty one from clearRegistrationId.
		editor.putInt(PROPERTY_APP_VERSION, appVersion).apply();
	}

	/**
	 * Проверка доступности Google Play Services.
	 * @return True - если сервисы доступны, иначе false.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		// Any code other than SUCCESS, even one the user could resolve, counts as unavailable.
		if (resultCode != ConnectionResult.SUCCESS) {
			return false;
		}
		return true;
	}
}
