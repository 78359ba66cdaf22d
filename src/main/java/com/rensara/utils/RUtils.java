/*
 * Turns resource names into ids at run time with getIdentifier. An unknown name gives id 0, and
 * getString then throws Resources.NotFoundException.
 */
package com.rensara.utils;

import android.content.Context;

/**
 * Resources looked up by name in the app's package.
 */
public class RUtils {

	public static int getViewId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	public static String getString(Context context, String name) {
		return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
	}
}
