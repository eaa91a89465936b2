/*
 * Gathers text that arrives in chunks. The first chunk is kept as a String and later chunks are
 * copied into a growing char array, so toString has to join only when more than one chunk arrived.
 * clear resets it for reuse.
 */
package soja.xml.jdom.input;

class TextBuffer {
	private String prefixString;

	private char[] array = new char[4096];

	private int arraySize = 0;

	void append(final char[] src, final int offset, final int length) {

		/*
		 * If we don't have a String yet, create a new one with the content
		 */
		if (prefixString == null) {
			prefixString = new String(src, offset, length);
		} else {
			ensureCapacity(arraySize + length);
			System.arraycopy(src, offset, array, arraySize, length);
			arraySize += length;
		}
	}

	int size() {
		// The length is 0 until the first append, and after that it is the first chunk's length
		// plus the chars buffered since.
		return prefixString == null ? 0 : prefixString.length() + arraySize;
	}

	void clear() {
		arraySize = 0;
		prefixString = null;
	}

	public String toString() {
		return prefixString == null ? "" : arraySize == 0 ? prefixString
				: new StringBuffer(prefixString.length() + arraySize).append(
						prefixString).append(array, 0, arraySize).toString();

	}

	private void ensureCapacity(final int csize) {
		final int capacity = array.length;
		if (csize > capacity) {
			final char[] old = array;
			int nsize = capacity;
			while (csize > nsize) {
				// Grows in steps of half the length at call time. Example: length 4096 and need
				// 7000 gives 4096, then 6144, then 8192.
				nsize += (capacity / 2);
			}
			array = new char[nsize];
			// Only the used part is copied over.
			System.arraycopy(old, 0, array, 0, arraySize);
		}
	}

}
