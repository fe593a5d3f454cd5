/*
 * Checks that the remote source a gem came from still lists a gem of that name. It queries
 * GemRunner with the gem's url and name, then scans the answer for an exact name match. It
 * implements Computable, so a caller runs it and receives the result through compute().
 */
package org.jetbrains.plugins.ruby.gem.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Pair;
import com.intellij.ui.table.JBTable;

import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.gem.GemRunner;

/**
 * Asks the gem's source for the details of a remote gem. Gives null when they came, else the
 * (title, message) of the failure.
 */
public class GemDetailsRetriever implements Computable<Pair<String, String>> {
  private final GemInfo myGem;
  private final Project myProject;
  private final Sdk mySdk;

  public GemDetailsRetriever(GemInfo gem, JBTable table, Project project, Sdk sdk) {
    myGem = gem;
    myProject = project;
    mySdk = sdk;
  }

  @Nullable
  public Pair<String, String> compute() {
    // The query uses the gem's own url as the source, so a gem that came from another source is
    // looked up there.
    final List<GemInfo> gems = GemRunner.query(myProject, mySdk, myGem.getUrl(), null, myGem.getName());
    for (GemInfo gem : gems) {
      // Only an exact, case-sensitive name match counts; any other gems the query returns are
      // ignored.
      if (gem.getName().equals(myGem.getName())) {
        return null;
      }
    }
    // The title is the localized not-available text and the message is the gem's name, so the
    // failure can name the gem.
    return Pair.create(RBundle.message("gems.ui.common.description.not.available"), myGem.getName());
  }
}
