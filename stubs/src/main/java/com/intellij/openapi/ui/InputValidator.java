// Stand-in for the IDE host platform: a check of the text typed in an input dialog (none is made here).
package com.intellij.openapi.ui;

public interface InputValidator {
}
