/*
 * Classifies Rails association macro calls by their command name.
 */
package org.jetbrains.plugins.ruby.rails.associations;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class AssociationsUtil {
  @NonNls private static final String BELONGS_TO = "belongs_to";
  @NonNls private static final String HAS_ONE = "has_one";

  private AssociationsUtil() {
  }

  /**
   * belongs_to and has_one associate one object; has_many and has_and_belongs_to_many a collection.
   */
  public static boolean isSingularAssociation(@NotNull RCall call) {
    // The command is compared exactly, so any other name, such as has_many, gives false.
    return BELONGS_TO.equals(call.getCommand()) || HAS_ONE.equals(call.getCommand());
  }
}
