/* Stand-in for the publisher's library com.gamelikeapp.api: the keys of each social network. */
package com.gamelikeapp.api.config;

import com.gamelikeapp.api.soc.SocType;

import java.util.EnumMap;
import java.util.Map;

public class SocConfig extends BaseConfig {
	private final Map<SocType, BaseConfig> bases = new EnumMap<SocType, BaseConfig>(SocType.class);

	public void putAppID(SocType type, String id) {
		getBase(type).putString("APP_ID", id);
	}

	public void putAppSecret(SocType type, String secret) {
		getBase(type).putString("APP_SECRET", secret);
	}

	public BaseConfig getBase(SocType type) {
		BaseConfig base = bases.get(type);
		if (base == null) {
			base = new BaseConfig();
			bases.put(type, base);
		}
		return base;
	}
}
