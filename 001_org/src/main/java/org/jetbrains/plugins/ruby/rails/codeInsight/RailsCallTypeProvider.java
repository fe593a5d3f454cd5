/*
 * Declares the Rails-specific call types, covering attribute accessors, associations, scopes,
 * helpers and aliases, and registers them with the call type registry. Each call type matches a
 * method name and, where it defines symbols, turns the call's evaluated arguments into symbols on
 * the enclosing class. The constants are public static fields built once when the class loads.
 * registerCallTypes registers them together with three mattr reader, writer and accessor types,
 * which are created anew on each call.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.plugins.ruby.rails.RailsIcons;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.BuildContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.FileSymbolTree;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RAbstractCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyAliasCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyAttrCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeProvider;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeRegistry;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyEvalCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubySymbolDefiningCallType;
import org.jetbrains.plugins.ruby.ruby.presentation.RFieldAttrPresentationUtil;

public class RailsCallTypeProvider implements RubyCallTypeProvider {

  /**
   * Method names used as call-type names below.
   */
  @NonNls static final String ATTR_INTERNAL = "attr_internal";
  @NonNls static final String HELPER = "helper";
  @NonNls static final String HIDE_ACTIONS = "hide_action";
  @NonNls static final String HELPER_METHOD = "helper_method";
  @NonNls static final String DELEGATE = "delegate";
  @NonNls static final String CATTR_ACCESSOR = "cattr_accessor";
  @NonNls static final String ATTR_ACCESSOR_WITH_DEFAULTS = "attr_accessor_with_default";
  @NonNls static final String ADV_ATTR_ACCESSOR = "adv_attr_accessor";
  @NonNls static final String SET_TABLE_NAME = "set_table_name";

  /**
   * Field names for attr_internal get a leading underscore, so the argument name maps to the field
   * _name.
   */
  public static RubyCallType ATTR_INTERNAL_CALL = new RubyAttrCallType(ATTR_INTERNAL, true, true) {
    public String getFieldName(String eval) {
      return '_' + eval;
    }

  }.withIcon(RFieldAttrPresentationUtil.ATTR_ACCESSOR_ICON);

  /**
   * The flag pair (true, false) follows the reader pattern used by mattr_reader below, and it gets
   * the reader icon.
   */
  public static RubyCallType ATTR_READONLY_CALL = new RubyAttrCallType("attr_readonly", true, false).withIcon(RFieldAttrPresentationUtil.ATTR_READER_ICON);

  /**
   * Reader and writer symbol types are set to the class-field types, so cattr_accessor :x defines
   * class-level symbols for x and x=.
   */
  public static RubyCallType CATTR_ACCESSOR_CALL =
      new RubyAttrCallType(CATTR_ACCESSOR, true, true).withReadAccessor(Type.CLASS_FIELD_READER).
          withWriteAccessor(Type.CLASS_FIELD_WRITER).withIcon(RFieldAttrPresentationUtil.ATTR_ACCESSOR_ICON);

  public static RubyCallType ATTR_ACCESSOR_WITH_DEFAULTS_CALL =
          new RubyAttrCallType(ATTR_ACCESSOR_WITH_DEFAULTS, true, true).withIcon(RFieldAttrPresentationUtil.ATTR_ACCESSOR_ICON);

  /**
   * No icon is set here, as with the attribute, string, integer and float call types.
   */
  public static RubyCallType ADV_ATTR_ACCESSOR_CALL = new RubyAttrCallType(ADV_ATTR_ACCESSOR, true, true);
  public static RubyCallType DELEGATE_CALL = new DelegateCallType(DELEGATE);

  /**
   * The four association calls share AssociationCallType and the database association icon, and
   * differ only in the method name they match.
   */
  public static RubyCallType HAS_MANY_CALL =
      new AssociationCallType("has_many").withIcon(RailsIcons.EXPLICIT_ICON_DB_ASSOC_FIELD);

  public static RubyCallType HAS_AND_BELONGS_TO_MANY_CALL =
      new AssociationCallType("has_and_belongs_to_many").withIcon(RailsIcons.EXPLICIT_ICON_DB_ASSOC_FIELD);

  public static RubyCallType HAS_ONE_CALL =
      new AssociationCallType("has_one").withIcon(RailsIcons.EXPLICIT_ICON_DB_ASSOC_FIELD);

  public static RubyCallType BELONGS_TO_CALL =
      new AssociationCallType("belongs_to").withIcon(RailsIcons.EXPLICIT_ICON_DB_ASSOC_FIELD);

  /**
   * Defines symbols from the name arguments of fixtures, skipping option hashes.
   */
  public static RubyCallType FIXTURES_CALL =
      new RubySymbolDefiningCallType("fixtures").withSkipHashArguments();

  public static RubyCallType HELPER_CALL = new RubyCallType(HELPER, true);
  /**
   * Each evaluated argument of helper_method becomes a helper-method symbol on the class; for
   * example, helper_method :current_user defines current_user.
   */
  public static RubyCallType HELPER_METHOD_CALL = new RubyEvalCallType(HELPER_METHOD, true) {
    protected void buildSymbolsForArgument(FileSymbolTree symbolTree, Symbol classSymbol, RAbstractCall abstractCall,
                                           BuildContext buildContext, String evaluated) {
      symbolTree.defineSymbol(classSymbol, evaluated, RailsSymbolTypes.HELPER_METHOD_SYMBOL, abstractCall.getCallElement());
    }
  };

  public static RubyCallType HIDE_ACTION_CALL = new RubyCallType(HIDE_ACTIONS, true);

  /**
   * named_scope and scope both define class-field reader symbols from their name arguments and
   * skip option hashes; for example, scope :active yields a class-level active symbol.
   */
  public static RubyCallType NAMED_SCOPE_CALL =
      new RubySymbolDefiningCallType("named_scope", Type.CLASS_FIELD_READER).withSkipHashArguments();

  public static RubyCallType NAMED_SCOPE3_CALL =
      new RubySymbolDefiningCallType("scope", Type.CLASS_FIELD_READER).withSkipHashArguments();

  /**
   * set_table_name is matched as an eval call type without any override of its symbol building.
   */
  public static RubyCallType SET_TABLE_NAME_CALL = new RubyEvalCallType(SET_TABLE_NAME, true);

  /**
   * Builds symbols from the first argument only, and only when at least two arguments are
   * evaluated: attribute :price, :decimal builds symbols for price, while a lone attribute :price
   * builds none.
   */
  public static RubyCallType ATTRIBUTE_CALL = new RubyAttrCallType("attribute", true, true) {

    public void buildSymbols(FileSymbolTree symbolTree, Symbol classSymbol, RAbstractCall abstractCall,
                             BuildContext buildContext) {
      final List<String> evaluated = abstractCall.getEvaluatedCallArguments();
      if (evaluated.size() > 1){
        buildSymbolsForArgument(symbolTree, classSymbol, abstractCall, buildContext, evaluated.get(0));
      }
    }
  };

  /**
   * string, integer and float use the plain read-write attribute call type with no override.
   */
  public static RubyCallType STRING_CALL = new RubyAttrCallType("string", true, true);

  public static RubyCallType INTEGER_CALL = new RubyAttrCallType("integer", true, true);

  public static RubyCallType FLOAT_CALL = new RubyAttrCallType("float", true, true);

  /**
   * Acts only on exactly two evaluated arguments, passing the second before the first.
   * alias_attribute :title, :name processes name with title, then name= with title=. Any other
   * argument count defines nothing.
   */
  public static RubyCallType ALIAS_ATTRIBUTE_CALL = new RubyAliasCallType("alias_attribute") {

    public void buildSymbols(FileSymbolTree symbolTree, Symbol classSymbol, RAbstractCall abstractCall,
                             BuildContext buildContext) {
      final List<String> evaluated = abstractCall.getEvaluatedCallArguments();
      if (evaluated.size() == 2){
        doProcessAlias(symbolTree, abstractCall.getCallElement(), classSymbol, evaluated.get(1), evaluated.get(0),
                       Types.ATTR_METHODS, buildContext);
        doProcessAlias(symbolTree, abstractCall.getCallElement(), classSymbol, evaluated.get(1) + "=", evaluated.get(0) + "=",
                       Types.ATTR_METHODS, buildContext);
      }
    }
  };

  /**
   * Registers every constant declared above, then adds the mattr trio.
   */
  public void registerCallTypes(RubyCallTypeRegistry callTypeRegistry) {
    callTypeRegistry.registerCallTypes(
        ATTR_INTERNAL_CALL,
        HELPER_CALL,
        HELPER_METHOD_CALL,
        HIDE_ACTION_CALL,
        DELEGATE_CALL,
        CATTR_ACCESSOR_CALL,
        ATTR_ACCESSOR_WITH_DEFAULTS_CALL,
        ATTR_READONLY_CALL,
        HAS_MANY_CALL,
        HAS_AND_BELONGS_TO_MANY_CALL,
        HAS_ONE_CALL,
        BELONGS_TO_CALL,
        FIXTURES_CALL,
        ADV_ATTR_ACCESSOR_CALL,
        NAMED_SCOPE_CALL,
        NAMED_SCOPE3_CALL,
        SET_TABLE_NAME_CALL,
        ATTRIBUTE_CALL,
        STRING_CALL,
        INTEGER_CALL,
        FLOAT_CALL,
        ALIAS_ATTRIBUTE_CALL
    );

    // The mattr variants use class-field symbol types for both reading and writing.
    registerMattrCallTypes(callTypeRegistry, "mattr", Type.CLASS_FIELD_READER, Type.CLASS_FIELD_WRITER);
  }

  /**
   * Builds three call types from one prefix by appending _reader, _writer and _accessor, so prefix
   * mattr gives mattr_reader, mattr_writer and mattr_accessor. The flag pairs are (true, false),
   * (false, true) and (true, true), and each type gets the matching icon.
   */
  private static void registerMattrCallTypes(RubyCallTypeRegistry callTypeRegistry,
                                             @NonNls String prefix,
                                             Type readAccessor,
                                             Type writeAccessor) {
    RubyCallType reader = new RubyAttrCallType(prefix + "_reader", true, false).withReadAccessor(readAccessor).withIcon(RFieldAttrPresentationUtil.ATTR_READER_ICON);
    RubyCallType writer = new RubyAttrCallType(prefix + "_writer", false, true).withWriteAccessor(writeAccessor).withIcon(RFieldAttrPresentationUtil.ATTR_WRITER_ICON);
    RubyCallType accessor = new RubyAttrCallType(prefix + "_accessor", true, true).withReadAccessor(readAccessor).
        withWriteAccessor(writeAccessor).withIcon(RFieldAttrPresentationUtil.ATTR_ACCESSOR_ICON);
    callTypeRegistry.registerCallTypes(reader, writer, accessor);
  }
}
