// Stand-in for the IDE host platform: the maker's annotation, kept in class files only.
package org.jetbrains.annotations;

import java.lang.annotation.*;

@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Nullable {
  String value() default "";
}
