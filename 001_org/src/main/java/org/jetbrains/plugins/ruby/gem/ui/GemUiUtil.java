/*
 * Static helpers for the gem tables and dialogs. They render the selected gem's details and readme
 * as HTML in a preview pane, start an asynchronous fetch when a remote gem has no readme yet, and
 * build the text of error and warning messages. Gem validity is checked against an SDK, either
 * directly or through a replacing gem. getSelectedFullGem reads the SDK from the table's client
 * property under the SDK key, so callers must store it there; customizeGemTable does not do this.
 */
package org.jetbrains.plugins.ruby.gem.ui;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.EmptyRunnable;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.CollectionComboBoxModel;
import com.intellij.ui.table.JBTable;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;

import java.awt.Insets;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.table.TableModel;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemRequirement;
import org.jetbrains.plugins.ruby.gem.GemRequirementsResolver;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.gem.gem.actions.GemInstallAction;
import org.jetbrains.plugins.ruby.gem.module.DisabledGemRequirementsHolder;
import org.jetbrains.plugins.ruby.gem.module.GemRequirementsHolder;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.rails.facet.ui.wizard.ui.tabs.EvaluatingComponent;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.documentation.RubyDocumentationMarkupUtil;
import org.jetbrains.plugins.ruby.support.UIUtil;

public class GemUiUtil {
  /**
   * Count at which buildInvalidGemsText cuts its list short with "..."; gems and requirements
   * share this count.
   */
  private static final int MAX_SHOWN_ITEMS = 3;

  private GemUiUtil() {
  }

  /**
   * updates description on selection change in gems table. May initiate data retrieval task if additional gem data is not calculated yet.
   *
   * @param table       table with selectable gems
   * @param model       model of the table to retrieve gems list
   * @param htmlPane    preview pane to display result
   * @param errorPane   component that runs the data retrieval task
   * @param sdk         sdk to use for data retrieving
   * @param project     project to use for data retrieving
   */
  public static void updateDescription(final JBTable table, final GemTableModel model, final JTextPane htmlPane,
                                       final EvaluatingComponent<Pair<String, String>> errorPane, final Sdk sdk, final Project project) {
    // Turns the selected row into full gem data through the SDK stored on the table, giving null
    // when nothing is selected.
    final GemInfo gem = getSelectedFullGem(table, model);
    StringBuilder builder = new StringBuilder();
    if (gem != null) {
      appendGemDetails(gem, builder);
      final String readme = gem.getReadme();
      // A known readme is turned into markup. Otherwise a local gem gets a fixed notice, and a
      // remote gem gets a placeholder plus a fetch that rewrites the pane later.
      if (readme != null) {
        builder.append(RubyDocumentationMarkupUtil.processGemDocumentation(readme));
      } else if (!gem.isRemote()) {
        builder.append(RBundle.message("gems.ui.common.description.not.available"));
      } else {
        // remote gem without calculated description
        builder.append(RBundle.message("gems.add.dialog.description.not.available.remote.gem"));
        // The placeholder stays visible until the fetch's success handler replaces the pane text.
        fetchRemoteDescription(errorPane, htmlPane, sdk, project, gem, table);
      }
      htmlPane.setText(builder.toString());
    } else {
      // A non-breaking space clears the pane when no row is selected.
      htmlPane.setText("&nbsp;");
    }
    // Scrolls the pane back to the top after its text is replaced.
    htmlPane.setCaretPosition(0);
  }

  /**
   * Writes authors, email, homepage and gem root, each on its own line and only when available,
   * followed by a horizontal rule that separates them from the description.
   */
  private static void appendGemDetails(@NotNull GemInfo gem, @NotNull StringBuilder builder) {
    appendLine(getAuthorsLine(gem), builder);
    appendLine(getEmailLine(gem), builder);
    appendLine(getHomepageLine(gem), builder);
    String gemRoot = buildGemRoot(gem);
    if (gemRoot != null) {
      builder.append(gemRoot);
      builder.append("<br>");
    }
    builder.append("<hr>");
  }

  private static void appendLine(String line, StringBuilder builder) {
    if (line != null) {
      builder.append(line);
      builder.append("<br>");
    }
  }

  @Nullable
  private static String getAuthorsLine(GemInfo gem) {
    String authors = gem.getAdditionalInfo().getAuthors();
    return buildLabeledValue(RBundle.message("gems.ui.common.authors"), authors);
  }

  @Nullable
  private static String getHomepageLine(GemInfo gem) {
    String homepage = gem.getAdditionalInfo().getHomepage();
    // Availability is tested on the raw homepage, because the anchor markup built around it would
    // never look empty to buildLabeledValue.
    return !isUnavailable(homepage) ?
           buildLabeledValue(RBundle.message("gems.ui.common.homepage"), "<a href=\"" + homepage + "\">" + homepage + "</a>") : null;
  }

  @Nullable
  private static String getEmailLine(GemInfo gem) {
    String email = gem.getAdditionalInfo().getEmail();
    return buildLabeledValue(RBundle.message("gems.ui.common.email"), email);
  }

  private static boolean isUnavailable(String str) {
    // A value counts as missing when it is null or empty, or when it equals the localized
    // not-available text.
    return RBundle.message("gems.ui.common.not.available").equals(str) || StringUtil.isEmpty(str);
  }

  private static void fetchRemoteDescription(EvaluatingComponent<Pair<String, String>> errorPane, final JTextPane htmlPane, final Sdk sdk,
                                             Project project, final GemInfo gem, final JBTable table) {
    // The first handler does nothing and the retriever does the fetch. The last handler rebuilds
    // the pane from the same gem object once the fetch finishes.
    errorPane.setHandlers(EmptyRunnable.getInstance(), new GemDetailsRetriever(gem, table, project, sdk), new Runnable() {
      public void run() {
        // Skips the update if the user has meanwhile selected a gem with another name. Another
        // version of the same gem still passes this check.
        if (isSelectedGemNamed(table, gem.getName())) {
          final StringBuilder builder = new StringBuilder();
          appendGemDetails(gem, builder);
          final String readme = gem.getReadme();
          builder.append(readme != null ? RubyDocumentationMarkupUtil.processGemDocumentation(readme)
                                        : RBundle.message("gems.add.dialog.description.not.available.remote.gem"));
          htmlPane.setText(builder.toString());
          htmlPane.setCaretPosition(0);
        }
      }
    }, RBundle.message("gems.add.dialog.fetching.description"));
    errorPane.run();
  }

  private static boolean isSelectedGemNamed(JBTable table, String gemName) {
    TableModel tableModel = table.getModel();
    // A table with a different model type never matches.
    if (!(tableModel instanceof GemTableModel)) return false;
    GemTableModel model = (GemTableModel)tableModel;
    GemInfo selected = getSelectedGem(table, model);
    return selected != null && gemName.equals(selected.getName());
  }

  @Nullable
  private static GemInfo getSelectedFullGem(JBTable table, final GemTableModel model) {
    GemInfo gem = getSelectedGem(table, model);
    Sdk sdk = (Sdk)table.getClientProperty(SDK);
    return GemSearchUtil.getFullGem(sdk, gem);
  }

  @Nullable
  public static GemInfo getSelectedGem(JBTable table, final GemTableModel model) {
    // Uses the lead selection index, so when several rows are selected the lead row is the one
    // returned; with no selection the result is null.
    if (table.getSelectedRowCount() <= 0) return null;
    int selectedRow = table.getSelectionModel().getLeadSelectionIndex();
    return selectedRow >= 0 ? model.getGem(selectedRow) : null;
  }

  public static GemTableModel customizeGemTable(JBTable gemTable) {
    GemTableModel model = new GemTableModel();
    new GemSpeedSearch(gemTable);
    gemTable.setModel(model);
    final GemTableCellRenderer renderer = new GemTableCellRenderer();
    // One renderer serves both String and Collection columns.
    gemTable.setDefaultRenderer(String.class, renderer);
    gemTable.setDefaultRenderer(Collection.class, renderer);
    return model;
  }

  public static boolean isValidOrHasReplacement(Sdk sdk, GemInfo gem) {
    // A gem passes if it is valid in the SDK or if some gem can replace it;
    // isInvalidAndHasReplacement below picks out only the second case.
    return GemUtil.isValidInSdk(gem, sdk) || GemSearchUtil.findReplacingGem(gem, sdk) != null;
  }

  public static boolean isInvalidAndHasReplacement(Sdk sdk, GemInfo gem) {
    return !GemUtil.isValidInSdk(gem, sdk) && GemSearchUtil.findReplacingGem(gem, sdk) != null;
  }

  /**
   * filters collection of gems to find invalid entries.
   *
   * @param sdk  sdk to test validity within
   * @param gems lists of gems to filter
   * @return gems that are not valid in SDK and have no replacement
   */
  public static List<GemInfo> getInvalidEntries(Sdk sdk,
                                                List<List<GemInfo>> gems) {
    // Flattens the nested lists; a gem that appears in several lists is added once for each
    // occurrence.
    List<GemInfo> invalidGems = new ArrayList<GemInfo>();
    for (List<GemInfo> list : gems) {
      for (GemInfo gem : list) {
        if (!isValidOrHasReplacement(sdk, gem)) {
          invalidGems.add(gem);
        }
      }
    }
    return invalidGems;
  }

  /**
   * Message order: a missing SDK home comes first, then the list of missing gems and requirements
   * (with a registered gem manager or a null SDK name), and otherwise "not installed". In the gem list, once the
   * counter reaches MAX_SHOWN_ITEMS, the next entry is written with "..." and the loop stops. For
   * example, five gems show four names followed by "...".
   */
  public static String buildInvalidGemsText(List<GemInfo> gems, Set<GemRequirement> requirements, String sdkName, boolean gemManagerValid,
                                            boolean hasValidHome) {
    StringBuilder builder = new StringBuilder("<html><body><font color=red><left>");
    if (!hasValidHome) {
      builder.append(RBundle.message("sdk.error.homepath.doesnt.exists", sdkName));
    } else if (gemManagerValid || sdkName == null) {
      builder.append(RBundle.message("gems.panel.warn.not.found"));
      builder.append("<br>");
      int i = 0;
      for (final Iterator<GemInfo> iterator = gems.iterator(); iterator.hasNext();) {
        final GemInfo gemInfo = iterator.next();
        builder.append(gemInfo.getName() + "(" + gemInfo.getVersion() + ")");
        // A separator follows a gem only when more gems or any requirements come after it. At the
        // count limit the separator is "..." and the list ends.
        if (iterator.hasNext() || !requirements.isEmpty()) {

          builder.append(i < MAX_SHOWN_ITEMS ? ", " : "...");
          if (i >= MAX_SHOWN_ITEMS) {
            break;
          }
          builder.append("<br>");

        }
        i++;
      }
      // Requirements continue the same counter, so they are listed only while the gems left room.
      // With 2 gems and 3 requirements, the gems bring i to 2. The first requirement then gets ",
      // " and i becomes 3, the second is followed by "...", and the third is left out.
      if (i < MAX_SHOWN_ITEMS) {
        for (final Iterator<GemRequirement> iterator = requirements.iterator(); iterator.hasNext();) {
          final GemRequirement requirement = iterator.next();
          // Escaped because requirement descriptions can hold comparison operators that would
          // otherwise be read as HTML.
          builder.append(TextUtil.escapeComparisonForHTML(requirement.getDescription()));
          if (iterator.hasNext()) {
            builder.append(i < MAX_SHOWN_ITEMS ? ", " : "...");
            if (i >= MAX_SHOWN_ITEMS) {
              break;
            }
            builder.append("<br>");
          }
          i++;
        }
      }
    } else {
      builder.append(RBundle.message("gems.not.installed.for.sdk", sdkName));
    }
    builder.append("</left></font></body></html>");
    return builder.toString();
  }

  @Nullable
  public static String buildGemRoot(@NotNull GemInfo information) {
    // Remote gems show their URL and valid local gems show the directory holding their file, in
    // the platform's separator form. Invalid local gems show nothing.
    if (information.isRemote() || information.isValid()) {
      if (information.isRemote()) {
        String url = information.getUrl();
        return !StringUtil.isEmpty(url) ? buildLabeledValue(RBundle.message("gems.ui.common.gem.root"), url) : null;
      } else {
        return buildLabeledValue(RBundle.message("gems.ui.common.gem.root"), FileUtil.toSystemDependentName(information.getFile().getParent().getPath()));
      }
    }

    return null;
  }

  @Nullable
  private static String buildLabeledValue(String name, String value) {
    // Builds a bold label, a non-breaking space, then the value. The result is null when the value
    // is unavailable, which lets appendLine skip the whole line.
    return !isUnavailable(value) ? new StringBuilder().append("<b>").append(name).append("&nbsp;").append("</b>").append(value).toString() : null;
  }

  public static void showInstallErrors(Project project, final Map<GemDependency, String> installErrors) {
    final String error = buildInstallErrorsText(installErrors);
    if (error != null) {
      Messages.showErrorDialog(project, error, RBundle.message("gems.gem.installing.failed"));
    }
  }

  @Nullable
  public static String buildInstallErrorsText(final Map<GemDependency, String> installErrors) {
    // Returns null for an empty map, and showInstallErrors then shows no dialog.
    if (!installErrors.isEmpty()) {
      boolean nativeExtensionError = false;
      final StringBuilder errorBuffer = new StringBuilder();
      errorBuffer.append(RBundle.message("gems.gem.installing.failed.list")).append("\n");
      for (Map.Entry<GemDependency, String> entry : installErrors.entrySet()) {
        final GemDependency gemDependency = entry.getKey();
        final String errorMessage = entry.getValue();
        errorBuffer.append(gemDependency.getDescription());
        // A native build failure is recognized by this phrase in the error text.
        if (errorMessage.contains("Failed to build gem native extension")) {
          nativeExtensionError = true;
        }
        errorBuffer.append(": ").append(errorMessage).append("\n");
      }
      // Only on Windows with a native build failure does the text become HTML with a DevKit hint.
      // The newlines are then replaced by <br> because HTML would fold them into spaces.
      if (SystemInfo.isWindows && nativeExtensionError) {
        errorBuffer.insert(0, "<html><body>");
        errorBuffer.
          append("<br>Native compilation failed, please check that you have Ruby <a href=\"https://github.com/oneclick/rubyinstaller/wiki/Development-Kit\">DevKit</a> installed\n");
        errorBuffer.append("</body></html>");
        return errorBuffer.toString().replace("\n", "<br>");
      }
      return errorBuffer.toString();
    }
    return null;

  }

  public static boolean hasUpdatableGems(final Sdk sdk, List<List<GemInfo>> gemsToTest) {
    for (List<GemInfo> gemInfos : gemsToTest) {
      for (GemInfo gem : gemInfos) {
        // Stops at the first gem that is invalid but has a replacement.
        if (isInvalidAndHasReplacement(sdk, gem)) return true;
      }
    }
    return false;
  }

  public static CollectionComboBoxModel buildGemVersionsModel(List<GemInfo> gems, boolean addLatest, @Nullable String defaultVersion, final boolean gitRef) {
    // A Ref holds the flag because the anonymous mapper cannot assign a local variable of the
    // enclosing method.
    final Ref<Boolean> hasGitGem = new Ref<Boolean>(false);
    List<String> list = ContainerUtil.map(gems, new Function<GemInfo, String>() {
      public String fun(GemInfo gemInfo) {
        String ref = gemInfo.getRef();
        StringBuilder buffer = new StringBuilder(gemInfo.getVersion());
        if (gemInfo.isGit()) {
          hasGitGem.set(true);
          if (gitRef && ref != null) {
            // When gitRef is set, git gems show at most the first six characters of their ref. For
            // example, version 1.2.0 with ref abcdef123 gives "1.2.0 [abcdef]".
            buffer.append(" [").append(ref.substring(0, Math.min(6, ref.length()))).append("]");
          }
        }
        return buffer.toString();
      }
    });
    // Duplicates are removed by comparing the labels, so gems that produce the same label collapse
    // into one entry.
    ContainerUtil.removeDuplicates(list);
    Collections.sort(list, GemInstallAction.COMPARATOR);
    // The latest entry names the first version after sorting. It is left out when any gem comes
    // from git or when the list is empty.
    if (addLatest && !hasGitGem.get() && !list.isEmpty()) {
      list.add(0, RBundle.message("gems.add.dialog.latest") + " (" + list.get(0) + ")");
    }
    if (defaultVersion != null) {
      // Prepended after the latest entry, so a default version always comes first and becomes the
      // selected item.
      list.add(0, defaultVersion);
    }
    // Selects the first entry, or nothing when the list is empty.
    return new CollectionComboBoxModel(list, list.size() > 0 ? list.get(0) : null);
  }

  public static Rectangle getRowBounds(final JTable table, int firstRow, int lastRow) {
    // Column -1 is passed for both rows, and the union covers both rows vertically. Then x and
    // width are overwritten so the rectangle spans the table's whole width inside its insets.
    final Rectangle cellRect = table.getCellRect(firstRow, -1, true).union(table.getCellRect(lastRow, -1, true));
    Insets insets = table.getInsets();
    cellRect.x = insets.left;
    cellRect.width = table.getWidth() - insets.left - insets.right;
    return cellRect;
  }

  public static void showNoRubygemsError(@Nullable Project project, @NotNull Sdk sdk) {
    Messages.showErrorDialog(
      project, UIUtil.wrapToHtmlWithLabelFont(RBundle.message("gems.not.installed.for.sdk", sdk.getName())),
      RBundle.message("gems.version.not.detected")
    );
  }

  /**
   * Collects requirements of the module that are not satisfied by the gems of the table model.
   *
   * @param sdk            sdk to look up full gem information in
   * @param model          model of the gems table
   * @param module         module whose requirements are checked
   * @param gemDiff        not used
   * @param includeVersion passed to the module's requirements holder
   * @return unsatisfied requirements; empty if there is no module
   */
  @NotNull
  public static Set<GemRequirement> getUnsatisfiedDependencies(@Nullable final Sdk sdk, @NotNull final GemTableModel model, @Nullable final Module module, Collection<GemRequirement> gemDiff, boolean includeVersion) {
    // Full gem data is looked up for every model gem before matching; without a module the result
    // is an empty set.
    List<GemInfo> gems = GemSearchUtil.getFullGems(sdk, model.getAllGems());
    Set<GemRequirement> gemsToRequire = new HashSet<GemRequirement>();
    if (module != null) {
      // The resolver gets no SDK and uses the model's gems as both the available set and the
      // selected set.
      final GemRequirementsResolver originalResolver = new GemRequirementsResolver(null, gems, gems);
      // The module's declared requirements are added when no model gem matches them. They skip the
      // disabled check that is applied below to the resolver's results.
      addUnsatisfiedRequirements(gemsToRequire, gems, Arrays.asList(GemRequirementsHolder.getInstance(module).getRequirements(includeVersion)));
      for (GemRequirement requirement : originalResolver.getUnsatisfiedRequirements()) {
        if (!DisabledGemRequirementsHolder.getInstance(module.getProject()).isDisabled(module, requirement)) {
          gemsToRequire.add(requirement);
        }
      }
    }
    return gemsToRequire;
  }

  private static void addUnsatisfiedRequirements(Set<GemRequirement> gemsToRequire, Collection<GemInfo> availableGems, Collection<GemRequirement> requirements) {
    for (GemRequirement requirement : requirements) {
      // Adds each requirement that no available gem satisfies; the set drops duplicates.
      if (GemSearchUtil.findGem(availableGems, requirement) == null) {
        gemsToRequire.add(requirement);
      }
    }
  }

  /**
   * Client property key under which the table holds its Sdk, read by getSelectedFullGem.
   */
  @NonNls
  public static final String SDK = "Sdk";
}
