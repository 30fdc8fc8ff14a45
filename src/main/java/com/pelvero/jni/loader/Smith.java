package com.pelvero.jni.loader;

import java.lang.reflect.Field;

/**
 * Reads and replaces a field, private or not, declared on the owner's class or one of its
 * superclasses.
 */
public class Smith<T> {
	private final Object owner;
	private final Field field;

	public Smith(Object owner, String fieldName) throws NoSuchFieldException {
		this.owner = owner;
		Class<?> c = owner.getClass();
		Field found = null;
		// The lookup walks up from the runtime class. The nearest declaration wins, so a subclass
		// field hides one of the same name higher up.
		while (found == null) {
			try {
				found = c.getDeclaredField(fieldName);
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
				if (c == null) {
					// Once Object has been searched, the last lookup's exception is rethrown.
					throw e;
				}
			}
		}
		found.setAccessible(true);
		this.field = found;
	}

	@SuppressWarnings("unchecked")
	public T retrieve() throws IllegalAccessException {
		// The cast is unchecked. A wrong T fails only where the value is used.
		return (T) field.get(owner);
	}

	public void replace(T value) throws IllegalAccessException {
		field.set(owner, value);
	}
}
