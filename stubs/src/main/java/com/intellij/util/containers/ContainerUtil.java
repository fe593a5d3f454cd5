// Stand-in for the IDE host platform: collection helpers.
package com.intellij.util.containers;

import com.intellij.util.Function;

import java.lang.reflect.Array;
import java.util.*;

import org.jetbrains.annotations.Nullable;

public class ContainerUtil {
  private ContainerUtil() {
  }

  public static <T> void addAll(Collection<? super T> collection, T... elements) {
    Collections.addAll(collection, elements);
  }

  public static <T, V> List<V> map(Collection<? extends T> collection, Function<T, V> mapping) {
    final List<V> result = new ArrayList<V>(collection.size());
    for (T t : collection) {
      result.add(mapping.fun(t));
    }
    return result;
  }

  public static <T, V> List<V> map(T[] array, Function<T, V> mapping) {
    return map(Arrays.asList(array), mapping);
  }

  public static <T, V> Set<V> map2Set(Collection<? extends T> collection, Function<T, V> mapping) {
    return new HashSet<V>(map(collection, mapping));
  }

  public static <T, V> V[] map2Array(Collection<? extends T> collection, V[] to, Function<T, V> mapping) {
    return map(collection, mapping).toArray(to);
  }

  @SuppressWarnings("unchecked")
  public static <T, V> V[] map2Array(Collection<? extends T> collection, Class<V> aClass, Function<T, V> mapping) {
    return map2Array(collection, (V[])Array.newInstance(aClass, collection.size()), mapping);
  }

  public static <T> void removeDuplicates(Collection<T> collection) {
    final Set<T> seen = new HashSet<T>();
    for (Iterator<T> it = collection.iterator(); it.hasNext(); ) {
      if (!seen.add(it.next())) {
        it.remove();
      }
    }
  }


  public static <T> Object[] map2Array(Collection<? extends T> collection, Function<T, Object> mapping) {
    return map2Array(collection, new Object[collection.size()], mapping);
  }

  public static <T> List<T> findAll(Object[] array, Class<T> instanceOf) {
    List<T> result = new ArrayList<T>();
    for (Object o : array) {
      if (instanceOf.isInstance(o)) result.add(instanceOf.cast(o));
    }
    return result;
  }

  public static <T> void addIfNotNull(@Nullable T element, Collection<T> result) {
    if (element != null) result.add(element);
  }

  public static <T> void addIfNotNull(Collection<T> result, @Nullable T element) {
    if (element != null) result.add(element);
  }

  @Nullable
  public static <T, U extends T> U findInstance(Iterable<T> iterable, Class<U> aClass) {
    for (T t : iterable) {
      if (aClass.isInstance(t)) return aClass.cast(t);
    }
    return null;
  }

  public static <T, V> List<V> mapNotNull(T[] array, Function<T, V> mapping) {
    List<V> result = new ArrayList<V>();
    for (T t : array) {
      V v = mapping.fun(t);
      if (v != null) result.add(v);
    }
    return result;
  }

  public static <T> T getFirstItem(@Nullable Collection<T> items, @Nullable T defaultItem) {
    return items == null || items.isEmpty() ? defaultItem : items.iterator().next();
  }
}
