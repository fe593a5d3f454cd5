// Stand-in for the IDE host platform: builds a YAML file's tree from the node positions that snakeyaml gives: one
// YAMLKeyValue per mapping entry, the entries of a mapping value (also inside sequences) as its children.
package org.jetbrains.yaml;

import com.intellij.lang.ParserDefinition;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.TreeElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.psi.YAMLFile;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.nodes.*;

import java.io.StringReader;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public class YAMLParserDefinition implements ParserDefinition {
  @NotNull
  public PsiFile createFile(@NotNull FileViewProvider viewProvider) {
    final YAMLFile file = new YAMLFile(viewProvider);
    final String text = viewProvider.getContents().toString();
    final Set<Node> seen = Collections.newSetFromMap(new IdentityHashMap<Node, Boolean>());
    try {
      for (Node document : new Yaml(new LoaderOptions()).composeAll(new StringReader(text))) {
        addEntries(file, document, seen);
      }
    }
    catch (YAMLException e) {
      // the entries read before the error stay
    }
    return file;
  }

  // an alias stands for a node met before: its entries are in the tree once, where the anchor is
  private static void addEntries(TreeElement parent, Node node, Set<Node> seen) {
    if (!seen.add(node)) {
      return;
    }
    if (node instanceof MappingNode) {
      for (NodeTuple tuple : ((MappingNode)node).getValue()) {
        final Node key = tuple.getKeyNode();
        final Node value = tuple.getValueNode();
        final String keyText = key instanceof ScalarNode ? ((ScalarNode)key).getValue() : null;
        final String valueText = value instanceof ScalarNode ? ((ScalarNode)value).getValue() : null;
        final YAMLKeyValue keyValue = new YAMLKeyValue(keyText, valueText);
        final int end = Math.max(key.getEndMark().getIndex(), seen.contains(value) ? 0 : value.getEndMark().getIndex());
        keyValue.setRange(key.getStartMark().getIndex(), end);
        parent.addChild(keyValue);
        addEntries(keyValue, value, seen);
      }
    }
    else if (node instanceof SequenceNode) {
      for (Node item : ((SequenceNode)node).getValue()) {
        addEntries(parent, item, seen);
      }
    }
  }
}
