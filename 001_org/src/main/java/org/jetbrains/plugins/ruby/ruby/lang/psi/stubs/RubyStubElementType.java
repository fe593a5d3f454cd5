package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs;

/**
 * The type of a node that the plug-in would keep in stubs (an index of declarations). This tree has
 * no stubs, so no node type is one.
 */
public interface RubyStubElementType {
}
