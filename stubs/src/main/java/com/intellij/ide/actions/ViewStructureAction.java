// Stand-in for the IDE host platform: the file structure popup: the structure view of the selected file from its
// language's factory, printed as indented lines and shown as a tree in a plain frame (not in unit-test mode or
// headless); always-leaf nodes show no children, auto-expand nodes open at once.
package com.intellij.ide.actions;

import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.ide.structureView.StructureViewModel;
import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder;
import com.intellij.lang.LanguageExtensionPoint;
import com.intellij.lang.PsiStructureViewFactory;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import host.ApplicationImpl;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class ViewStructureAction extends AnAction {
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabled(getModel(e) != null);
  }

  public void actionPerformed(AnActionEvent e) {
    final StructureViewModel model = getModel(e);
    if (model == null) {
      return;
    }
    final JTree tree = new JTree(createNode(model, model.getRoot()));
    System.out.print(print(model, model.getRoot(), ""));
    final Application application = ApplicationManager.getApplication();
    if (application.isUnitTestMode() || application.isHeadlessEnvironment()) {
      return;
    }
    for (int row = 0; row < tree.getRowCount(); row++) {
      final DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getPathForRow(row).getLastPathComponent();
      if (model.isAutoExpand((StructureViewTreeElement)node.getUserObject())) {
        tree.expandPath(new TreePath(node.getPath()));
      }
    }
    final JFrame frame = new JFrame(PlatformDataKeys.VIRTUAL_FILE.getData(e.getDataContext()).getName());
    frame.add(new JScrollPane(tree));
    frame.setSize(400, 500);
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    frame.setVisible(true);
  }

  /**
   * The element and its children as lines indented by two spaces a level.
   */
  public static String print(StructureViewModel model, StructureViewTreeElement element, String indent) {
    final StringBuilder result = new StringBuilder(indent).append(element.getPresentation().getPresentableText()).append('\n');
    if (!model.isAlwaysLeaf(element)) {
      for (StructureViewTreeElement child : element.getChildren()) {
        result.append(print(model, child, indent + "  "));
      }
    }
    return result.toString();
  }

  private static DefaultMutableTreeNode createNode(StructureViewModel model, final StructureViewTreeElement element) {
    final DefaultMutableTreeNode node = new DefaultMutableTreeNode(element) {
      public String toString() {
        return element.getPresentation().getPresentableText();
      }
    };
    if (!model.isAlwaysLeaf(element)) {
      for (StructureViewTreeElement child : element.getChildren()) {
        node.add(createNode(model, child));
      }
    }
    return node;
  }

  private static StructureViewModel getModel(AnActionEvent e) {
    final Project project = PlatformDataKeys.PROJECT.getData(e.getDataContext());
    final VirtualFile file = PlatformDataKeys.VIRTUAL_FILE.getData(e.getDataContext());
    if (project == null || file == null || file.isDirectory()) {
      return null;
    }
    final FileType fileType = FileTypeManager.getInstance().getFileTypeByFile(file);
    final PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
    if (!(fileType instanceof LanguageFileType) || psiFile == null) {
      return null;
    }
    for (LanguageExtensionPoint point : PsiStructureViewFactory.EP_NAME.getExtensions()) {
      // Only a factory registered for the file type's exact language ID matches here, while the
      // platform's language extensions also fall back to the base language of a dialect.
      if (point.language.equals(((LanguageFileType)fileType).getLanguage().getID())) {
        final PsiStructureViewFactory factory =
          (PsiStructureViewFactory)ApplicationImpl.getInstance().instantiate(ApplicationImpl.loadClass(point.implementationClass));
        final StructureViewBuilder builder = factory.getStructureViewBuilder(psiFile);
        return builder instanceof TreeBasedStructureViewBuilder ? ((TreeBasedStructureViewBuilder)builder).createStructureViewModel() : null;
      }
    }
    return null;
  }
}
