// Stand-in for the IDE host platform: a folder in the syntax tree model.
package com.intellij.psi;

public interface PsiDirectory extends PsiFileSystemItem {
}
