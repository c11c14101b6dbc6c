// Stand-in for xUtils 2 view injection: sets @ViewInject fields to views found in the given view.
package com.lidroid.xutils;

import java.lang.reflect.Field;

import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

public class ViewUtils {

	/**
	 * Sets each @ViewInject field of the target's class and its app superclasses to
	 * view.findViewById(value). Ids not found in the view leave their fields as they are.
	 */
	public static void inject(Object target, View view) {
		for (Class<?> c = target.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View found = view.findViewById(inject.value());
				if (found == null) {
					continue;
				}
				field.setAccessible(true);
				try {
					field.set(target, found);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	private static boolean isFramework(Class<?> c) {
		String name = c.getName();
		return name.startsWith("android.") || name.startsWith("java.");
	}
}
