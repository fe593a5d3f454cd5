// Stand-in for the IDE host platform: a toolbar button.
package com.intellij.openapi.actionSystem;

public interface ActionButtonComponent {
}
