// Stand-in for the IDE host platform: the tabbed layout of a run console: a left toolbar and a tabbed pane per place in
// the grid (center, with right and bottom beside it). Its content manager is the center place's.
package com.intellij.execution.ui.layout.impl;

import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.execution.ui.layout.PlaceInGrid;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.util.ActionCallback;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import org.jetbrains.annotations.Nullable;

public class RunnerLayoutUiImpl implements RunnerLayoutUi, Disposable, RunnerLayoutUi.LayoutStateDefaults, RunnerLayoutUi.LayoutViewOptions {
  private final JPanel myComponent = new JPanel(new BorderLayout());
  private final JPanel myGrid = new JPanel(new BorderLayout());
  private final Map<PlaceInGrid, ContentManager> myPlaces = new EnumMap<PlaceInGrid, ContentManager>(PlaceInGrid.class);
  private final Map<String, Content> myContents = new HashMap<String, Content>();
  private JComponent myToolbar;
  private boolean myDisposed;

  public RunnerLayoutUiImpl(Disposable parent) {
    myComponent.add(myGrid, BorderLayout.CENTER);
    getPlace(PlaceInGrid.center);
    Disposer.register(parent, this);
  }

  private ContentManager getPlace(PlaceInGrid place) {
    ContentManager manager = myPlaces.get(place);
    if (manager == null) {
      manager = new ContentManager();
      myPlaces.put(place, manager);
      // a place beside the center takes a set size, not its contents' preferred one, so the center keeps the room
      if (place != PlaceInGrid.center) manager.getComponent().setPreferredSize(new Dimension(250, 150));
      myGrid.add(manager.getComponent(), place == PlaceInGrid.center ? BorderLayout.CENTER
                                         : place == PlaceInGrid.right ? BorderLayout.EAST
                                         : place == PlaceInGrid.left ? BorderLayout.WEST : BorderLayout.SOUTH);
    }
    return manager;
  }

  /**
   * The icon and the focus component are dropped here, while the platform's content keeps both.
   */
  public Content createContent(String contentId, JComponent component, String displayName, Icon icon, JComponent toFocus) {
    Content content = new Content(component, displayName);
    myContents.put(contentId, content);
    return content;
  }

  /**
   * The tab id and the minimized flag are ignored. The content just goes into the tabbed pane of
   * its place.
   */
  public Content addContent(Content content, int defaultTabId, PlaceInGrid defaultPlace, boolean defaultIsMinimized) {
    getPlace(defaultPlace).addContent(content);
    myGrid.revalidate();
    return content;
  }

  @Nullable
  public Content findContent(String contentId) {
    Content content = myContents.get(contentId);
    return content != null && content.isValid() ? content : null;
  }

  public ActionCallback selectAndFocus(Content content, boolean requestFocus, boolean forced) {
    if (content.getManager() == null) return new ActionCallback.Rejected();
    return content.getManager().setSelectedContentCB(content, requestFocus, forced);
  }

  /**
   * Empty in this stub, while the platform makes the content's tab bounce to draw the eye.
   */
  public void setBouncing(Content content, boolean activate) {
  }

  public JComponent getComponent() {
    return myComponent;
  }

  public ContentManager getContentManager() {
    return getPlace(PlaceInGrid.center);
  }

  public boolean isDisposed() {
    return myDisposed;
  }

  public LayoutStateDefaults getDefaults() {
    return this;
  }

  public LayoutViewOptions getOptions() {
    return this;
  }

  /**
   * The tab text and icon are not kept here, while the platform uses them as that tab's defaults.
   */
  public LayoutStateDefaults initTabDefaults(int tabId, String defaultTabText, Icon defaultTabIcon) {
    return this;
  }

  public LayoutViewOptions setMoveToGridActionEnabled(boolean enabled) {
    return this;
  }

  public LayoutViewOptions setMinimizeActionEnabled(boolean enabled) {
    return this;
  }

  public LayoutViewOptions setLeftToolbar(ActionGroup leftToolbar, String place) {
    if (myToolbar != null) myComponent.remove(myToolbar);
    myToolbar = ActionManager.getInstance().createActionToolbar(place, leftToolbar, false).getComponent();
    myComponent.add(myToolbar, BorderLayout.WEST);
    return this;
  }

  /**
   * The grid's own actions: none on this host.
   */
  public AnAction getLayoutActions() {
    return new DefaultActionGroup();
  }

  public void dispose() {
    myDisposed = true;
  }
}
