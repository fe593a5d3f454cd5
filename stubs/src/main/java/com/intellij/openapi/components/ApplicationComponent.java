// Stand-in for the IDE host platform: a component of the application, created at start.
package com.intellij.openapi.components;

public interface ApplicationComponent extends BaseComponent {
}
