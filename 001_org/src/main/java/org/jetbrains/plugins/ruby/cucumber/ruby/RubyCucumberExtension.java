/*
 * Adds Ruby support to the Cucumber step machinery: it finds step definitions in Ruby files,
 * writes new ones from Gherkin steps and creates step files. getStepDefinitions walks a file's PSI
 * and keeps each block call whose command is a step keyword and which has exactly one argument.
 * Each kept call is wrapped with display text and an ORO Perl5 pattern from buildPattern.
 * createStepDefinition appends a generated do-block snippet to a Ruby file and opens a live
 * template over it. The file-naming methods share the Ruby default extension held in a static
 * field.
 */
package org.jetbrains.plugins.ruby.cucumber.ruby;

import com.intellij.codeInsight.CodeInsightUtilBase;
import com.intellij.codeInsight.template.TemplateBuilder;
import com.intellij.codeInsight.template.TemplateBuilderFactory;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Perl5Compiler;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.cucumber.CucumberUtil;
import org.jetbrains.plugins.ruby.cucumber.inspections.StepDefinitionsSnippetsFactory;
import org.jetbrains.plugins.ruby.cucumber.psi.CucumberLanguageService;
import org.jetbrains.plugins.ruby.cucumber.psi.GherkinStep;
import org.jetbrains.plugins.ruby.cucumber.ruby.steps.RubyStepDefinition;
import org.jetbrains.plugins.ruby.cucumber.steps.AbstractStepDefinition;
import org.jetbrains.plugins.ruby.cucumber.steps.Cuke4dukeExtensionPoint;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RExpressionSubstitution;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RRegexpLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockVariables;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RDoBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyRecursiveElementVisitor;

public class RubyCucumberExtension implements Cuke4dukeExtensionPoint {
  /**
   * Matches a backslash, a dollar sign and word characters, which is how a "$name" placeholder
   * looks after StringUtil.escapeToRegexp; each match is replaced by a "(.*)" capture group.
   */
  private static final Pattern substitutionPattern = Pattern.compile("\\\\\\$\\w+");
  private static final String rubyFileExtension = "." + RubyFileType.RUBY.getDefaultExtension();

  /**
   * Only a Ruby file whose parent is a directory counts as step-like.
   */
  public boolean isStepLikeFile(@NotNull final PsiElement child, @NotNull final PsiElement parent) {
    return parent instanceof PsiDirectory && child instanceof RFile;
  }

  /**
   * Returns null when the argument is neither a regexp nor a string literal, or when the built
   * pattern does not compile.
   */
  @Nullable
  private static org.apache.oro.text.regex.Pattern buildPattern(@NotNull final RPsiElement element) {
    final String patternString;
    if (element instanceof RRegexpLiteral) {
      final StringBuilder builder = new StringBuilder();
      for (final PsiElement piece : ((RRegexpLiteral)element).getPsiContent()) {
        // Each interpolated expression becomes a "(.*)" group, since its runtime value cannot be
        // known here.
        if (piece instanceof RExpressionSubstitution) {
          builder.append("(.*)");
        } else {
          builder.append(piece.getText());
        }
      }
      patternString = builder.toString();
    } else if (element instanceof RStringLiteral) {
      patternString = '^' + substitutionPattern.matcher(StringUtil.escapeToRegexp(((RStringLiteral)element).getContent())).replaceAll("(.*)") + '$';
    } else {
      return null;
    }
    try {
      return new Perl5Compiler().compile(patternString);
    } catch (MalformedPatternException ignore) {
      return null;
    }

  }

  @NotNull
  public List<AbstractStepDefinition> getStepDefinitions(@NotNull final PsiFile file) {
    final Project project = file.getProject();
    final List<AbstractStepDefinition> newDefs = new ArrayList<AbstractStepDefinition>();
    file.acceptChildren(new RubyRecursiveElementVisitor() {
      public void visitRBlockCall(RBlockCall blockCall) {
        // The super call runs first, so nested block calls are visited and their definitions are
        // added before the enclosing one.
        super.visitRBlockCall(blockCall);
        final String possibleCommand = blockCall.getPossibleCommand();
        if (possibleCommand != null &&
            CucumberLanguageService.getInstance(project).getKeywordProvider().isStepKeyword(possibleCommand)) {
          final RPossibleCall call = blockCall.getCall();
          if (call instanceof RCall) {
            final List<RPsiElement> args = ((RCall)call).getArguments();
            // Step calls with no argument or with several arguments are skipped.
            if (args.size() == 1) {
              final RPsiElement element = args.get(0);
              final String text;
              // Regexp literals are tested first so their content is unescaped rather than taken
              // raw; any other expression falls back to its source text.
              if (element instanceof RRegexpLiteral) {
                text = CucumberUtil.unescapeRegexp(project, ((RRegexpLiteral)element).getContent());
              } else if (element instanceof RLiteral) {
                text = ((RLiteral)element).getContent();
              } else {
                text = RubyPsiUtil.getElementText(element);
              }
              // The pattern passed here may be null.
              newDefs.add(new RubyStepDefinition(text, buildPattern(element), blockCall, project));
            }
          }
        }
      }
    });
    return newDefs;
  }

  public boolean createStepDefinition(@NotNull final GherkinStep gherkinStep, @NotNull final PsiFile file) {
    if (!(file instanceof RFile)) {
      return false;
    }
    // The snippet text is parsed into a detached element; the cast assumes the snippet is always a
    // do-block call.
    final RDoBlockCall dummyDoBlockCall =
        (RDoBlockCall)RubyElementFactory.createElementFromText(file.getProject(), StepDefinitionsSnippetsFactory.getInstance().makeSnippet(gherkinStep));

    assert dummyDoBlockCall != null;
    // After the element is added to the file, postponed formatting is applied, and the call
    // returns an element that is still valid to use.
    final RDoBlockCall doBlockCall =
        CodeInsightUtilBase.forcePsiPostprocessAndRestoreElement((RDoBlockCall)file.add(dummyDoBlockCall));

    final RCall argumentHolder = (RCall)doBlockCall.getCall();
    // Assumes the snippet's first argument is a regexp literal.
    final RRegexpLiteral literal = (RRegexpLiteral)argumentHolder.getArguments().get(0);
    final int textLength = literal.getTextLength();

    final List<RPsiElement> expressions =
        doBlockCall.getBlock().getCompoundStatement().getStatements();

    final TemplateBuilder builder = TemplateBuilderFactory.getInstance().createTemplateBuilder(doBlockCall);
    // The editable segment leaves out the first two and last two characters of the literal; for a
    // literal ten characters long it spans offsets 2 to 8.
    builder.replaceElement(literal, new TextRange(2, textLength - 2), literal.getText().substring(2, textLength - 2));

    RBlockVariables variables = doBlockCall.getBlock().getBlockVariables();
    if (variables != null) {
      // Each block variable becomes an editable segment, with its generated name as the default.
      for (final RIdentifier identifier : variables.getVariables()) {
        builder.replaceElement(identifier, identifier.getText());
      }
    }

    // Assumes the block has at least one statement; the first one is offered with "pending" as its
    // default.
    builder.replaceElement(expressions.get(0), "pending");

    // Starts the template in the editor, so the user can step through the segments in order.
    builder.run();
    return true;
  }

  @NotNull
  public FileType getStepFileType() {
    return RubyFileType.RUBY;
  }

  @NotNull
  public PsiFile createStepDefinitionFile(@NotNull final PsiDirectory directory, @NotNull final String fileName) {
    // The Ruby extension is appended unless fileName has it.
    return directory.createFile(validateNewStepDefinitionFileName(directory.getProject(), fileName) ? fileName : fileName + rubyFileExtension);
  }

  @NotNull
  public String getDefaultStepFileName() {
    return "my_steps.rb";
  }

  public boolean validateNewStepDefinitionFileName(@NotNull final Project project, @NotNull final String name) {
    // The check ignores case, so "Steps.RB" is accepted and gets no second extension.
    return name.toLowerCase().endsWith(rubyFileExtension);
  }
}
