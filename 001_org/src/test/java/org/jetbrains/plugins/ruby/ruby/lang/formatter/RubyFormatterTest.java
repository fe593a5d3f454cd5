package org.jetbrains.plugins.ruby.ruby.lang.formatter;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import host.Main;
import host.ProjectImpl;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

// Job L3: the host's Reformat Code on a Ruby file applies the spacing rules through the plug-in's formatting model.
public class RubyFormatterTest {
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();
  private ProjectImpl project;

  @Before
  public void setUp() throws Exception {
    System.setProperty(PathManager.PROPERTY_CONFIG_PATH, temp.newFolder("config").getPath());
    project = Main.openProject(temp.newFolder("app"));
  }

  @After
  public void tearDown() throws Exception {
    Main.closeProject(project);
  }

  private String reformat(String text) throws Exception {
    final File file = new File(project.getBaseDir().getPath(), "greeter.rb");
    Files.write(file.toPath(), text.getBytes("UTF-8"));
    final Map<String, Object> data = new HashMap<String, Object>();
    data.put(PlatformDataKeys.PROJECT.getName(), project);
    data.put(PlatformDataKeys.VIRTUAL_FILE.getName(), LocalFileSystem.getInstance().findFileByIoFile(file));
    ActionManager.getInstance().getAction("ReformatCode").actionPerformed(new AnActionEvent(new DataContext() {
      public Object getData(String dataId) {
        return data.get(dataId);
      }
    }, new Presentation()));
    return new String(Files.readAllBytes(file.toPath()), "UTF-8");
  }

  @Test
  public void spacingRules() throws Exception {
    assertEquals("class Greeter\n" +
                 "  attr_reader :name\n" +
                 "\n" +
                 "  def initialize(name, greeting)\n" +
                 "    @list = [1, 2]\n" +
                 "    @list.each { |i| puts i }\n" +
                 "  end\n" +
                 "\n" +
                 "  private\n" +
                 "  def secret; end\n" +
                 "end\n",
                 reformat("class Greeter\n" +
                          "  attr_reader :name\n" +
                          "  def initialize(name,greeting)\n" +
                          "    @list = [1 ,2]\n" +
                          "    @list.each {|i| puts i}\n" +
                          "  end\n" +
                          "  private\n" +
                          "  def secret; end\n" +
                          "end\n"));
  }

  @Test
  public void heredocBlockCommentAndContinuedLineKeepTheirColumns() throws Exception {
    final String text = "def m\n" +
                        "  x = <<-EOS.strip\n" +
                        "text\n" +
                        "    EOS\n" +
                        "=begin\n" +
                        " note\n" +
                        "=end\n" +
                        "  z = 1 + \\\n" +
                        "        2\n" +
                        "end\n";
    assertEquals(text, reformat(text));
  }

  @Test
  public void fileThatDoesNotParseIsLeftAsItIs() throws Exception {
    assertEquals("def (\n      x =1\n", reformat("def (\n      x =1\n"));
  }
}
