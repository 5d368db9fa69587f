/*
 * Mutable integer width and height pair. Equality and hash use both fields, while ordering
 * compares only width * height, so 2x3 and 3x2 compare as 0 yet are not equal.
 */
package com.welnolix.background.remover.utils.graphics;

import java.util.Arrays;

public class IntSize implements Comparable {
	public int width;
	public int height;

	public IntSize() {
	}

	public IntSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(new Object[]{width, height});
	}

	@Override
	public int compareTo(Object o) {
		// Anything that is not an IntSize fails this cast with ClassCastException.
		IntSize other = (IntSize) o;
		return Integer.compare(width * height, other.width * other.height);
	}

	@Override
	public String toString() {
		return "Size{" +
				"width=" + width +
				", height=" + height +
				'}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		IntSize size = (IntSize) o;
		return width == size.width &&
				height == size.height;
	}
}
