/*
 * Stand-in for the game's server, which is not rebuilt: a plain in-process replacement that
 * HTTPHelper and InetConnection talk to. It answers from what it is sent and what it holds: its
 * config values (plain data a tester can change), the time of the last daily bonus, and the list of
 * requests it received. setReachable(false) makes every connection fail.
 */
package com.gamelikeapp.api.curl;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GameServer {
	public static final String URL = "local:game-server";
	private static final long DAY = 24 * 60 * 60 * 1000L;
	private static final GameServer INSTANCE = new GameServer();

	private final Map<String, Object> config = new LinkedHashMap<String, Object>();
	private final List<String> received = new ArrayList<String>();
	private volatile boolean reachable = true;
	private long lastDailyBonus = -DAY;

	private GameServer() {
		config.put("FbMoneyBonus", 50);
		config.put("TwMoneyBonus", 50);
		config.put("RATE_APP", 100);
		config.put("MENU_AD", false);
		config.put("MENU_AD1", false);
	}

	public static GameServer get() {
		return INSTANCE;
	}

	/** The values sent as the game's config. */
	public Map<String, Object> getConfig() {
		return config;
	}

	/** Every request received so far, as "script" or "script?params". */
	public synchronized List<String> getReceived() {
		return new ArrayList<String>(received);
	}

	public boolean isReachable() {
		return reachable;
	}

	public void setReachable(boolean reachable) {
		this.reachable = reachable;
	}

	synchronized String answer(String link, String params) throws IOException {
		if (!reachable)
			throw new IOException("the game's server cannot be reached");
		received.add(params == null ? link : link + "?" + params);
		if ("config".equals(link))
			return new JSONObject(config).toString();
		if ("bonus".equals(link)) {
			// TRUE grants today's bonus; otherwise the seconds until the next one.
			long left = lastDailyBonus + DAY - System.currentTimeMillis();
			if (left <= 0) {
				lastDailyBonus = System.currentTimeMillis();
				return "TRUE";
			}
			return String.valueOf((left + 999) / 1000);
		}
		return "OK";
	}
}
