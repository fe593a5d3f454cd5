// Stand-in for the IDE host platform: a state file: $APP_CONFIG$, $PROJECT_FILE$, $WORKSPACE_FILE$, $MODULE_FILE$, ...
package com.intellij.openapi.components;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Storage {
  String id();

  String file();

  StorageScheme scheme() default StorageScheme.DEFAULT;
}
