// Stand-in for the IDE host platform: registers the YAML file type (com.intellij.fileTypeFactory).
package org.jetbrains.yaml;

import com.intellij.openapi.fileTypes.FileTypeConsumer;
import com.intellij.openapi.fileTypes.FileTypeFactory;
import org.jetbrains.annotations.NotNull;

public class YAMLFileTypeFactory extends FileTypeFactory {
  public void createFileTypes(@NotNull FileTypeConsumer consumer) {
    consumer.consume(YAMLFileType.YML, "yml;yaml");
  }
}
