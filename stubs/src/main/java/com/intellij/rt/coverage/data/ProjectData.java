// Stand-in for the IDE host platform: the coverage data of a run, one ClassData a class or file, by name.
package com.intellij.rt.coverage.data;

import java.util.Map;
import java.util.TreeMap;

public class ProjectData {
  private final Map<String, ClassData> myClasses = new TreeMap<String, ClassData>();

  public ClassData getOrCreateClassData(String name) {
    ClassData data = myClasses.get(name);
    if (data == null) {
      data = new ClassData(name);
      myClasses.put(name, data);
    }
    return data;
  }

  public Map<String, ClassData> getClasses() {
    return myClasses;
  }
}
