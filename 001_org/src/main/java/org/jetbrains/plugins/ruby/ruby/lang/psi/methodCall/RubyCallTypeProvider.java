package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import com.intellij.openapi.extensions.ExtensionPointName;

/**
 * Registers call types of a framework (extension point callTypeProvider).
 */
public interface RubyCallTypeProvider {
  ExtensionPointName<RubyCallTypeProvider> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.ruby.callTypeProvider");

  void registerCallTypes(RubyCallTypeRegistry callTypeRegistry);
}
