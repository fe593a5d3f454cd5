// Stand-in for the IDE host platform: a file renamed or otherwise changed in a property.
package com.intellij.openapi.vfs;

public class VirtualFilePropertyEvent extends VirtualFileEvent {
  public VirtualFilePropertyEvent(Object requestor, VirtualFile file) {
    super(requestor, file, file.getName(), file.getParent());
  }
}
