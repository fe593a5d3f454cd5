// Stand-in for the IDE host platform: names a component's state and the file it is kept in.
package com.intellij.openapi.components;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface State {
  String name();

  Storage[] storages();

  RoamingType roamingType() default RoamingType.PER_USER;
}
