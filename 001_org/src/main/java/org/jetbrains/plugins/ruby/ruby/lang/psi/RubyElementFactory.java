package org.jetbrains.plugins.ruby.ruby.lang.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;

public class RubyElementFactory {
  private RubyElementFactory() {
  }

  /**
   * A Ruby file of the text that lies in no folder.
   */
  @Nullable
  public static RFile createPseudoPhysicalRubyFile(@NotNull Project project, @NotNull String text) {
    final PsiFile file = PsiFileFactory.getInstance(project).createFileFromText("dummy." + RubyFileType.RUBY.getDefaultExtension(),
                                                                                RubyFileType.RUBY, text);
    return file instanceof RFile ? (RFile)file : null;
  }

  /**
   * The element of the text: the first statement of a file of it.
   */
  @Nullable
  public static RPsiElement createElementFromText(@NotNull Project project, @NotNull String text) {
    return createExpressionFromText(project, text);
  }

  /**
   * The expression of the text: the first statement of a file of it.
   */
  @Nullable
  public static RPsiElement createExpressionFromText(@NotNull Project project, @NotNull String text) {
    final RFile file = createPseudoPhysicalRubyFile(project, text);
    return file == null || file.getStatements().isEmpty() ? null : file.getStatements().get(0);
  }
}
