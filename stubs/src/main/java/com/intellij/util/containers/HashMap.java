// Stand-in for the IDE host platform: a hash map.
package com.intellij.util.containers;

public class HashMap<K, V> extends java.util.HashMap<K, V> {
}
