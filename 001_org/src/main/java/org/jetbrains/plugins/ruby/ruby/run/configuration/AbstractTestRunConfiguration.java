/*
 * Adds the test type, which defaults to TEST_SCRIPT, and a DRb flag to a Ruby run configuration.
 * Both are stored as extra options after the base class has read or written its own.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;

/**
 * A run configuration of tests: what it runs (its test type) and whether it runs them through DRb.
 */
public abstract class AbstractTestRunConfiguration<T> extends AbstractRubyRunConfiguration<T> {
  @NonNls private static final String TEST_TYPE = "TEST_TEST_TYPE";
  @NonNls private static final String DRB = "DRB";

  private TestType myTestType = TestType.TEST_SCRIPT;
  private boolean myDrbEnabled;

  protected AbstractTestRunConfiguration(Project project, ConfigurationFactory factory, String name) {
    super(project, factory, name);
  }

  public TestType getTestType() {
    return myTestType;
  }

  public void setTestType(TestType testType) {
    myTestType = testType;
  }

  public boolean isDrbEnabled() {
    return myDrbEnabled;
  }

  public void setDrbEnabled(boolean drbEnabled) {
    myDrbEnabled = drbEnabled;
  }

  public void readExternal(Element element) throws InvalidDataException {
    super.readExternal(element);
    try {
      // valueOf needs the exact constant name; an absent option keeps the current type, and
      // unknown text such as "ALL" becomes an InvalidDataException quoting the stored value.
      myTestType = TestType.valueOf(readOption(element, TEST_TYPE, myTestType.name()));
    }
    catch (IllegalArgumentException e) {
      throw new InvalidDataException("Not a test type: " + readOption(element, TEST_TYPE));
    }
    // An absent option keeps the current flag, and any text other than "true" gives false.
    myDrbEnabled = Boolean.parseBoolean(readOption(element, DRB, String.valueOf(myDrbEnabled)));
  }

  public void writeExternal(Element element) throws WriteExternalException {
    super.writeExternal(element);
    // name() writes the exact constant name that valueOf expects when the option is read back.
    writeOption(element, TEST_TYPE, myTestType.name());
    writeOption(element, DRB, String.valueOf(myDrbEnabled));
  }
}
