/*
 * Writes a named field, even a private one, by reflection, walking from the object's class up its
 * superclasses until one of them declares the name.
 */
package com.selrafen;

import java.lang.reflect.Field;

final class ViewUtil {

	// Sets a field of the object, declared in its class or in one of its superclasses.
	static void setPrivateField(Object target, String name, Object value) {
		// If no class in the chain declares the name, the loop ends and nothing is written.
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				field.set(target, value);
				return;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (Exception e) {
				// Any other failure, such as a value of the wrong type, is printed and ends the
				// search.
				e.printStackTrace();
				return;
			}
		}
	}
}
