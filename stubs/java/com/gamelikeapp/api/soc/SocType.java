/* Stand-in for the publisher's library com.gamelikeapp.api: the social networks. */
package com.gamelikeapp.api.soc;

public enum SocType {
	FB, VK, TW
}
