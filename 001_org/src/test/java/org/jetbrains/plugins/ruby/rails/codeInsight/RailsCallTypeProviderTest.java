package org.jetbrains.plugins.ruby.rails.codeInsight;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiManager;
import host.ApplicationImpl;
import host.Main;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

// Job A3: the symbols that Rails macros define in a model's class, through the file symbol tree.
public class RailsCallTypeProviderTest {
  @ClassRule
  public static TemporaryFolder temp = new TemporaryFolder();
  private static Project project;
  private static File app;

  @BeforeClass
  public static void openProject() throws Exception {
    System.setProperty(ApplicationImpl.UNIT_TEST_MODE_PROPERTY, "true");
    System.setProperty(PathManager.PROPERTY_CONFIG_PATH, temp.newFolder("config").getPath());
    app = temp.newFolder("app");
    project = Main.openProject(app);
  }

  private static List<String> symbols(String name, String text) throws Exception {
    final File file = new File(app, name);
    Files.write(file.toPath(), text.getBytes("UTF-8"));
    final RFile rFile = (RFile)PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByIoFile(file));
    final Symbol model = rFile.getFileSymbolTree().getRoot().getChildren().get(0);
    final List<String> names = new ArrayList<String>();
    for (Symbol symbol : model.getChildren()) {
      names.add(symbol.getName() + (symbol.getType() == Type.INSTANCE_METHOD ? "()" : ""));
    }
    Collections.sort(names);
    return names;
  }

  @Test
  public void macrosDefineSymbols() throws Exception {
    assertEquals(Arrays.asList("author", "author=", "build_author()", "comments", "comments=", "create_author()", "name()", "title()", "title=()"),
                 symbols("post.rb", "class Post < ActiveRecord::Base\n  belongs_to :author\n  has_many :comments, :dependent => :destroy\n" +
                                    "  delegate :name, :to => :author\n  alias_attribute :title, :name\nend\n"));
  }

  @Test
  public void attrInternalMakesReaderAndWriter() throws Exception {
    assertEquals(Arrays.asList("body", "body="), symbols("note.rb", "class Note\n  attr_internal :body\nend\n"));
  }
}
