// Stand-in for the IDE host platform: the documents of PSI files: documents are saved as they change here.
package com.intellij.psi;

import com.intellij.openapi.project.Project;

public class PsiDocumentManager {
  private static final PsiDocumentManager ourInstance = new PsiDocumentManager();

  public static PsiDocumentManager getInstance(Project project) {
    return ourInstance;
  }

  public void commitAllDocuments() {
  }


  public boolean hasUncommitedDocuments() {
    return false;
  }
}
