// Stand-in for the IDE host platform: the host's data keys.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.Component;

public class PlatformDataKeys {
  public static final DataKey<Project> PROJECT = DataKey.create("project");
  public static final DataKey<VirtualFile> VIRTUAL_FILE = DataKey.create("virtualFile");
  public static final DataKey<Editor> EDITOR = DataKey.create("editor");
  public static final DataKey<Component> CONTEXT_COMPONENT = DataKey.create("contextComponent");
}
