// Stand-in for the IDE host platform: the application's table of SDKs (an application service); additions and removals
// are told on JDK_TABLE_TOPIC.
package com.intellij.openapi.projectRoots;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.util.messages.Topic;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class ProjectJdkTable {
  public static final Topic<Listener> JDK_TABLE_TOPIC = new Topic<Listener>("Project JDK table", Listener.class);

  private final List<Sdk> mySdks = new ArrayList<Sdk>();

  public interface Listener {
    void jdkAdded(Sdk sdk);

    void jdkRemoved(Sdk sdk);

    void jdkNameChanged(Sdk sdk, String previousName);
  }

  public static ProjectJdkTable getInstance() {
    return ServiceManager.getService(ProjectJdkTable.class);
  }

  public Sdk[] getAllJdks() {
    return mySdks.toArray(new Sdk[mySdks.size()]);
  }

  @Nullable
  public Sdk findJdk(String name) {
    for (Sdk sdk : mySdks) {
      if (sdk.getName().equals(name)) {
        return sdk;
      }
    }
    return null;
  }

  /**
   * No write action is checked in this stub, unlike the platform's table, which asserts write
   * access before adding or removing an SDK.
   */
  public void addJdk(Sdk sdk) {
    mySdks.add(sdk);
    ApplicationManager.getApplication().getMessageBus().syncPublisher(JDK_TABLE_TOPIC).jdkAdded(sdk);
  }

  public void removeJdk(Sdk sdk) {
    mySdks.remove(sdk);
    ApplicationManager.getApplication().getMessageBus().syncPublisher(JDK_TABLE_TOPIC).jdkRemoved(sdk);
  }
}
