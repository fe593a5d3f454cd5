// Stand-in for the IDE host platform: array helpers.
package com.intellij.util;

import java.lang.reflect.Array;
import java.util.Collection;

public class ArrayUtil {
  public static final String[] EMPTY_STRING_ARRAY = new String[0];

  private ArrayUtil() {
  }

  public static String[] toStringArray(Collection<String> collection) {
    return collection.toArray(new String[collection.size()]);
  }


  public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];
  public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

  public static Object[] toObjectArray(Collection<?> collection) {
    return collection.toArray(new Object[collection.size()]);
  }

  public static int indexOf(int[] array, int value) {
    for (int i = 0; i < array.length; i++) {
      if (array[i] == value) return i;
    }
    return -1;
  }

  public static <T> int indexOf(T[] array, T value) {
    for (int i = 0; i < array.length; i++) {
      if (array[i] == null ? value == null : array[i].equals(value)) return i;
    }
    return -1;
  }

  public static <T> int find(T[] array, T value) {
    return indexOf(array, value);
  }

  /**
   * A copy of the array without the element at the index.
   */
  public static int[] remove(int[] array, int index) {
    int[] result = new int[array.length - 1];
    System.arraycopy(array, 0, result, 0, index);
    System.arraycopy(array, index + 1, result, index, array.length - index - 1);
    return result;
  }

  /**
   * A reversed copy; the array given is left as it is.
   */
  public static int[] reverseArray(int[] array) {
    int[] result = new int[array.length];
    for (int i = 0; i < array.length; i++) {
      result[i] = array[array.length - 1 - i];
    }
    return result;
  }

  @SuppressWarnings("unchecked")
  public static <T> T[] mergeArrays(T[] a1, T[] a2, Class<T> aClass) {
    // Always builds a new array, even when one of the two arrays is empty; the platform's
    // ArrayUtil returns the other array itself in that case.
    T[] result = (T[])Array.newInstance(aClass, a1.length + a2.length);
    System.arraycopy(a1, 0, result, 0, a1.length);
    System.arraycopy(a2, 0, result, a1.length, a2.length);
    return result;
  }
}
