// Stand-in for the IDE host platform: the test runner console: a tree of suites and tests beside a text console. It reads
// the test service messages ("##teamcity[testStarted name='...']" and the like) from the process output; other text
// goes to the console, and at the end the root shows the counts.
package com.intellij.execution.testframework.sm.runner;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMTRunnerConsoleView implements ConsoleView {
  private static final String PREFIX = "##teamcity[";
  /**
   * Only the attribute form name='value' is matched here. A message with one bare value, such as
   * ##teamcity[message 'text'], is accepted by the platform's parser, but in this stub it goes to
   * the console as plain text.
   */
  private static final Pattern MESSAGE = Pattern.compile("##teamcity\\[(\\w+)((?:\\s+\\w+='(?:[^'|]|\\|.)*')*)\\s*\\]");
  private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)='((?:[^'|]|\\|.)*)'");

  private final ConsoleViewImpl myConsole;
  private final SMTestProxy myRoot;
  private final DefaultMutableTreeNode myRootNode;
  private final DefaultTreeModel myTreeModel;
  private final JSplitPane myComponent;
  private final Map<SMTestProxy, DefaultMutableTreeNode> myNodes = new HashMap<SMTestProxy, DefaultMutableTreeNode>();
  private final StringBuilder myLine = new StringBuilder();
  private SMTestProxy myCurrentSuite;

  public SMTRunnerConsoleView(Project project, String testFrameworkName) {
    myConsole = new ConsoleViewImpl(project, false);
    myRoot = new SMTestProxy(testFrameworkName, true, null);
    myCurrentSuite = myRoot;
    myRootNode = new DefaultMutableTreeNode(myRoot);
    myNodes.put(myRoot, myRootNode);
    myTreeModel = new DefaultTreeModel(myRootNode);
    myComponent = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(new JTree(myTreeModel)), myConsole.getComponent());
  }

  public SMTestProxy getTestsRootNode() {
    return myRoot;
  }

  public ConsoleViewImpl getConsole() {
    return myConsole;
  }

  public JComponent getComponent() {
    return myComponent;
  }

  public void print(String text, ConsoleViewContentType contentType) {
    myConsole.print(text, contentType);
  }

  public void addMessageFilter(Filter filter) {
    myConsole.addMessageFilter(filter);
  }

  public void clear() {
    myConsole.clear();
  }

  public void attachToProcess(ProcessHandler processHandler) {
    processHandler.addProcessListener(new ProcessAdapter() {
      public void onTextAvailable(ProcessEvent event, Key outputType) {
        if (outputType != ProcessOutputTypes.STDOUT) {
          myConsole.print(event.getText(), ConsoleViewContentType.getConsoleViewType(outputType));
          return;
        }
        synchronized (myLine) {
          myLine.append(event.getText());
          int end;
          while ((end = myLine.indexOf("\n")) >= 0) {
            processLine(myLine.substring(0, end + 1));
            myLine.delete(0, end + 1);
          }
          // an unfinished line that is no service message goes out at once (a prompt)
          if (myLine.length() > 0 && !PREFIX.startsWith(myLine.toString()) && !myLine.toString().startsWith(PREFIX)) {
            processLine(myLine.toString());
            myLine.setLength(0);
          }
        }
      }

      public void processTerminated(ProcessEvent event) {
        synchronized (myLine) {
          if (myLine.length() > 0) {
            processLine(myLine.toString());
            myLine.setLength(0);
          }
        }
        myRoot.setFinished(myRoot.count(SMTestProxy.State.FAILED) > 0 || event.getExitCode() != 0
                           ? SMTestProxy.State.FAILED : SMTestProxy.State.PASSED, null);
        changed(myRoot);
      }
    });
  }

  private void processLine(String line) {
    final Matcher matcher = MESSAGE.matcher(line.trim());
    if (!line.startsWith(PREFIX) || !matcher.matches()) {
      myConsole.print(line, ConsoleViewContentType.NORMAL_OUTPUT);
      return;
    }
    final Map<String, String> attributes = new HashMap<String, String>();
    final Matcher attribute = ATTRIBUTE.matcher(matcher.group(2));
    while (attribute.find()) {
      // Only |n and |r become line ends here, and any other |x becomes x, so a |0xNNNN code is not
      // decoded to its character as the platform does.
      attributes.put(attribute.group(1), attribute.group(2).replaceAll("\\|n", "\n").replaceAll("\\|r", "\r").replaceAll("\\|(.)", "$1"));
    }
    final String name = attributes.get("name");
    final String type = matcher.group(1);
    if ("testSuiteStarted".equals(type)) {
      myCurrentSuite = add(new SMTestProxy(name, true, myCurrentSuite));
    }
    else if ("testSuiteFinished".equals(type) && myCurrentSuite != myRoot) {
      myCurrentSuite.setFinished(myCurrentSuite.count(SMTestProxy.State.FAILED) > 0 ? SMTestProxy.State.FAILED : SMTestProxy.State.PASSED, null);
      changed(myCurrentSuite);
      myCurrentSuite = myCurrentSuite.getParent();
    }
    else if ("testStarted".equals(type)) {
      add(new SMTestProxy(name, false, myCurrentSuite));
    }
    else if ("testFinished".equals(type) || "testFailed".equals(type) || "testIgnored".equals(type)) {
      final SMTestProxy test = findTest(name);
      final String message = attributes.get("message");
      test.setFinished("testFailed".equals(type) ? SMTestProxy.State.FAILED
                       : "testIgnored".equals(type) ? SMTestProxy.State.IGNORED : SMTestProxy.State.PASSED, message);
      changed(test);
      if (message != null && message.length() > 0) {
        myConsole.print(name + ": " + message + "\n", ConsoleViewContentType.ERROR_OUTPUT);
      }
      if (attributes.get("details") != null && attributes.get("details").length() > 0) {
        myConsole.print(attributes.get("details") + "\n", ConsoleViewContentType.ERROR_OUTPUT);
      }
    }
  }

  private SMTestProxy findTest(String name) {
    final java.util.List<SMTestProxy> children = myCurrentSuite.getChildren();
    for (int i = children.size() - 1; i >= 0; i--) {
      if (!children.get(i).isSuite() && children.get(i).getName().equals(name)) {
        return children.get(i);
      }
    }
    return add(new SMTestProxy(name, false, myCurrentSuite));
  }

  private SMTestProxy add(final SMTestProxy proxy) {
    final DefaultMutableTreeNode node = new DefaultMutableTreeNode(proxy);
    final DefaultMutableTreeNode parent = myNodes.get(proxy.getParent());
    myNodes.put(proxy, node);
    ApplicationManager.getApplication().invokeLater(new Runnable() {
      public void run() {
        myTreeModel.insertNodeInto(node, parent, parent.getChildCount());
      }
    });
    return proxy;
  }

  private void changed(final SMTestProxy proxy) {
    final DefaultMutableTreeNode node = myNodes.get(proxy);
    ApplicationManager.getApplication().invokeLater(new Runnable() {
      public void run() {
        myTreeModel.nodeChanged(node);
      }
    });
  }
}
