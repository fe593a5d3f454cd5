// Stand-in for the IDE host platform: a PSI file that is not parsed from text.
package com.intellij.extapi.psi;

import com.intellij.lang.Language;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.impl.source.LightPsiFileImpl;

public abstract class LightPsiFileBase extends LightPsiFileImpl {
  public LightPsiFileBase(FileViewProvider viewProvider, Language language) {
    super(viewProvider, language);
  }
}
