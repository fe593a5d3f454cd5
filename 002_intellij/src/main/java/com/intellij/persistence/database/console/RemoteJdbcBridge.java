package com.intellij.persistence.database.console;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.sql.SQLException;

/**
 * An object of a console's JVM called from the IDE through RMI: a method by its name and parameter types. A
 * {@code java.sql} interface that a method returns is exported as a bridge of its own; on the IDE's side a bridge is a
 * proxy of the declared type. Only the JDK is used here: the console's JVM loads these classes beside the driver.
 */
public interface RemoteJdbcBridge extends Remote {
  /**
   * Listens on the loopback address only.
   */
  RMIServerSocketFactory LOOPBACK = new RMIServerSocketFactory() {
    public ServerSocket createServerSocket(int port) throws IOException {
      return new ServerSocket(port, 0, InetAddress.getByName("127.0.0.1"));
    }
  };

  Object invoke(String name, Class<?>[] types, Object[] args) throws Exception;

  class Server implements RemoteJdbcBridge {
    private final Object myTarget;

    public Server(Object target) {
      myTarget = target;
    }

    public static RemoteJdbcBridge export(Object target) throws RemoteException {
      return (RemoteJdbcBridge)UnicastRemoteObject.exportObject(new Server(target), 0, null, LOOPBACK);
    }

    public Object invoke(String name, Class<?>[] types, Object[] args) throws Exception {
      final Method method = myTarget.getClass().getMethod(name, types);
      method.setAccessible(true);
      final Object result;
      try {
        result = method.invoke(myTarget, args);
      }
      catch (InvocationTargetException e) {
        // the driver's own exception classes are not known to the IDE
        final Throwable cause = e.getCause();
        if (cause instanceof SQLException) {
          final SQLException sqlException = (SQLException)cause;
          throw new SQLException(sqlException.getMessage(), sqlException.getSQLState(), sqlException.getErrorCode());
        }
        throw new Exception(cause.toString());
      }
      final Class<?> type = method.getReturnType();
      return result != null && type.isInterface() && type.getName().startsWith("java.sql.") ? export(result) : result;
    }
  }

  class Client implements InvocationHandler {
    private final RemoteJdbcBridge myBridge;

    private Client(RemoteJdbcBridge bridge) {
      myBridge = bridge;
    }

    public static <T> T create(RemoteJdbcBridge bridge, Class<T> type) {
      return type.cast(Proxy.newProxyInstance(RemoteJdbcBridge.class.getClassLoader(), new Class[]{type}, new Client(bridge)));
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
      if (method.getDeclaringClass() == Object.class) {
        if (method.getName().equals("equals")) return proxy == args[0];
        if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
        return myBridge.toString();
      }
      final Object result = myBridge.invoke(method.getName(), method.getParameterTypes(), args);
      return result instanceof RemoteJdbcBridge ? create((RemoteJdbcBridge)result, method.getReturnType()) : result;
    }
  }
}
