/*
 * Call type for association declarations that turns each evaluated name argument into symbols on
 * the enclosing class. Each name gets a reader and a writer, and a singular association also gets
 * create_ and build_ methods.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.plugins.ruby.rails.associations.AssociationsUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.BuildContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.FileSymbolTree;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RAbstractCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyEvalCallType;

public class AssociationCallType extends RubyEvalCallType {

    public AssociationCallType(@NonNls String name) {
        super(name, true);
        // Option hashes passed to the call are skipped, so only name arguments reach
        // buildSymbolsForArgument.
        withSkipHashArguments();
    }

    protected void buildSymbolsForArgument(FileSymbolTree symbolTree, Symbol classSymbol, RAbstractCall abstractCall,
                                           BuildContext buildContext, String arg) {
        // For an argument posts this defines posts and posts=, both pointing at the same call
        // element.
        symbolTree.defineSymbol(classSymbol, arg, Type.FIELD_READER, abstractCall.getCallElement());
        symbolTree.defineSymbol(classSymbol, arg + "=", Type.FIELD_WRITER, abstractCall.getCallElement());
        // The singular check applies only to RCall nodes; for example, author on a singular
        // association also gets create_author and build_author.
        if (abstractCall instanceof RCall && AssociationsUtil.isSingularAssociation((RCall)abstractCall)){
            symbolTree.defineSymbol(classSymbol, "create_" + arg, Type.INSTANCE_METHOD, abstractCall.getCallElement());
            symbolTree.defineSymbol(classSymbol, "build_" + arg, Type.INSTANCE_METHOD, abstractCall.getCallElement());
        }
    }

}
