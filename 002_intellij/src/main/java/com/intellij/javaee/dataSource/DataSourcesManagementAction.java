/*
 * Opens the project's data-source management from an action. When no modal dialog is active, it
 * navigates to the project's database element. Inside a modal context, it shows a dialog wrapping
 * a new DatabaseView instead.
 */
package com.intellij.javaee.dataSource;

import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogBuilder;
import com.intellij.persistence.DatabaseIcons;
import com.intellij.persistence.DatabaseMessages;
import com.intellij.persistence.database.psi.DbPsiFacade;
import com.intellij.persistence.database.view.DatabaseView;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.border.LineBorder;

public class DataSourcesManagementAction extends AnAction implements DumbAware {
  public DataSourcesManagementAction() {
    super(DatabaseMessages.message("action.name.manage.data.sources"),
          DatabaseMessages.message("action.description.manage.data.sources"),
          DatabaseIcons.DATASOURCE_ICON);
  }

  public void update(AnActionEvent e) {
    final Project project = PlatformDataKeys.PROJECT.getData(e.getDataContext());

    // The action is enabled only when the data context supplies a project.
    final boolean enabled = project != null;
    e.getPresentation().setEnabled(enabled);
    // On a toolbar a disabled action stays visible but greyed out; elsewhere it is hidden whenever
    // it is disabled.
    if (!ActionPlaces.isToolbarPlace(e.getPlace())) {
      e.getPresentation().setVisible(enabled);
    }
  }

  public void actionPerformed(AnActionEvent e) {
    final Project project = PlatformDataKeys.PROJECT.getData(e.getDataContext());
    manageDatasources(project);
  }

  public static void manageDatasources(final Project project) {
    // The choice between navigating and building a dialog depends only on whether the current
    // modality state is non-modal.
    if (ModalityState.current() == ModalityState.NON_MODAL) {
      DbPsiFacade.getInstance(project).getProjectElement().navigate(true);
    }
    else {
      final DialogBuilder builder = new DialogBuilder(project);

      // The dialog's size and position are stored under the tool window's id.
      builder.setDimensionServiceKey(DbPsiFacade.DATABASE_TOOLWINDOW_ID);
      builder.setTitle(DatabaseMessages.message("title.toolwindow.database"));

      final DatabaseView databaseView = new DatabaseView(project);
      // Registering the view with the builder disposes it together with the dialog when the dialog
      // closes.
      builder.addDisposable(databaseView);

      JPanel wrapper = new JPanel(new BorderLayout());
      wrapper.setBorder(new LineBorder(Color.BLACK));
      wrapper.add(databaseView.getComponent(), BorderLayout.CENTER);

      builder.setCenterPanel(wrapper);
      builder.setPreferedFocusComponent(databaseView.getComponent());

      builder.addCloseButton();
      builder.show();
    }
  }
}
