/*
 * Turns a Serializable into a Base64 string through Java object serialization, and turns such a
 * string back into an object.
 */
package com.ralnevan.android.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializationUtils<E> {

	/**
	 * Returns null for a null object or when writing fails.
	 */
	public static String toString(Serializable obj) {
		String out = null;

		if (obj != null) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ObjectOutputStream oos = null;

				oos = new ObjectOutputStream(baos);
				oos.writeObject(obj);

				out = Base64.encodeToString(baos.toByteArray(), 0);
			} catch (IOException e) {
				e.printStackTrace();
				out = null;
			}
		}

		return out;
	}

	/**
	 * Returns null for null input, when reading fails or when the stored object's class cannot be
	 * found.
	 */
	public static Serializable toObject(String str) {
		Serializable out = null;

		if (str != null) {
			try {
				ByteArrayInputStream bios = new ByteArrayInputStream(Base64
						.decode(str, 0));
				ObjectInputStream ois = new ObjectInputStream(bios);

				out = (Serializable) ois.readObject();
			} catch (IOException e) {
				e.printStackTrace();
				out = null;
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				out = null;
			}
		}

		return out;
	}

}
