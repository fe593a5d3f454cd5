// Stand-in for the IDE host platform: the host action that loads a coverage data file (the runner for its extension, a
// suite from an engine the runner accepts) and shows its files and lines in a table, also printed to the standard output.
package com.intellij.coverage.actions;

import com.intellij.coverage.CoverageEngine;
import com.intellij.coverage.CoverageRunner;
import com.intellij.coverage.CoverageSuite;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.rt.coverage.data.ClassData;
import com.intellij.rt.coverage.data.LineCoverage;
import com.intellij.rt.coverage.data.LineData;
import com.intellij.rt.coverage.data.ProjectData;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShowCoverageDataAction extends AnAction {
  public void actionPerformed(AnActionEvent e) {
    final CoverageSuite suite = createSuite(e);
    if (suite == null) {
      return;
    }
    final ProjectData data = suite.getRunner().loadCoverageData(new File(suite.getCoverageDataFileName()), suite);
    final List<String[]> rows = new ArrayList<String[]>();
    for (ClassData classData : data.getClasses().values()) {
      final LineData[] lines = classData.getLines();
      for (int i = 1; i < lines.length; i++) {
        final LineData line = lines[i];
        final String status = line == null ? "" : line.getStatus() == LineCoverage.FULL ? "covered"
                                                : line.getStatus() == LineCoverage.PARTIAL ? "partly covered" : "not covered";
        rows.add(new String[]{classData.getName(), String.valueOf(i), status, line == null ? "" : String.valueOf(line.getHits())});
        System.out.println(classData.getName() + ":" + i + (line == null ? "" : " " + status + ", hits " + line.getHits()));
      }
    }
    final Application application = ApplicationManager.getApplication();
    if (!application.isUnitTestMode() && !application.isHeadlessEnvironment()) {
      final JFrame frame = new JFrame(suite.getPresentableName());
      frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      frame.add(new JScrollPane(new JTable(rows.toArray(new String[rows.size()][]), new String[]{"File", "Line", "Status", "Hits"})));
      frame.pack();
      frame.setVisible(true);
    }
  }

  /**
   * A suite of the event's file from the engine that the runner for the file's extension accepts; null (with an error
   * shown) when the file is missing or there is none.
   */
  public static CoverageSuite createSuite(AnActionEvent e) {
    final Project project = e.getData(PlatformDataKeys.PROJECT);
    final VirtualFile file = e.getData(PlatformDataKeys.VIRTUAL_FILE);
    if (project == null) {
      return null;
    }
    if (file == null) {
      Messages.showErrorDialog(project, "The coverage data file is not found", "Coverage");
      return null;
    }
    final CoverageRunner runner = CoverageRunner.getRunnerForExtension(file.getExtension());
    if (runner != null) {
      for (CoverageEngine engine : CoverageEngine.EP_NAME.getExtensions()) {
        if (runner.acceptsCoverageEngine(engine)) {
          return engine.createCoverageSuite(runner, file.getNameWithoutExtension(), file.getPath(), project);
        }
      }
    }
    Messages.showErrorDialog(project, "No coverage support reads " + file.getPath(), "Coverage");
    return null;
  }
}
