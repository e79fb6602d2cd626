package com.drararia.push.config;

import android.content.Context;

import java.io.File;

public class ConfigByDrararia {

	/** The file in the app's cache that push icons are downloaded to. */
	public static File getIconCacheFile(Context context) {
		// The name is fixed, so every caller gets the same file.
		return new File(context.getCacheDir(), "push_icon");
	}
}
