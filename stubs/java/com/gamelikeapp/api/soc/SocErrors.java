/* Stand-in for the publisher's library com.gamelikeapp.api: why a share failed. */
package com.gamelikeapp.api.soc;

public enum SocErrors {
	SHARE_FAILED
}
