/* Stand-in for the publisher's library com.gamelikeapp.api: the plugins an activity can enable. */
package com.gamelikeapp.api;

public enum Plugins {
	SOCAPI, BILLINGAPI
}
