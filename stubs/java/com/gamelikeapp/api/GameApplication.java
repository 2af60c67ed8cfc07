/*
 * Stand-in for the publisher's library com.gamelikeapp.api: the Application class that the game's
 * own Application extends. The library's services need no process-wide setup here.
 */
package com.gamelikeapp.api;

import android.app.Application;

public class GameApplication extends Application {
}
