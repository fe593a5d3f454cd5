// Stand-in for the IDE host platform: delivers messages of a topic to every subscribed handler, on the sender's thread.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class MessageBus {
  private final List<Object[]> mySubscriptions = new ArrayList<Object[]>();

  public MessageBusConnection connect() {
    return new MessageBusConnection() {
      public <L> void subscribe(Topic<L> topic, L handler) {
        synchronized (mySubscriptions) {
          mySubscriptions.add(new Object[]{this, topic, handler});
        }
      }

      public void disconnect() {
        synchronized (mySubscriptions) {
          for (Object[] subscription : new ArrayList<Object[]>(mySubscriptions)) {
            if (subscription[0] == this) {
              mySubscriptions.remove(subscription);
            }
          }
        }
      }
    };
  }

  public MessageBusConnection connect(Disposable parent) {
    final MessageBusConnection connection = connect();
    Disposer.register(parent, new Disposable() {
      public void dispose() {
        connection.disconnect();
      }
    });
    return connection;
  }

  @SuppressWarnings("unchecked")
  public <L> L syncPublisher(final Topic<L> topic) {
    return (L)Proxy.newProxyInstance(topic.getListenerClass().getClassLoader(), new Class[]{topic.getListenerClass()},
                                     new InvocationHandler() {
      public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() == Object.class) {
          return method.invoke(this, args);
        }
        final List<Object[]> subscriptions;
        synchronized (mySubscriptions) {
          subscriptions = new ArrayList<Object[]>(mySubscriptions);
        }
        for (Object[] subscription : subscriptions) {
          if (subscription[1] == topic) {
            try {
              method.invoke(subscription[2], args);
            }
            catch (InvocationTargetException e) {
              // A handler's exception ends delivery here, so later handlers of the topic get
              // nothing; the platform's message bus still delivers to the other handlers.
              throw e.getCause();
            }
          }
        }
        return null;
      }
    });
  }
}
