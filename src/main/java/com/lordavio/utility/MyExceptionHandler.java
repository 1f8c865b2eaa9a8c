package com.lordavio.utility;

import android.content.Context;
import android.content.Intent;

/**
 * Process-wide handler for uncaught exceptions: restarts the app at the given activity in a new
 * task and ends the crashed process.
 */
public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {
	Context context;
	Class<?> activityClass;

	public MyExceptionHandler(Context context, Class<?> activityClass) {
		this.context = context;
		this.activityClass = activityClass;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable exception) {
		MyLog.i("UncaughtException", exception.toString());
		Intent intent = new Intent(context, activityClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
