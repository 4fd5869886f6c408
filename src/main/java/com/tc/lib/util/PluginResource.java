/*
 * Looks up resource ids by name at run time through Resources.getIdentifier in the context's own
 * package, instead of through compiled R constants. getIdByName maps a type string such as
 * "layout" or "string" to one of the typed getters. getAttrByName reads an int[] field from a
 * nested R class by reflection. A name that is not found yields 0 from getIdentifier.
 */
package com.tc.lib.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Matches the type exactly and case-sensitively. A type not in the list returns 0, the same as an
 * unknown name. For example, ("layout", "download_notification_layout") calls getLayoutId.
 */
public class PluginResource {public static int getIdByName(Context context,String variableType,String name){
	int id = 0;
	if(variableType.equals("array")){
		id = getArrayId(context, name);
	}else if(variableType.equals("attr")){
		id = getAttrId(context, name);
	}else if(variableType.equals("color")){
		id = getColorId(context, name);
	}else if(variableType.equals("dimen")){
		id = getDimenId(context, name);
	}else if(variableType.equals("drawable")){
		id = getDrawableId(context, name);
	}else if(variableType.equals("id")){
		id = getViewId(context, name);
	}else if(variableType.equals("layout")){
		id = getLayoutId(context, name);
	}else if(variableType.equals("menu")){
		id = getMenuId(context, name);
	}else if(variableType.equals("string")){
		id = getStringId(context, name);
	}else if(variableType.equals("style")){
		id = getStyleId(context, name);
	}
	return id;
}
	public static int getArrayId(Context context, String resourceName)
	{
		Resources resources = context.getResources();
		// Each typed getter resolves the name against its own resource type, so the same name can
		// give different ids under different types.
		return resources.getIdentifier(resourceName, "array", context.getPackageName());
	}
	public static int getAttrId(Context context, String resourceName)
	{
		Resources resources = context.getResources();
		return resources.getIdentifier(resourceName, "attr", context.getPackageName());
	}
	public static int getColorId(Context context, String resourceName)
	{
		Resources resources = context.getResources();
		return resources.getIdentifier(resourceName, "color", context.getPackageName());
	}
	public static int getDimenId(Context context, String resourceName)
	{
		Resources resources = context.getResources();
		return resources.getIdentifier(resourceName, "dimen", context.getPackageName());
	}
	public static int getDrawableId(Context context, String resourceName)
	{
		Resources resources = context.getResources();
		return resources.getIdentifier(resourceName, "drawable", context.getPackageName());
	}
	public static int getViewId(Context context, String resourceName)
	{
		Resources resources = context.getResources();
		// Looks up the "id" resource type, which holds view ids.
		return resources.getIdentifier(resourceName, "id", context.getPackageName());
	}
	public static int getLayoutId(Context context, String resourceName)
	{
		Resources resources = context.getResources();
		return resources.getIdentifier(resourceName, "layout", context.getPackageName());
	}
	public static int getMenuId(Context context, String resourceName)
	{
		Resources resources = context.getResources();
		return resources.getIdentifier(resourceName, "menu", context.getPackageName());
	}
	public static int getStringId(Context context, String resourceName)
	{
		Resources resources = context.getResources();
		return resources.getIdentifier(resourceName, "string", context.getPackageName());
	}
	public static int getStyleId(Context context, String resourceName)
	{
		Resources resources = context.getResources();
		return resources.getIdentifier(resourceName, "style", context.getPackageName());
	}
	public static int[] getAttrByName(Context context,String className,String name){
		String packageName = context.getPackageName();
		int[] ret = null;
		try {
			// Reflects over the classes nested in the app's R class. Any lookup failure below is
			// printed and leaves the result null.
			Class<?>[] cls = Class.forName(packageName + ".R").getClasses();
			Class<?> desireCls = null;
			for(int i = 0; i < cls.length; i++){
				// Nested class names look like package.R$styleable, so the part after $ is
				// compared with className, and the first match wins.
				if(cls[i].getName().split("\\$")[1].equals(className)){
					desireCls = cls[i];
					break;
				}
			}
			
			if(desireCls != null)
				ret = (int[])desireCls.getField(name).get(desireCls);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return ret;
	}
}
