/* Stand-in for the publisher's library com.gamelikeapp.api: array helpers that the game calls. */
package com.gamelikeapp.api.util;

import java.util.Arrays;
import java.util.Random;

public final class ArrayHelper {
	private static final Random RANDOM = new Random();

	private ArrayHelper() {
	}

	public static String[] addToArray(String[] array, String item) {
		String[] result = Arrays.copyOf(array, array.length + 1);
		result[array.length] = item;
		return result;
	}

	public static int[] addToArray(int[] array, int item) {
		int[] result = Arrays.copyOf(array, array.length + 1);
		result[array.length] = item;
		return result;
	}

	public static boolean find(String[] array, String item) {
		return findPos(array, item) > 0;
	}

	/** The one-based position of the first equal item, or 0 when there is none. */
	public static int findPos(String[] array, String item) {
		for (int i = 0; i < array.length; i++) {
			if (array[i].equals(item))
				return i + 1;
		}
		return 0;
	}

	/** A copy without the first equal item. */
	public static String[] delFromArray(String[] array, String item) {
		int pos = findPos(array, item);
		if (pos == 0)
			return array;
		String[] result = new String[array.length - 1];
		System.arraycopy(array, 0, result, 0, pos - 1);
		System.arraycopy(array, pos, result, pos - 1, array.length - pos);
		return result;
	}

	/** A copy without the first equal item. */
	public static int[] delFromArray(int[] array, int item) {
		for (int i = 0; i < array.length; i++) {
			if (array[i] == item) {
				int[] result = new int[array.length - 1];
				System.arraycopy(array, 0, result, 0, i);
				System.arraycopy(array, i + 1, result, i, array.length - i - 1);
				return result;
			}
		}
		return array;
	}

	/** A shuffled copy; the array itself stays as it is. */
	public static String[] shuffleArray(String[] array) {
		String[] result = array.clone();
		for (int i = result.length - 1; i > 0; i--) {
			int j = RANDOM.nextInt(i + 1);
			String swap = result[i];
			result[i] = result[j];
			result[j] = swap;
		}
		return result;
	}

	/** A shuffled copy; the array itself stays as it is. */
	public static int[] shuffleArray(int[] array) {
		int[] result = array.clone();
		for (int i = result.length - 1; i > 0; i--) {
			int j = RANDOM.nextInt(i + 1);
			int swap = result[i];
			result[i] = result[j];
			result[j] = swap;
		}
		return result;
	}
}
