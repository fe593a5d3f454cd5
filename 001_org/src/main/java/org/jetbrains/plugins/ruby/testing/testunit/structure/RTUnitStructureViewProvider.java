/*
 * Supplies the Test::Unit structure view for a Ruby file. It requires a symbol tree and a
 * test-style file name. When the file's module is known, it also requires the activesupport gem
 * and the absence of every Shoulda gem. In any other case null is returned and no builder is
 * offered.
 */
package org.jetbrains.plugins.ruby.testing.testunit.structure;

import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.ide.structureView.StructureViewModel;
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.FileSymbolTree;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.structure.RubyFileStructureViewProvider;
import org.jetbrains.plugins.ruby.testing.shoulda.ShouldaUtil;
import org.jetbrains.plugins.ruby.testing.testunit.runConfigurations.TestUnitUtil;

public class RTUnitStructureViewProvider implements RubyFileStructureViewProvider {
    @Override
    @Nullable
    public StructureViewBuilder createStructureViewBuilder(@NotNull final RFile file) {
        FileSymbolTree fileSymbolTree = file.getFileSymbolTree();

        // Without a symbol tree nothing is built, even for a matching file name.
        if (fileSymbolTree == null) {
            return null;
        }

        // Only the file name is checked here, with the `test_` prefix accepted; the Test::Unit
        // class lookup is not performed.
        if (isInTestUnitFile(file)) {
            final Module module = ModuleUtil.findModuleForPsiElement(file);

            // A file with no module skips both gem checks and still gets the view.
            if (module != null) {
                if (GemSearchUtil.findGem(module, "activesupport") == null) {
                    return null;
                }

                // The presence of any one Shoulda gem suppresses this view.
                for (String shouldaGemName : ShouldaUtil.SHOULDA_GEM_NAMES) {
                    if (GemSearchUtil.findGem(module, shouldaGemName) != null) {
                        return null;
                    }
                }
            }

            // Each builder creates a new model on every request.
            return new TreeBasedStructureViewBuilder() {
                @Override
                @NotNull
                public StructureViewModel createStructureViewModel() {
                    return new RTUnitStructureViewModel(file);
                }
            };
        }

        return null;
    }

    /**
     * Protected and non-static, so a subclass can replace the file test while reusing the gem
     * checks.
     */
    protected boolean isInTestUnitFile(@NotNull RFile file) {
        return TestUnitUtil.isFileWithValidTestUnitFileName(file.getVirtualFile());
    }
}
