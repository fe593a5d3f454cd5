package com.intellij.persistence.database.console;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;

/**
 * The main class of a console's JVM: loads the driver named by its argument, exports it on the loopback address and
 * prints the bridge to it, then lives until its standard input closes.
 */
public class RemoteJdbcServer {
  public static final String BRIDGE_PREFIX = "jdbc-bridge:";
  private static RemoteJdbcBridge ourDriver;

  public static void main(String[] args) throws Exception {
    System.setProperty("java.rmi.server.hostname", "127.0.0.1");
    ourDriver = RemoteJdbcBridge.Server.export(Class.forName(args[0]).newInstance());
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    final ObjectOutputStream out = new ObjectOutputStream(bytes);
    out.writeObject(ourDriver);
    out.close();
    System.out.println(BRIDGE_PREFIX + Base64.getEncoder().encodeToString(bytes.toByteArray()));
    System.out.flush();
    while (System.in.read() >= 0) {
    }
    System.exit(0);
  }
}
