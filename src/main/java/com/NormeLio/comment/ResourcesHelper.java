/*
 * Resolves resource ids by name and type at runtime through Resources.getIdentifier, searching the
 * app's own package each time. Each lookup returns 0 when no resource of that name and type
 * exists.
 */
package com.NormeLio.comment;

import android.content.Context;
import android.content.res.Resources;

public class ResourcesHelper {

	public static int getLayoutId(Context context, String name) {
		Resources resources = context.getResources();
		return resources.getIdentifier(name, "layout", context.getPackageName());
	}

	public static int getValuesId(Context context, String name) {
		Resources resources = context.getResources();
		return resources.getIdentifier(name, "values", context.getPackageName());
	}

	public static int getStyleId(Context context, String name) {
		Resources resources = context.getResources();
		return resources.getIdentifier(name, "style", context.getPackageName());
	}

	/**
	 * CapacityView passes these view ids to findViewById.
	 */
	public static int getViewId(Context context, String name) {
		Resources resources = context.getResources();
		return resources.getIdentifier(name, "id", context.getPackageName());
	}

	public static int getDrawableId(Context context, String name) {
		Resources resources = context.getResources();
		return resources.getIdentifier(name, "drawable", context.getPackageName());
	}

}
