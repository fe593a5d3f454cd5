// Stand-in for the IDE host platform: a function that gives no null.
package com.intellij.util;

public interface NotNullFunction<Param, Result> extends Function<Param, Result> {
}
