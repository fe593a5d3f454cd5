package org.jetbrains.plugins.ruby.gem.attacher;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;

/**
 * Attaches the gems a module needs when it is ready (extensions of a module without a Gemfile).
 */
public interface GemAttacher {
  ExtensionPointName<GemAttacher> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.ruby.gemAttacher");

  void attach(Module module);
}
