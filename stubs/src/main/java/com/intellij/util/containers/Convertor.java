// Stand-in for the IDE host platform: turns a value into another.
package com.intellij.util.containers;

public interface Convertor<Src, Dst> {
  Dst convert(Src o);
}
