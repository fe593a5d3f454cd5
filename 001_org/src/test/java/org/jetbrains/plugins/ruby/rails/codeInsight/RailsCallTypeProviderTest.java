/*
 * Opens one empty project for the class. Each test writes a Ruby file into it, runs the host's
 * FileStructurePopup action on that file, and captures what the action prints to standard output
 * as the structure text. The expected text is the file name, then the class, then the symbols that
 * the class's macros define, each level indented two more spaces.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import host.ApplicationImpl;
import host.Main;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

// The symbols that Rails macros define in a model's class, shown by the host's FileStructurePopup action.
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

  private static String structure(String name, String text) throws Exception {
    final File file = new File(app, name);
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes("UTF-8"));
    // System.out is swapped for a buffer and restored in finally, so a failing action cannot leave
    // standard output redirected.
    final PrintStream stdout = System.out;
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    try {
      ActionManager.getInstance().getAction("FileStructurePopup").actionPerformed(new AnActionEvent(new DataContext() {
        public Object getData(String dataId) {
          return PlatformDataKeys.PROJECT.getName().equals(dataId) ? project
                 : PlatformDataKeys.VIRTUAL_FILE.getName().equals(dataId) ? LocalFileSystem.getInstance().findFileByIoFile(file) : null;
        }
      }, new Presentation()));
    }
    finally {
      System.setOut(stdout);
    }
    return out.toString();
  }

  @Test
  public void macrosDefineSymbols() throws Exception {
    // belongs_to :author gives author, author=, create_author and build_author; has_many gives
    // comments and comments=; delegate gives name; alias_attribute gives title and title=.
    assertEquals("post.rb\n  Post\n    author\n    author=\n    create_author\n    build_author\n    comments\n    comments=\n    name\n" +
                 "    title\n    title=\n",
                 structure("app/models/post.rb", "class Post < ActiveRecord::Base\n  belongs_to :author\n" +
                                                 "  has_many :comments, :dependent => :destroy\n  delegate :name, :to => :author\n" +
                                                 "  alias_attribute :title, :name\nend\n"));
  }

  @Test
  public void attrInternalMakesReaderAndWriter() throws Exception {
    // The file sits at the project root rather than under app/models, and attr_internal still
    // yields a reader and a writer.
    assertEquals("note.rb\n  Note\n    body\n    body=\n", structure("note.rb", "class Note\n  attr_internal :body\nend\n"));
  }
}
