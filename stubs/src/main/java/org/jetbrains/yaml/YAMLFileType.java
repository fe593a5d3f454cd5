// Stand-in for the IDE host platform: the YAML file type of the host's YAML support (*.yml, *.yaml).
package org.jetbrains.yaml;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.LanguageFileType;
import org.jetbrains.annotations.NotNull;

public class YAMLFileType extends LanguageFileType {
  public static final Language LANGUAGE = new Language("yaml") {
  };
  public static final YAMLFileType YML = new YAMLFileType();

  private YAMLFileType() {
    super(LANGUAGE);
  }

  @NotNull
  public String getName() {
    return "YAML";
  }

  @NotNull
  public String getDescription() {
    return "YAML files";
  }

  @NotNull
  public String getDefaultExtension() {
    return "yml";
  }
}
