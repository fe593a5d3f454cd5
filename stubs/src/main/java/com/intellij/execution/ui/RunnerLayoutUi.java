// Stand-in for the IDE host platform: the tabbed layout of a run console.
package com.intellij.execution.ui;

import com.intellij.execution.ui.layout.PlaceInGrid;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ActionCallback;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import javax.swing.Icon;
import javax.swing.JComponent;
import org.jetbrains.annotations.Nullable;

public interface RunnerLayoutUi {
  Content createContent(String contentId, JComponent component, String displayName, Icon icon, JComponent toFocus);

  Content addContent(Content content, int defaultTabId, PlaceInGrid defaultPlace, boolean defaultIsMinimized);

  @Nullable
  Content findContent(String contentId);

  ActionCallback selectAndFocus(Content content, boolean requestFocus, boolean forced);

  void setBouncing(Content content, boolean activate);

  JComponent getComponent();

  ContentManager getContentManager();

  boolean isDisposed();

  LayoutStateDefaults getDefaults();

  LayoutViewOptions getOptions();

  interface LayoutStateDefaults {
    LayoutStateDefaults initTabDefaults(int tabId, String defaultTabText, Icon defaultTabIcon);
  }

  interface LayoutViewOptions {
    LayoutViewOptions setMoveToGridActionEnabled(boolean enabled);

    LayoutViewOptions setMinimizeActionEnabled(boolean enabled);

    LayoutViewOptions setLeftToolbar(ActionGroup leftToolbar, String place);

    AnAction getLayoutActions();
  }

  class Factory {
    private static final Factory ourInstance = new Factory();

    /**
     * The project is ignored and one shared factory serves every project, while on the platform
     * the factory is a per-project service.
     */
    public static Factory getInstance(Project project) {
      return ourInstance;
    }

    /**
     * The runner type, title and session name are ignored in this stub.
     */
    public RunnerLayoutUi create(String runnerType, String runnerTitle, String sessionName, Disposable parent) {
      return new com.intellij.execution.ui.layout.impl.RunnerLayoutUiImpl(parent);
    }
  }
}
