/*
 * Runs the query at the caret in a console offered by PersistenceConsoleProvider extensions, as an
 * intention and through a static entry point. isAvailable checks whether any provider offers a
 * runner for the element. invoke gathers the runners from every provider and hands them to
 * chooseAndRunRunners. That method sorts them and then runs a lone runner directly, shows its
 * options, or shows a chooser list. handleOptionsStep resolves a list options step to its default
 * option when the choice is final.
 */
package com.intellij.persistence.intentions;

import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.ui.popup.ListPopupStep;
import com.intellij.openapi.ui.popup.ListSeparator;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.openapi.util.Comparing;
import com.intellij.persistence.PersistenceConsoleProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RunQueryInConsoleIntentionAction extends PsiElementBaseIntentionAction {

  @NotNull
  public String getText() {
    return "Run Query in Console";
  }

  @NotNull
  public String getFamilyName() {
    return "Persistence";
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    // Whitespace at the caret never offers the action.
    if (element instanceof PsiWhiteSpace) {
      return false;
    }
    for (PersistenceConsoleProvider provider : PersistenceConsoleProvider.EP_NAME.getExtensions()) {
      if (!provider.getRunners(element, editor).isEmpty()) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    // The element is looked up again from the caret offset. The assert assumes the caret sits on a
    // token.
    final PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
    assert element != null;

    final List<PersistenceConsoleProvider.Runner> runners = new ArrayList<PersistenceConsoleProvider.Runner>();
    for (PersistenceConsoleProvider provider : PersistenceConsoleProvider.EP_NAME.getExtensions()) {
      runners.addAll(provider.getRunners(element, editor));
    }
    chooseAndRunRunners(runners, editor, null);
  }

  /**
   * Needs an editor or a data context to place popups, and the editor wins when both are given.
   * The sort is in place, so the caller's list is reordered.
   */
  public static void chooseAndRunRunners(@NotNull final List<PersistenceConsoleProvider.Runner> runners, @Nullable final Editor editor, @Nullable final DataContext dataContext) {
    assert editor != null || dataContext != null;
    final Comparator<PersistenceConsoleProvider.Runner> comparator = new Comparator<PersistenceConsoleProvider.Runner>() {
      @Override
      public int compare(PersistenceConsoleProvider.Runner o1, PersistenceConsoleProvider.Runner o2) {
        // The Boolean comparison is negated, so already-running consoles sort first and ties go by
        // display name. For example, a running "B" comes before an idle "A".
        final int running = (o1.isAlreadyRunning()? Boolean.TRUE : Boolean.FALSE).compareTo(o2.isAlreadyRunning());
        if (running != 0) {
          return -running;
        }
        return Comparing.compare(o1.getDisplayName(), o2.getDisplayName());
      }
    };
    Collections.sort(runners, comparator);

    if (runners.size() == 1) {
      final PersistenceConsoleProvider.Runner runner = runners.get(0);
      final PopupStep<?> step = runner.getOptionsStep();
      // With finalChoice true, a list options step that has a default option is resolved at once.
      // A popup opens only for the step that this returns.
      final PopupStep<?> realStep = step == null ? null : handleOptionsStep(step, true);
      if (realStep != null) {
        final ListPopup popup = JBPopupFactory.getInstance().createListPopup((ListPopupStep<?>)realStep);
        if (editor != null) {
          popup.showInBestPositionFor(editor);
        }
        else {
          popup.showInBestPositionFor(dataContext);
        }
      }
      else if (step == null) {
        runner.run();
      }
    }
    else if (!runners.isEmpty()) {
      // The popup gets its own copy of the list in the sorted order that the separators rely on.
      final ListPopup popup = JBPopupFactory.getInstance().createListPopup(new BaseListPopupStep<PersistenceConsoleProvider.Runner>("Choose Console", new ArrayList<PersistenceConsoleProvider.Runner>(runners)) {

        @Override
        public boolean isSpeedSearchEnabled() {
          return true;
        }
        
        @NotNull
        public String getTextFor(PersistenceConsoleProvider.Runner runner) {
          return runner.getDisplayName();
        }

        @Override
        public Icon getIconFor(PersistenceConsoleProvider.Runner runner) {
          return runner.getIcon();
        }

        // Running runners come first, so "Running" heads the list when the first one is running.
        // "Open New" marks the first idle runner after a running one.
        @Override
        public ListSeparator getSeparatorAbove(PersistenceConsoleProvider.Runner value) {
          final List<PersistenceConsoleProvider.Runner> values = getValues();
          final int index = values.indexOf(value);
          if (index == 0 && value.isAlreadyRunning()) {
            return new ListSeparator("Running");
          }
          if (index > 0 && !value.isAlreadyRunning() && values.get(index - 1).isAlreadyRunning()) {
            return new ListSeparator("Open New");
          }
          return null;
        }

        @Override
        public boolean hasSubstep(PersistenceConsoleProvider.Runner runner) {
          return runner.getOptionsStep() != null;
        }

        @Override
        public PopupStep onChosen(final PersistenceConsoleProvider.Runner runner, boolean finalChoice) {
          final PopupStep<?> optionStep = runner.getOptionsStep();
          if (optionStep != null) {
            return handleOptionsStep(optionStep, finalChoice);
          }

          // The run is deferred with invokeLater instead of happening inside the chooser callback.
          // FINAL_CHOICE then closes the list.
          ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
              runner.run();
            }
          });
          return PopupStep.FINAL_CHOICE;
        }
      });
      if (editor != null) {
        popup.showInBestPositionFor(editor);
      }
      else {
        popup.showInBestPositionFor(dataContext);
      }
    }
  }

  /**
   * Only a final choice on a ListPopupStep whose default index is not -1 is resolved. It calls
   * onChosen with that option and returns the resulting step, which may be null. Otherwise the
   * step comes back unchanged for display.
   */
  @Nullable
  public static <T> PopupStep<?> handleOptionsStep(PopupStep<T> optionStep, boolean finalChoice) {
    if (finalChoice && optionStep instanceof ListPopupStep) {
      final ListPopupStep<T> step = (ListPopupStep<T>)optionStep;
      final int defIndex = step.getDefaultOptionIndex();
      if (defIndex != -1) {
        final T defOption = step.getValues().get(defIndex);
        return step.onChosen(defOption, finalChoice);
      }
    }
    return optionStep;
  }

  /**
   * Runs outside a write action, since it only opens popups or starts runners.
   */
  public boolean startInWriteAction() {
    return false;
  }

}
