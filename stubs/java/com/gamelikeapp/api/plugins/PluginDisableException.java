/* Stand-in for the publisher's library com.gamelikeapp.api: a plugin is asked for while disabled. */
package com.gamelikeapp.api.plugins;

public class PluginDisableException extends Exception {
	public PluginDisableException(String message) {
		super(message);
	}
}
