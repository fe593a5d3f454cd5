// Stand-in for the IDE host platform: the running application.
package com.intellij.openapi.application;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.util.Computable;
import com.intellij.util.messages.MessageBus;

import java.util.concurrent.Future;

public interface Application extends ComponentManager, Disposable {
  void runWriteAction(Runnable action);

  <T> T runWriteAction(Computable<T> computation);

  void runReadAction(Runnable action);

  <T> T runReadAction(Computable<T> computation);

  void invokeLater(Runnable runnable);

  void invokeLater(Runnable runnable, ModalityState state);

  ModalityState getCurrentModalityState();

  void invokeAndWait(Runnable runnable);

  boolean isDispatchThread();

  default void assertIsDispatchThread() {
    if (!isDispatchThread()) {
      throw new IllegalStateException("Not on the event thread: " + Thread.currentThread().getName());
    }
  }

  boolean isUnitTestMode();

  boolean isHeadlessEnvironment();

  Future<?> executeOnPooledThread(Runnable action);

  MessageBus getMessageBus();
}
