// Stand-in for the IDE host platform: the host action that has the coverage engine of a data file write its report.
package com.intellij.coverage.actions;

import com.intellij.coverage.CoverageSuite;
import com.intellij.coverage.CoverageSuitesBundle;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;

public class GenerateCoverageReportAction extends AnAction {
  public void actionPerformed(AnActionEvent e) {
    final CoverageSuite suite = ShowCoverageDataAction.createSuite(e);
    if (suite != null) {
      suite.getCoverageEngine().generateReport(e.getData(PlatformDataKeys.PROJECT), e.getDataContext(), new CoverageSuitesBundle(suite));
    }
  }
}
