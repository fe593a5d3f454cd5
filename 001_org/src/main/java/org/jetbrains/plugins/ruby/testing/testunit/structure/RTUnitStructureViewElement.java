/*
 * A structure view node for Test::Unit files that, besides what the base Ruby element shows, adds
 * `test`, `setup` and `teardown` calls as children. createTreeElement builds children of this same
 * type, so the extra call handling applies at every depth. Presentation gives test closures an
 * example icon and setup/teardown a method icon, keeping the call's own presentable text.
 */
package org.jetbrains.plugins.ruby.testing.testunit.structure;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Pair;

import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rspec.RSpecIcons;
import org.jetbrains.plugins.ruby.ruby.RubyIcons;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.structure.RubyStructureViewElement;
import org.jetbrains.plugins.ruby.testing.testunit.runConfigurations.TestUnitUtil;

public class RTUnitStructureViewElement extends RubyStructureViewElement {
  private static final Logger logger = Logger.getInstance(RTUnitStructureViewElement.class.getName());

  public RTUnitStructureViewElement(RPsiElement element) {
    super(element);
  }

  @Override
  @SuppressWarnings({"unchecked"})
  protected List<? extends RPsiElement> getElementPsiChildren() {
    // getValue() must be an RContainer here, otherwise the cast throws. The root file and the
    // nested containers produced by the base class are what reach this point.
    return ((RContainer) getValue()).getStatements();
  }

  @Override
  protected boolean processPsiChild(@NotNull RPsiElement psiChild, @NotNull List<RPsiElement> elementList) {
    // The base handling runs first, and only children it did not claim are checked for test calls.
    boolean superProcessed = super.processPsiChild(psiChild, elementList);

    if (superProcessed) {
      return true;
    }

    // Both plain calls and block calls qualify; the command name then decides whether the child is
    // added.
    if (psiChild instanceof RCall || psiChild instanceof RBlockCall) {
      RPossibleCall possibleCall = (RPossibleCall) psiChild;

      if (TestUnitUtil.isTestClosureCall(possibleCall) || TestUnitUtil.isTestClosureSetupTeardownCall(possibleCall)) {
        elementList.add(psiChild);
        return true;
      }
    }

    return false;
  }

  @Override
  protected RubyStructureViewElement createTreeElement(@NotNull RPsiElement psiElement) {
    return new RTUnitStructureViewElement(psiElement);
  }

  @Override
  public ItemPresentation getPresentation() {
    RPsiElement val = getValue();
    if (val instanceof RPossibleCall) {
      RPossibleCall possibleCall = (RPossibleCall) val;

      Pair<Icon, Icon> iconPair;
      // The same icon is used for both states of the pair. Calls that are neither tests nor
      // setup/teardown get no icon.
      if (TestUnitUtil.isTestClosureCall(possibleCall)) {
        iconPair = new Pair<Icon, Icon>(RSpecIcons.EXAMPLE_ACTIVE_NODE_ICON, RSpecIcons.EXAMPLE_ACTIVE_NODE_ICON);
      } else if (TestUnitUtil.isTestClosureSetupTeardownCall(possibleCall)) {
        iconPair = new Pair<Icon, Icon>(RubyIcons.RUBY_METHOD_NODE, RubyIcons.RUBY_METHOD_NODE);
      } else {
        iconPair = new Pair<Icon, Icon>(null, null);
      }

      ItemPresentation presentation = val.getPresentation();

      if (presentation == null) {
        logger.error("Presentation isn't defined for " + val.getClass().getName() + ".\n" +
          val.getText());
      }

      // Only the presentable text is kept; location and text attributes are left null.
      return new PresentationData(presentation.getPresentableText(), null, iconPair.first, iconPair.second, null);
    } else {
      return super.getPresentation();
    }
  }
}
