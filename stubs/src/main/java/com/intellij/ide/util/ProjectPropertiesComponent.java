// Stand-in for the IDE host platform: a project's named values, kept in its workspace file (a project service).
package com.intellij.ide.util;

import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;

@State(name = "PropertiesComponent", storages = {@Storage(id = "other", file = "$WORKSPACE_FILE$")})
public class ProjectPropertiesComponent extends PropertiesComponent {
}
