// Stand-in for the IDE host platform: whether state roams between machines.
package com.intellij.openapi.components;

public enum RoamingType {
  DISABLED, PER_USER, PER_PLATFORM
}
