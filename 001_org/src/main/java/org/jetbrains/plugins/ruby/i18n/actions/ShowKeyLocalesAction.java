/*
 * Runs as an editor action. It finds the translation call under the caret, resolves its key and
 * reports the locales of the module's i18n dictionary that hold or lack that key, as an
 * information notification. update enables it only when getModule and getKey both succeed for the
 * current event. actionPerformed checks the same conditions again before acting.
 */
package org.jetbrains.plugins.ruby.i18n.actions;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.i18n.I18nUtil;
import org.jetbrains.plugins.ruby.i18n.dictionary.I18nDictionary;

/**
 * Tells which locales hold the translation key at the caret, inside t('...') in a Rails view or a Ruby file, and which
 * miss it. A key that starts with a dot belongs to the view: ".title" in app/views/users/index.html.erb is
 * "users.index.title".
 */
public class ShowKeyLocalesAction extends AnAction {
  /**
   * Matches t or translate, optional spaces and an opening parenthesis, then a quote or a colon
   * for symbol keys; group 1 is the run of word characters and dots that follows.
   */
  @NonNls private static final Pattern TRANSLATE_CALL = Pattern.compile("\\bt(?:ranslate)?\\s*\\(?\\s*[\"':]([\\w.]+)");
  @NonNls private static final String GROUP_ID = "I18n";

  @Override
  public void update(AnActionEvent e) {
    final Module module = getModule(e);
    // getKey scans the whole document text, and this runs on each presentation update.
    e.getPresentation().setEnabled(module != null && I18nUtil.isI18nSupportEnabled(module) && getKey(e) != null);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    final Module module = getModule(e);
    String key = getKey(e);
    if (module == null || key == null || !I18nUtil.isI18nSupportEnabled(module)) {
      return;
    }
    if (key.startsWith(".")) {
      final String viewPrefix = I18nUtil.computeViewPrefix(getPsiFile(e));
      // Without a view prefix the leading dot is dropped: ".title" becomes "title".
      key = viewPrefix != null ? viewPrefix + key : key.substring(1);
    }
    final I18nDictionary dictionary = I18nUtil.getDictionary(module);
    // TreeSets sort the locales and drop duplicates. With all locales {de, en, fr} and found {en},
    // missing becomes {de, fr}.
    final Set<String> found = new TreeSet<String>(dictionary.getLocalesByKey(key));
    final Set<String> missing = new TreeSet<String>(dictionary.getAllLocales());
    missing.removeAll(found);
    Notifications.Bus.notify(new Notification(GROUP_ID, RBundle.message("i18n.key.locales.title", key),
                                              RBundle.message("i18n.key.locales.text", join(found), join(missing)),
                                              NotificationType.INFORMATION));
  }

  private static String join(Set<String> locales) {
    // An empty set shows the localized "none" text instead of an empty string.
    return locales.isEmpty() ? RBundle.message("i18n.key.locales.none") : StringUtil.join(locales.toArray(new String[locales.size()]), ", ");
  }

  @Nullable
  private static PsiFile getPsiFile(AnActionEvent e) {
    final Project project = e.getData(PlatformDataKeys.PROJECT);
    final VirtualFile file = e.getData(PlatformDataKeys.VIRTUAL_FILE);
    return project != null && file != null ? PsiManager.getInstance(project).findFile(file) : null;
  }

  @Nullable
  private static Module getModule(AnActionEvent e) {
    final PsiFile file = getPsiFile(e);
    // A file outside any module gives null, which disables the action.
    return file != null ? ModuleUtil.findModuleForPsiElement(file) : null;
  }

  // the key of the t('...') call that the caret stands in
  @Nullable
  private static String getKey(AnActionEvent e) {
    final Editor editor = e.getData(PlatformDataKeys.EDITOR);
    if (editor == null) {
      return null;
    }
    final int offset = editor.getCaretModel().getOffset();
    final Matcher matcher = TRANSLATE_CALL.matcher(editor.getDocument().getText());
    while (matcher.find()) {
      // The caret may sit one character past the match. For t('a.b') at offset 0 the match ends at
      // 6, so offsets 0 to 7 count, including the spot after the closing quote. The first match
      // from the top that covers the caret wins.
      if (matcher.start() <= offset && offset <= matcher.end() + 1) {
        return matcher.group(1);
      }
    }
    return null;
  }
}
