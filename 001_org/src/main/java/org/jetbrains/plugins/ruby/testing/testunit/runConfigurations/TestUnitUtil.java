/*
 * Static helpers that decide whether a Ruby file or module uses Test::Unit and that find and name
 * ActiveSupport-style `test "..." do ... end` closures. File checks combine a pure name test with
 * a lookup of Test::Unit::TestCase in the file's symbol tree. Closures are recognised
 * syntactically by their command name. Their test names are derived by running a
 * RubyPsiInterpreter with a registered callable that captures the first call argument.
 * Module-level support depends on the Ruby SDK and on whether the test-unit gem is attached.
 */
package org.jetbrains.plugins.ruby.testing.testunit.runConfigurations;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.HashSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.FileSymbolTree;
import org.jetbrains.plugins.ruby.ruby.interpret.PsiCallable;
import org.jetbrains.plugins.ruby.ruby.interpret.RCallArguments;
import org.jetbrains.plugins.ruby.ruby.interpret.RubyPsiInterpreter;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;

public class TestUnitUtil {
    /**
     * Both fully qualified forms of the `test` declaration are listed, and both are resolved
     * against the scope and the name lookup below.
     */
    @NonNls static final String ACTIVE_SUPPORT_TEST_CLOSURE_FQN = "ActiveSupport::TestCase.test";
    @NonNls static final String ACTIVE_SUPPORT_TEST_CLOSURE_NEW_FQN = "ActiveSupport::Testing::Declarative.test";
    /**
     * Matched against the raw command name, without resolution, by isTestClosureCall and
     * getSimpleCoveringTestClosure.
     */
    @NonNls static final String ACTIVE_SUPPORT_TEST_CLOSURE_SHORT_NAME = "test";
    @NonNls static final String ACTIVE_SUPPORT_TEST_SETUP_SHORT_NAME = "setup";
    @NonNls static final String ACTIVE_SUPPORT_TEST_TEARDOWN_SHORT_NAME = "teardown";

    /**
     * Holds only the two fully qualified names, so scope checks here need a call that resolves and
     * never accept a bare `test`.
     */
    private static final HashSet<String> activeSupportTestClosureNames = new HashSet<String>(Arrays.asList(ACTIVE_SUPPORT_TEST_CLOSURE_FQN, ACTIVE_SUPPORT_TEST_CLOSURE_NEW_FQN));
    @NonNls private static final Set<String> testClosureShortNames = new HashSet<String>(Arrays.asList(ACTIVE_SUPPORT_TEST_CLOSURE_SHORT_NAME));

    /**
     * Used both as a file-name prefix and as the prefix of names derived from closures.
     */
    public static final String TUNIT_TEST_FILE_PREFIX = "test_";
    public static final String TEST_UNIT_GEM_NAME = "test-unit";
    private static final String[] testUnitGemNames = {TEST_UNIT_GEM_NAME};

    public static final String GENERATORS_R30_PREFIX = "test_unit:";

    private TestUnitUtil() {
    }

    public static boolean isInActiveSupportTestClosureScope(@NotNull PsiElement psiElement) {
        return RubyPsiInterpreter.isInResolvableCallScope(psiElement, activeSupportTestClosureNames, null);
    }

    /**
     * Both conditions must hold: the name check, with the `test_` prefix accepted, and a symbol
     * tree that defines Test::Unit::TestCase. A null tree gives false.
     */
    public static boolean isTestUnitFile(@Nullable VirtualFile virtualFile, @Nullable FileSymbolTree fileSymbolTree) {
        if (!isFileWithValidTestUnitFileName(virtualFile)) {
            return false;
        }

        return fileSymbolTree != null && TestUnitUtil.isTestUnitSupportLoaded(fileSymbolTree);
    }

    public static boolean isTestUnitSupportLoaded(@NotNull FileSymbolTree fileSymbolTree) {
        // The path is given as separate segments, so this finds the nested class
        // Test::Unit::TestCase.
        return fileSymbolTree.findSymbol(Type.CLASS, "Test", "Unit", "TestCase") != null;
    }

    @Nullable
    public static RBlockCall getSimpleCoveringTestClosure(@NotNull final PsiElement psiElement) {
        // Returns a result only when the covering `test` call carries a block, so a bare `test
        // "x"` with no block yields null.
        RPossibleCall possibleCall = RubyPsiInterpreter.getSimpleCallScope(psiElement, testClosureShortNames, null);
        if (possibleCall != null && possibleCall instanceof RBlockCall) {
            return (RBlockCall) possibleCall;
        }

        return null;
    }

    @Nullable
    public static String determineCurrentTestNameByTestClosure(@NotNull final PsiElement psiElement, boolean isPostRails30) {
        // Climbs to the nearest RPsiElement, so a leaf token or whitespace inside a closure also
        // works. If no such ancestor exists the result is null.
        RPsiElement scope = psiElement instanceof RPsiElement ? (RPsiElement) psiElement : PsiTreeUtil.getParentOfType(psiElement, RPsiElement.class);
        if (scope == null) {
            return null;
        }

        RubyPsiInterpreter interpreter = new RubyPsiInterpreter(isPostRails30);
        // A Ref holder is needed because the anonymous callable cannot assign a local variable. If
        // the callable fires more than once, each non-null argument overwrites the previous value.
        final Ref<String> testName = new Ref<String>();
        PsiCallable callable = new PsiCallable() {
            @Override
            public void processCall(RCallArguments arguments) {
                // If the first argument cannot be evaluated to a string, the name stays unset and
                // the method returns null. For example, `test "user can  log in"` gives
                // "test_user_can_log_in".
                String argument = arguments.evaluateArgument(0);
                if (argument != null) {
                    // test name is the 'test_' prefix plus the argument with whitespace replaced by underscores
                    testName.set(TUNIT_TEST_FILE_PREFIX + argument.replaceAll("\\s+", "_"));
                }
            }
        };

        // Only post-Rails-3.0 mode also registers the bare short name, so an unresolved `test`
        // call still produces a name.
        String[] closuresFqn = isPostRails30 ? new String[] {ACTIVE_SUPPORT_TEST_CLOSURE_FQN, ACTIVE_SUPPORT_TEST_CLOSURE_NEW_FQN, ACTIVE_SUPPORT_TEST_CLOSURE_SHORT_NAME} :
                new String[] {ACTIVE_SUPPORT_TEST_CLOSURE_FQN, ACTIVE_SUPPORT_TEST_CLOSURE_NEW_FQN};
        interpreter.registerCallable(callable, closuresFqn);
        interpreter.interpretCallsTreePath(scope, scope.getFileSymbolTree(), null);

        return testName.get();
    }

    public static boolean isTestClosureCall(@NotNull RPossibleCall possibleCall) {
        String expressionName = RubyPsiUtil.getCommandName(possibleCall);

        return expressionName != null && ACTIVE_SUPPORT_TEST_CLOSURE_SHORT_NAME.equals(expressionName);
    }

    public static boolean isTestClosureSetupTeardownCall(@NotNull RPossibleCall possibleCall) {
        String expressionName = RubyPsiUtil.getCommandName(possibleCall);

        return expressionName != null &&
            (ACTIVE_SUPPORT_TEST_SETUP_SHORT_NAME.equals(expressionName) || ACTIVE_SUPPORT_TEST_TEARDOWN_SHORT_NAME.equals(expressionName));
    }

    /**
     * A linear scan in statement order in which the first closure whose derived name equals
     * testName wins, so duplicate names resolve to the earliest one. Each candidate runs a fresh
     * interpreter.
     */
    @Nullable
    public static RPsiElement findValidTestClosure(@NotNull  String testName, @NotNull RClass emptyRailsTestClass, boolean isPostRails30) {
        for (RPsiElement closureCall : collectAllTestClosuresFrom(emptyRailsTestClass)) {
            String determinedTestName = determineCurrentTestNameByTestClosure(closureCall, isPostRails30);
            if (testName.equals(determinedTestName)) {
                return closureCall;
            }
        }

        return null;
    }

    @NotNull
    public static List<RPsiElement> collectAllTestClosuresFrom(@NotNull RClass emptyRailsTestClass) {
        List<RPsiElement> collectedClosures = new ArrayList<RPsiElement>();
        collectTestClosures(emptyRailsTestClass, collectedClosures);

        // When nothing is found, a shared immutable empty list is returned, so callers must not
        // add to the result. Otherwise they receive the new mutable list.
        List<RPsiElement> result = (collectedClosures.size() > 0) ? collectedClosures : Collections.<RPsiElement>emptyList();
        assert result != null;

        return result;
    }

    private static void collectTestClosures(RClass parent, List<RPsiElement> collectedClosures) {
        // Only direct statements of the class are checked, so test calls nested inside other
        // blocks or methods are not collected.
        for (RPsiElement child : parent.getStatements()) {
            if (child instanceof RPossibleCall) {
                RPossibleCall call = (RPossibleCall) child;

                if (isTestClosureCall(call)) {
                    collectedClosures.add(child);
                }
            }
        }
    }

    /**
     * The default accepts the `test_` prefix, which isTestUnitFile and the structure view provider
     * rely on.
     */
    public static boolean isFileWithValidTestUnitFileName(@Nullable VirtualFile virtualFile) {
        return isFileWithValidTestUnitFileName(virtualFile, true);
    }

    public static boolean isFileWithValidTestUnitFileName(@Nullable VirtualFile virtualFile, boolean checkForTestUnitPreRails30Files) {
        // Directories and missing files are rejected. The extension match is case-sensitive, so
        // "foo_test.RB" fails.
        if (virtualFile == null || virtualFile.isDirectory()) {
            return false;
        }
        if (!"rb".equals(virtualFile.getExtension())) {
            return false;
        }

        String fileNameWithoutExtension = virtualFile.getNameWithoutExtension();
        // Examples: "user_test.rb" and "UserTest.rb" pass, "test_user.rb" passes only when the
        // flag is true, and "user_spec.rb" fails.
        return fileNameWithoutExtension.endsWith("_test") 
                || fileNameWithoutExtension.endsWith("Test")
                || checkForTestUnitPreRails30Files && fileNameWithoutExtension.startsWith(TUNIT_TEST_FILE_PREFIX);
    }

    public static boolean isTestUnitSupportEnabled(@NotNull final Module module) {
        Sdk sdk = RubySdkType.findRubySdkForModule(module);
        return isTestUnitSupportEnabled(module, sdk);
    }

    public static boolean isTestUnitSupportEnabled(Module module, final Sdk sdk) {
        // Support is on when no SDK is known, when the SDK is Ruby 1.8, or when the test-unit gem
        // is attached to the module.
        return sdk == null || RubySdkType.isRuby18(sdk) || isTestUnitGemAttached(module);
    }

    public static boolean isTestUnitGemAttached(@NotNull final Module module) {
        // Checks the test-unit gem only; an empty array is passed for Rails plugin names.
        return GemUtil.isGemOrRailsPluginSupportEnabled(module, testUnitGemNames, ArrayUtil.EMPTY_STRING_ARRAY);
    }
}
