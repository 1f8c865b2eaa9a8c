package com.lordavio.utility;

import android.os.Build;

public class VersionUtils {

	// True on API level 24 (Android 7.0) and later.
	public static boolean isAfter24() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
	}
}
