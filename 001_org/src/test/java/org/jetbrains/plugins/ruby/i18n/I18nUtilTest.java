/*
 * Builds a small Rails app in a fresh temporary folder before each test and checks what the
 * "Ruby.I18n.ShowKeyLocales" action reports for a key at the caret in a view. The view calls
 * t('.title') and t('.intro'), and the locales are given as two YAML files and one Ruby-hash file.
 * setUp subscribes to the application's notification topic, so each test reads the posted
 * notifications from the instance's list. showLocalesAt opens the project, runs the action and
 * closes the project on each call, so files changed between calls are seen. tearDown clears the
 * locales-folder property that one test sets.
 */
package org.jetbrains.plugins.ruby.i18n;

import com.intellij.notification.Notification;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.*;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import host.ApplicationImpl;
import host.Main;
import host.ProjectImpl;
import org.jetbrains.plugins.ruby.RubyVMOptions;
import org.jetbrains.plugins.ruby.i18n.locales.LocaleEntry;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

// The locales of a Rails app and their keys, asked for at a t('...') call of a view.
public class I18nUtilTest {
  /**
   * The same text is written to the view file and searched for the caret offset, so the two always
   * match.
   */
  private static final String VIEW = "<h1><%= t('.title') %></h1>\n<p><%= t('.intro') %></p>\n";

  @Rule
  public TemporaryFolder temp = new TemporaryFolder();
  private File app;
  private final List<Notification> notifications = new ArrayList<Notification>();

  @Before
  public void setUp() throws Exception {
    System.setProperty(PathManager.PROPERTY_CONFIG_PATH, temp.newFolder("config").getPath());
    System.setProperty(ApplicationImpl.UNIT_TEST_MODE_PROPERTY, "true");
    app = temp.newFolder("app");
    write("config/environment.rb", "");
    write("app/views/users/index.html.erb", VIEW);
    // en has both keys, de has only title, and fr (a Ruby hash) has only title, which is why title
    // is expected in all three locales and intro only in en.
    write("config/locales/en.yml", "en:\n  users:\n    index:\n      title: \"Users\"\n      intro: Welcome\n");
    write("config/locales/de.yml", "de:\n  users:\n    index:\n      title: Benutzer\n");
    write("config/locales/fr.rb", "{ :fr => { :users => { :index => { :title => \"Utilisateurs\" } } } }\n");
    // Every notification posted after this point is recorded, so a test can assert an exact count,
    // such as the single notification at the end of localesFolderSwitchOrNoFolder.
    ApplicationImpl.start().getMessageBus().connect().subscribe(Notifications.TOPIC, new Notifications() {
      public void notify(Notification notification) {
        notifications.add(notification);
      }
    });
  }

  @After
  public void tearDown() {
    System.clearProperty(RubyVMOptions.I18N_LOCALES_FOLDER);
  }

  /**
   * The path is relative to the app root, and missing parent folders are created first.
   */
  private void write(String path, String text) throws Exception {
    final File file = new File(app, path);
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes("UTF-8"));
  }

  // runs the action at the caret in the view as the launcher does; false when it is not enabled there
  private boolean showLocalesAt(String text) throws Exception {
    final ProjectImpl project = Main.openProject(app);
    final File view = new File(app, "app/views/users/index.html.erb");
    final Map<String, Object> data = new HashMap<String, Object>();
    data.put(PlatformDataKeys.PROJECT.getName(), project);
    data.put(PlatformDataKeys.VIRTUAL_FILE.getName(), LocalFileSystem.getInstance().findFileByIoFile(view));
    // The caret lands two characters into the searched text; ".title" starts at offset 11 of VIEW,
    // so the caret is at 13, inside the key's string literal.
    data.put(PlatformDataKeys.EDITOR.getName(), Main.createEditor(view, VIEW.indexOf(text) + 2));
    final AnActionEvent event = new AnActionEvent(new DataContext() {
      public Object getData(String dataId) {
        return data.get(dataId);
      }
    }, new Presentation());
    final AnAction action = ActionManager.getInstance().getAction("Ruby.I18n.ShowKeyLocales");
    action.update(event);
    // actionPerformed runs only when update enabled the action, and the returned flag is the one
    // update set.
    if (event.getPresentation().isEnabled()) {
      action.actionPerformed(event);
    }
    Main.closeProject(project);
    return event.getPresentation().isEnabled();
  }

  @Test
  public void keyOfTheViewIsFoundInEveryLocale() throws Exception {
    assertTrue(showLocalesAt(".title"));
    assertEquals(1, notifications.size());
    assertEquals("Translation key users.index.title", notifications.get(0).getTitle());
    // The expected locale list is alphabetical (de, en, fr), not the order in which the files were
    // written (en, de, fr).
    assertEquals("Found in: de, en, fr<br>Missing in: none", notifications.get(0).getContent());
  }

  @Test
  public void keyOnlyOneLocaleHasIsMissingInTheOthers() throws Exception {
    assertTrue(showLocalesAt(".intro"));
    assertEquals("Found in: en<br>Missing in: de, fr", notifications.get(0).getContent());
  }

  @Test
  public void rubyHashFileGivesItsLocaleKeysAndTranslations() throws Exception {
    final ProjectImpl project = Main.openProject(app);
    // The .rb locale file is parsed as Ruby, so the PSI file can be cast to RFile.
    final RFile file = (RFile)PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByIoFile(new File(app, "config/locales/fr.rb")));
    // The locale comes from the hash's top-level key, and keys are the nested hash keys joined
    // with dots.
    final LocaleEntry entry = LocaleEntry.create(file, new File(app, "config/locales").getPath());
    assertEquals("fr", entry.getLocale());
    assertEquals(Arrays.asList("users.index.title"), entry.getAllKeys());

    final List<PsiElement> translations = new ArrayList<PsiElement>();
    collectTranslations(file, translations);
    assertEquals(1, translations.size());
    assertTrue(translations.get(0) instanceof RAssoc);
    // Unlike the entries of getAllKeys, the full key of a translation element starts with its
    // locale.
    assertEquals("fr.users.index.title", I18nUtil.getFullKey(translations.get(0)));
    assertEquals("title", I18nUtil.getKeyText(translations.get(0)));
    assertEquals("Utilisateurs", I18nUtil.getTranslation(translations.get(0)));
    Main.closeProject(project);
  }

  /**
   * Depth-first walk that also descends into matched elements, so nested translation elements
   * would be collected too.
   */
  private static void collectTranslations(PsiElement element, List<PsiElement> result) {
    for (PsiElement child : element.getChildren()) {
      if (I18nUtil.isTranslationElement(child)) {
        result.add(child);
      }
      collectTranslations(child, result);
    }
  }

  @Test
  public void localesFolderSwitchOrNoFolder() throws Exception {
    write("translations/en.yml", "en:\n  users:\n    index:\n      title: Users\n");
    System.setProperty(RubyVMOptions.I18N_LOCALES_FOLDER, "translations");
    assertTrue(showLocalesAt(".title"));
    // Only translations/en.yml is counted, so the de and fr files still under config/locales are
    // not read while the property points elsewhere.
    assertEquals("Found in: en<br>Missing in: none", notifications.get(0).getContent());

    // a Rails app without config/locales has i18n off, even with a locales folder at its root
    System.clearProperty(RubyVMOptions.I18N_LOCALES_FOLDER);
    write("locales/en.yml", "en:\n  users: {}\n");
    // File.delete does not remove a folder that still has files, so the folder is emptied before
    // it is deleted.
    for (File file : new File(app, "config/locales").listFiles()) {
      assertTrue(file.delete());
    }
    assertTrue(new File(app, "config/locales").delete());
    // The action stays disabled and posts nothing, so the count is still the single notification
    // from the first half.
    assertFalse(showLocalesAt(".title"));
    assertEquals(1, notifications.size());
    final ProjectImpl project = Main.openProject(app);
    assertTrue(I18nUtil.getDictionary(project.getModule()).getAllLocales().isEmpty());
    Main.closeProject(project);
  }
}
