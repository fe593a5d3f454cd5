// Stand-in for the IDE host platform: builds a syntax tree from text with the parser definition that the file type's
// language registers on com.intellij.lang.parserDefinition (a project service).
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtensionPoint;
import com.intellij.lang.ParserDefinition;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.source.PsiPlainTextFileImpl;
import host.ApplicationImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiFileFactory {
  public static final ExtensionPointName<LanguageExtensionPoint> PARSER_DEFINITIONS =
    ExtensionPointName.create("com.intellij.lang.parserDefinition");

  private final Project myProject;

  public PsiFileFactory(Project project) {
    myProject = project;
  }

  public static PsiFileFactory getInstance(@NotNull Project project) {
    return ServiceManager.getService(project, PsiFileFactory.class);
  }

  @Nullable
  public PsiFile createFileFromText(@NotNull String name, @NotNull FileType fileType, @NotNull CharSequence text) {
    return createFile(name, fileType, text, null);
  }

  /**
   * A file of a type that no language parses gets a plain-text tree.
   */
  @NotNull
  PsiFile createFile(@NotNull String name, @Nullable FileType fileType, @NotNull CharSequence text, @Nullable VirtualFile file) {
    return createFile(name, fileType instanceof LanguageFileType ? ((LanguageFileType)fileType).getLanguage().getID() : null, text, file);
  }

  @Nullable
  public PsiFile createFileFromText(@NotNull String name, @NotNull Language language, @NotNull CharSequence text) {
    return createFile(name, language.getID(), text, null);
  }

  private PsiFile createFile(@NotNull String name, @Nullable String language, @NotNull CharSequence text, @Nullable VirtualFile file) {
    final FileViewProvider viewProvider = new FileViewProvider(PsiManager.getInstance(myProject), name, text, file);
    for (LanguageExtensionPoint point : PARSER_DEFINITIONS.getExtensions()) {
      if (point.language.equals(language)) {
        // A new parser definition is instantiated on every call, where the IDE reuses one per
        // language.
        final ParserDefinition definition =
          (ParserDefinition)ApplicationImpl.getInstance().instantiate(ApplicationImpl.loadClass(point.implementationClass));
        return definition.createFile(viewProvider);
      }
    }
    return new PsiPlainTextFileImpl(viewProvider);
  }
}
