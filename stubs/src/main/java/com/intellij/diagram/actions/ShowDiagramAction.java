// Stand-in for the IDE host platform: the host action ShowDiagram. The diagram renderer is not rebuilt: the diagram of
// the element in the data context (found through each provider's element manager), or of a saved diagram file (the
// provider id, the element's qualified name, then names dropped onto the diagram), is built by its provider's model and
// shown and printed as a listing: each node with its elements per category, each edge with its label. A name that
// resolves to no element is reported.
package com.intellij.diagram.actions;

import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramElementManager;
import com.intellij.diagram.DiagramCategory;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.extras.providers.DiagramDnDProvider;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.SimpleColoredText;
import org.jetbrains.annotations.Nullable;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShowDiagramAction extends AnAction {
  public void actionPerformed(AnActionEvent e) {
    final Project project = e.getData(PlatformDataKeys.PROJECT);
    final DiagramDataModel model;
    try {
      model = createDataModel(project, e.getDataContext());
    }
    catch (IOException ex) {
      throw new RuntimeException(ex);
    }
    if (model == null) {
      return;
    }
    final String listing = getListing(model);
    System.out.print(listing);
    final Application application = ApplicationManager.getApplication();
    if (!application.isUnitTestMode() && !application.isHeadlessEnvironment()) {
      final JFrame frame = new JFrame(model.getProvider().getPresentableName());
      frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      frame.add(new JScrollPane(new JTextArea(listing)));
      frame.pack();
      frame.setVisible(true);
    }
  }

  /**
   * The refreshed diagram of the element in the context, else of the saved diagram in the context's file; null when
   * neither names an element.
   */
  @Nullable
  @SuppressWarnings("unchecked")
  public static DiagramDataModel createDataModel(Project project, DataContext context) throws IOException {
    for (DiagramProvider provider : DiagramProvider.EP_NAME.getExtensions()) {
      final Object element = provider.getElementManager().findInDataContext(context);
      if (element != null) {
        final DiagramDataModel model = provider.createDataModel(project, element, null);
        model.refreshDataModel();
        return model;
      }
    }
    final VirtualFile file = PlatformDataKeys.VIRTUAL_FILE.getData(context);
    if (file == null) {
      return null;
    }
    final String[] lines = VfsUtil.loadText(file).trim().split("\\s*\n\\s*");
    final DiagramProvider provider = lines.length > 1 ? DiagramProvider.findByID(lines[0]) : null;
    final Object element = provider == null ? null : provider.getVfsResolver().resolveElementByFQN(lines[1], project);
    if (element == null) {
      notFound(project, provider == null ? lines[0] : lines[1]);
      return null;
    }
    final DiagramDataModel model = provider.createDataModel(project, element, file);
    model.refreshDataModel();
    final DiagramDnDProvider dnd = provider.getExtras().getDnDProvider();
    for (int i = 2; i < lines.length; i++) {
      final Object dropped = provider.getVfsResolver().resolveElementByFQN(lines[i], project);
      if (dropped == null) {
        notFound(project, lines[i]);
      }
      else if (dnd != null && dnd.isAcceptedForDnD(dropped, project)) {
        model.addElement(dnd.wrapToModelObject(dropped, project));
        model.refreshDataModel();
      }
    }
    return model;
  }

  private static void notFound(Project project, String name) {
    Messages.showErrorDialog(project, "Diagram element not found: " + name, "Show Diagram");
  }

  /**
   * One line per node (its title), each followed by its elements per category, then one line per edge:
   * source -> target (label). Nodes and edges are sorted.
   */
  @SuppressWarnings("unchecked")
  public static String getListing(DiagramDataModel model) {
    final DiagramElementManager manager = model.getProvider().getElementManager();
    final List<String> nodes = new ArrayList<String>();
    for (DiagramNode node : (Iterable<DiagramNode>)model.getNodes()) {
      final StringBuilder text = new StringBuilder(model.getNodeName(node)).append('\n');
      final Object[] elements = manager.getNodeElements(node.getIdentifyingElement());
      for (DiagramCategory category : model.getProvider().getNodeContentManager().getContentCategories()) {
        final List<String> names = new ArrayList<String>();
        for (Object element : elements) {
          if (model.getProvider().getNodeContentManager().isInCategory(element, category)) {
            names.add(getName(manager, element));
          }
        }
        if (!names.isEmpty()) {
          text.append("  ").append(category.getName()).append(": ").append(join(names)).append('\n');
        }
      }
      nodes.add(text.toString());
    }
    final List<String> edges = new ArrayList<String>();
    for (DiagramEdge edge : (Iterable<DiagramEdge>)model.getEdges()) {
      edges.add(getName(manager, edge.getSource().getIdentifyingElement()) + " -> " +
                getName(manager, edge.getTarget().getIdentifyingElement()) + " (" + edge.getRelationship().getLabel() + ")\n");
    }
    Collections.sort(nodes);
    Collections.sort(edges);
    final StringBuilder listing = new StringBuilder();
    for (String line : nodes) {
      listing.append(line);
    }
    for (String line : edges) {
      listing.append(line);
    }
    return listing.toString();
  }

  private static String getName(DiagramElementManager manager, Object element) {
    final SimpleColoredText name = manager.getPresentableName(element);
    return name != null ? name.toString() : String.valueOf(element);
  }

  private static String join(List<String> names) {
    final StringBuilder text = new StringBuilder();
    for (String name : names) {
      text.append(text.length() > 0 ? ", " : "").append(name);
    }
    return text.toString();
  }
}
