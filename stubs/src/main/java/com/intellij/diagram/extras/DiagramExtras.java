// Stand-in for the IDE host platform: what a provider adds to its diagrams: element providers and drag and drop.
package com.intellij.diagram.extras;

import com.intellij.diagram.DiagramElementsProvider;
import com.intellij.diagram.extras.providers.DiagramDnDProvider;

public abstract class DiagramExtras<T> {
  public abstract DiagramElementsProvider<T>[] getElementsProviders();

  public abstract DiagramDnDProvider<T> getDnDProvider();
}
