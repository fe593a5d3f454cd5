/*
 * A per-project service, fetched through ServiceManager, that holds one keyword provider; the
 * provider tells whether a word is one of the five English step keywords.
 */
package org.jetbrains.plugins.ruby.cucumber.psi;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NonNls;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The Gherkin language of a project's features: its keywords.
 */
public class CucumberLanguageService {
  private final KeywordProvider myKeywordProvider = new KeywordProvider();

  public static CucumberLanguageService getInstance(Project project) {
    return ServiceManager.getService(project, CucumberLanguageService.class);
  }

  public KeywordProvider getKeywordProvider() {
    return myKeywordProvider;
  }

  public static class KeywordProvider {
    @NonNls private static final Set<String> STEP_KEYWORDS = new HashSet<String>(Arrays.asList("Given", "When", "Then", "And", "But"));

    /**
     * Matching is exact and case-sensitive, so "given" or "Given " is not a step keyword.
     */
    public boolean isStepKeyword(String keyword) {
      return STEP_KEYWORDS.contains(keyword);
    }
  }
}
