/*
 * Extension interface through which a step-definition language plugs in, registered under EP_NAME:
 * it decides which files hold step definitions, lists the definitions in a file, writes new
 * definitions, and creates and names new definition files.
 */
package org.jetbrains.plugins.ruby.cucumber.steps;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.cucumber.psi.GherkinStep;

import java.util.List;

/**
 * A language in which Cucumber step definitions are written: finds them in its files and writes new ones.
 */
public interface Cuke4dukeExtensionPoint {
  ExtensionPointName<Cuke4dukeExtensionPoint> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.ruby.cuke4dukeExtension");

  /**
   * Receives both the candidate element and its parent, each non-null.
   */
  boolean isStepLikeFile(@NotNull PsiElement child, @NotNull PsiElement parent);

  @NotNull
  List<AbstractStepDefinition> getStepDefinitions(@NotNull PsiFile file);

  boolean createStepDefinition(@NotNull GherkinStep step, @NotNull PsiFile file);

  @NotNull
  FileType getStepFileType();

  @NotNull
  PsiFile createStepDefinitionFile(@NotNull PsiDirectory directory, @NotNull String fileName);

  @NotNull
  String getDefaultStepFileName();

  /**
   * Accepts or rejects a file name given for a new step definition file, within the given project.
   */
  boolean validateNewStepDefinitionFileName(@NotNull Project project, @NotNull String name);
}
