// Stand-in for the IDE host platform: a subscription to a message bus, ended by disconnect().
package com.intellij.util.messages;

public interface MessageBusConnection {
  <L> void subscribe(Topic<L> topic, L handler);

  void disconnect();
}
