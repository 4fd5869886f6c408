/*
 * Resolves the host app's resources by name at runtime, so plugin code can find layouts, views,
 * drawables and strings without compiled R references. getIdByName dispatches on a type string to
 * a getIdentifier lookup in the context's own package. getAttrByName reaches int-array fields
 * through reflection on the R class.
 */
package com.NormeLio.plugin.common;

import android.content.Context;
import android.content.res.Resources;

public class CyPluginResource
	{
		/**
		 * 按资源类型和名称获得资源 ID
		 */
		public static int getIdByName(Context context, String className, String name)
			{
				// Unknown type strings fall through and return 0. That is the same value
				// getIdentifier gives for a name it cannot find, so callers cannot tell the two
				// cases apart.
				int id = 0;
				if (className.equals("layout")) 
					{
						id = getLayoutId(context, name);
					} else if (className.equals("values")) 
					{
						id = getValuesId(context, name);
					} else if (className.equals("style")) 
					{
						id = getStyleId(context, name);
					} else if (className.equals("id")) 
					{
						id = getViewId(context, name);
					} else if (className.equals("drawable")) 
					{
						id = getDrawableId(context, name);
					} else if (className.equals("string")) 
					{
						id = getStringId(context, name);
					}
				return id;
			}

		/**
		 * 获得 layout 资源 ID
		 */
		public static int getLayoutId(Context context, String fileName)
			{

				Resources resources = context.getResources();
				return resources.getIdentifier(fileName, "layout",
						context.getPackageName());
			}

		public static int getValuesId(Context context, String resource)
			{
				Resources resources = context.getResources();
				return resources.getIdentifier(resource, "values",
						context.getPackageName());
			}

		public static int getStyleId(Context context, String resource)
			{
				Resources resources = context.getResources();
				return resources.getIdentifier(resource, "style",
						context.getPackageName());
			}

		public static int getViewId(Context context, String resource)
			{
				Resources resources = context.getResources();
				return resources.getIdentifier(resource, "id",
						context.getPackageName());
			}

		public static int getStringId(Context context, String resource)
			{

				Resources resources = context.getResources();
				return resources.getIdentifier(resource, "string",
						context.getPackageName());
			}

		public static int getDrawableId(Context context, String resource)
			{
				Resources resources = context.getResources();
				return resources.getIdentifier(resource, "drawable",
						context.getPackageName());
			}

		/**
		 * 获得属性值 控制件
		 */
		public static int[] getAttrByName(Context context, String className, String name)
			{
				int[] return_value = null;
				String packageName = context.getPackageName();
				Class[] classes;
				try
					{
						// Loads the class named after the context's package plus .R and lists its
						// nested classes, such as R$layout or R$styleable.
						classes = Class.forName(packageName + ".R").getClasses();
						Class desiredClass = null;
						for (int i = 0; i < classes.length; i++) 
							{
								// Nested class names look like package.R$styleable, so the part
								// after the dollar sign is compared with className.
								if (classes[i].getName().split("\\$")[1].equals(className)) 
									{
										desiredClass = classes[i];
										break;
									}
							}
						// The field is read statically and cast to int[], so this suits array
						// fields such as styleable entries.
						if (desiredClass != null)
							return_value = (int[]) desiredClass.getField(name).get(desiredClass);
					} catch (ClassNotFoundException e)
					{
						e.printStackTrace();
					} catch (IllegalArgumentException e)
					{
						e.printStackTrace();
					} catch (SecurityException e)
					{
						e.printStackTrace();
					} catch (IllegalAccessException e)
					{
						e.printStackTrace();
					} catch (NoSuchFieldException e)
					{
						e.printStackTrace();
					}

				// Null when the R class, the nested class or the field is missing or inaccessible.
				return return_value;
			}
	}
