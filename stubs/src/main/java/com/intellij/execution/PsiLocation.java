// Stand-in for the IDE host platform: a location at a PSI element of a module.
package com.intellij.execution;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public class PsiLocation<E extends PsiElement> extends Location<E> {
  private final Project myProject;
  private final Module myModule;
  private final E myElement;

  public PsiLocation(Project project, Module module, E element) {
    myProject = project;
    myModule = module;
    myElement = element;
  }

  public E getPsiElement() {
    return myElement;
  }

  public Project getProject() {
    return myProject;
  }

  public Module getModule() {
    return myModule;
  }
}
