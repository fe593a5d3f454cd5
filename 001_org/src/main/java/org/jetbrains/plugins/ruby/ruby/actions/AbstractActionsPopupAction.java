/*
 * Drives a popup action. update enables it only when a project is present and contributors exist.
 * actionPerformed runs the subclass check, builds the model, shows a choose dialog of the model's
 * entry names and performs the chosen one. Subclasses supply the checks, the warning, the model
 * and the property name.
 */
package org.jetbrains.plugins.ruby.ruby.actions;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JOptionPane;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;

/**
 * Lists what the contributors of a context offer in a popup and performs the entry the user chooses. The text last
 * chosen is kept in the project's properties under the search mask property, and offered first next time.
 */
public abstract class AbstractActionsPopupAction extends AnAction {
  protected AbstractActionsPopupAction(@Nullable final Icon icon) {
    super(null, null, icon);
  }

  public void update(final AnActionEvent e) {
    final DataContext context = e.getDataContext();
    e.getPresentation().setEnabled(PlatformDataKeys.PROJECT.getData(context) != null && hasContributors(context));
  }

  public void actionPerformed(final AnActionEvent e) {
    final DataContext context = e.getDataContext();
    final Project project = PlatformDataKeys.PROJECT.getData(context);
    if (project == null || !checkBeforePerform(context)) {
      return;
    }
    final Component component = PlatformDataKeys.CONTEXT_COMPONENT.getData(context);
    // The model needs a component; without one in the context the shared root frame is used.
    final AbstractActionsPopupModel model = createModel(project, component != null ? component : JOptionPane.getRootFrame());
    final String[] names = model.getElementNames();
    // An empty model means nothing to choose, so the subclass warns and no dialog opens.
    if (names.length == 0) {
      warnIfActionCannotBePerformed(context);
      return;
    }
    final String property = getSearchMaskProperty();
    final PropertiesComponent properties = PropertiesComponent.getInstance(project);
    final int chosen = Messages.showChooseDialog(RBundle.message("actions.popup.choose"), getTemplatePresentation().getText(), names,
                                                 property != null ? properties.getValue(property) : null, getTemplatePresentation().getIcon());
    // An index outside the names, such as -1 after the dialog is cancelled, ends the action
    // without storing or performing anything.
    if (chosen < 0 || chosen >= names.length) {
      return;
    }
    if (property != null) {
      // The choice is stored before it runs, so the text is kept even if performing it throws.
      properties.setValue(property, names[chosen]);
    }
    model.performAction(names[chosen]);
  }

  /**
   * The project property that keeps the last search text, or null to keep none.
   */
  @Nullable
  protected abstract String getSearchMaskProperty();

  protected abstract boolean checkBeforePerform(DataContext context);

  protected abstract String getFeatureId();

  protected abstract void warnIfActionCannotBePerformed(DataContext context);

  protected abstract boolean hasContributors(DataContext context);

  protected abstract AbstractActionsPopupModel createModel(@NotNull Project project, @NotNull Component component);
}
