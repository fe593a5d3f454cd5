/*
 * Popup action, shown with the generator icon, that lists Rails generators for the module in the
 * data context, using a GeneratorsPopupModel for the list. It reports generators only for a module
 * with Rails support. Before running, it looks up the module's Ruby SDK through findSdk and shows
 * an error dialog when there is none. warnIfActionCannotBePerformed repeats that check and shows a
 * generic error when an SDK does exist.
 */
package org.jetbrains.plugins.ruby.rails.actions.generators;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.Messages;

import java.awt.Component;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.RailsIcons;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.actions.AbstractActionsPopupAction;
import org.jetbrains.plugins.ruby.ruby.actions.AbstractActionsPopupModel;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;

public class GeneratorsPopupAction extends AbstractActionsPopupAction implements DumbAware {

    /**
     * Property key for the popup's search mask, handed out through getSearchMaskProperty.
     */
    @NonNls private static final String searchMaskProperty = "rails.run.generators.popup.search.mask";

    public GeneratorsPopupAction() {
        super(RailsIcons.GENERATOR_ICON);
    }

    @Nullable
    protected String getSearchMaskProperty() {
        return searchMaskProperty;
    }

    /**
     * Returns false after showing the SDK-not-set dialog when no Ruby SDK is found for the
     * context's module, and true otherwise.
     */
    protected boolean checkBeforePerform(DataContext context) {
        if (findSdk(context) == null) {
            showSdkNotSetError();
            return false;
        }
        return true;
    }

    protected String getFeatureId() {
        return "tools.ruby.rails.generators.popup";
    }

    /**
     * Picks the dialog by cause: a missing SDK gets the specific SDK message, and any other
     * failure gets the generic unknown-error message under the same title.
     */
    protected void warnIfActionCannotBePerformed(DataContext context) {
        final Sdk sdk = findSdk(context);
        if (sdk == null) {
            showSdkNotSetError();
        } else {
            Messages.showErrorDialog(RBundle.message("rails.generators.popup.execute.task.error.unknown"),
                    RBundle.message("rails.generators.popup.execute.task.error.title"));
        }
    }

    /**
     * True only when the context yields a module and that module has Rails support; a null module
     * gives false without asking the facet utility.
     */
    protected boolean hasContributors(DataContext context) {
        final Module module = RModuleUtil.getModule(context);
        return module != null && RailsFacetUtil.hasRailsSupport(module);
    }

    protected AbstractActionsPopupModel createModel(@NotNull final Project project, @NotNull final Component component) {
        return new GeneratorsPopupModel(project, component);
    }

    private void showSdkNotSetError() {
        Messages.showErrorDialog(RBundle.message("rails.generators.popup.execute.task.error.sdk.not.set"),
                RBundle.message("rails.generators.popup.execute.task.error.title"));
    }

    /**
     * The module may be null here when the context has none; a null result is treated by both
     * callers as "SDK not set".
     */
    @Nullable
    private Sdk findSdk(final DataContext context) {
        return RubySdkType.findRubySdkForModule(RModuleUtil.getModule(context));
    }

}
