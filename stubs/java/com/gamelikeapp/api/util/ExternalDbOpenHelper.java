/*
 * Stand-in for the publisher's library com.gamelikeapp.api: opens a database that ships in the
 * app's assets, copying it to the app's database folder on the first open.
 */
package com.gamelikeapp.api.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ExternalDbOpenHelper {
	private final Context context;
	private final String name;
	private final int version;

	public ExternalDbOpenHelper(Context context, String name, int version) {
		this.context = context;
		this.name = name;
		this.version = version;
	}

	public SQLiteDatabase openDataBase() {
		File file = context.getDatabasePath(name);
		boolean copied = false;
		if (!file.exists()) {
			copy(file);
			copied = true;
		}
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		if (copied)
			db.setVersion(version);
		return db;
	}

	private void copy(File file) {
		file.getParentFile().mkdirs();
		try (InputStream in = context.getAssets().open(name); OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; )
				out.write(buffer, 0, n);
		} catch (IOException e) {
			file.delete();
			throw new SQLiteException("cannot copy " + name + " from the assets: " + e);
		}
	}
}
