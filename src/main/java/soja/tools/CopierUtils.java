/*
 * Makes a deep copy by serializing an object into memory and reading it back. Any failure, such as
 * a member that cannot be serialized, is logged as a warning and returns null.
 */
package soja.tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import soja.base.SojaLevel;
import soja.log.InnerLoggerManager;

/**
 * 对象复制
 */
public final class CopierUtils {

	private CopierUtils() {
	}

	/**
	 * 通过序列化深度复制对象, 不能复制时为 null
	 */
	public static Object copy(Object object) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(object);
			// Closing flushes buffered object data, so the byte array taken next is complete.
			oos.close();
			return new ObjectInputStream(new ByteArrayInputStream(baos.toByteArray())).readObject();
		} catch (Exception e) {
			new InnerLoggerManager().log(SojaLevel.WARNING, "[Soja] 无法复制对象: " + object, e);
			return null;
		}
	}
}
