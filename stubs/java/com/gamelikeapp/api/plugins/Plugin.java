/* Stand-in for the publisher's library com.gamelikeapp.api: a plugin that an activity enables. */
package com.gamelikeapp.api.plugins;

public abstract class Plugin {
	public abstract Object getAPI();
}
