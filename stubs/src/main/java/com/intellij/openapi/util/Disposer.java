// Stand-in for the IDE host platform: a tree of disposables: disposing a parent disposes its children first.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class Disposer {
  private static final Map<Disposable, List<Disposable>> ourChildren = new IdentityHashMap<Disposable, List<Disposable>>();

  private Disposer() {
  }

  public static synchronized void register(Disposable parent, Disposable child) {
    if (!ourChildren.containsKey(parent)) {
      ourChildren.put(parent, new ArrayList<Disposable>());
    }
    ourChildren.get(parent).add(child);
  }

  public static void dispose(Disposable disposable) {
    final List<Disposable> children;
    synchronized (Disposer.class) {
      children = ourChildren.remove(disposable);
    }
    if (children != null) {
      for (int i = children.size() - 1; i >= 0; i--) {
        dispose(children.get(i));
      }
    }
    disposable.dispose();
  }
}
