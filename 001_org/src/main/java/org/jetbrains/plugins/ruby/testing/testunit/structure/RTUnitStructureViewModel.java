/*
 * The structure view model for Test::Unit files. It roots the tree in an
 * RTUnitStructureViewElement, makes test/setup/teardown calls leaves and auto-expands containers.
 * RBlockCall is added to the base suitable classes so that closures count as selectable elements.
 */
package org.jetbrains.plugins.ruby.testing.testunit.structure;

import com.intellij.ide.structureView.StructureViewTreeElement;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.structure.RubyStructureViewModel;
import org.jetbrains.plugins.ruby.testing.testunit.runConfigurations.TestUnitUtil;

public class RTUnitStructureViewModel extends RubyStructureViewModel {
    /**
     * The base array is copied with one spare slot that the static block fills. For example, a
     * base length of 3 gives an array of 4 with RBlockCall at index 3.
     */
    protected final static Class[] TUNIT_SUITABLE_CLASSES = Arrays.copyOf (SUITABLE_CLASSES, SUITABLE_CLASSES.length + 1, Class[].class);

    static {
       TUNIT_SUITABLE_CLASSES[SUITABLE_CLASSES.length] = RBlockCall.class;
    }

    public RTUnitStructureViewModel(RFile psiFile) {
        super(psiFile);
    }

    @Override
    @NotNull
    public StructureViewTreeElement getRoot() {
        return new RTUnitStructureViewElement(getPsiFile());
    }

    @Override
    public boolean isAlwaysLeaf(StructureViewTreeElement element) {
        // test, setup and teardown calls never expand, even when they carry blocks with their own
        // statements.
        if (super.isAlwaysLeaf(element)) {
            return true;
        }

        Object value = element.getValue();

        return value instanceof RPossibleCall &&
            (TestUnitUtil.isTestClosureCall((RPossibleCall) value) || TestUnitUtil.isTestClosureSetupTeardownCall((RPossibleCall) value));
    }


    @Override
    public boolean isAutoExpand(StructureViewTreeElement element) {
        if (super.isAutoExpand(element)) {
            return true;
        } else {
            Object value = element.getValue();
            // Any container auto-expands, so classes and modules open to show their tests.
            return value instanceof RContainer;
        }
    }

    @NotNull
    @Override
    protected Class[] getSuitableClasses() {
        return TUNIT_SUITABLE_CLASSES;
    }

}
