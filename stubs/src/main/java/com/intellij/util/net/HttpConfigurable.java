// Stand-in for the IDE host platform: the HTTP proxy settings (none by default).
package com.intellij.util.net;

public class HttpConfigurable {
  private static final HttpConfigurable ourInstance = new HttpConfigurable();

  public boolean USE_HTTP_PROXY;
  public String PROXY_HOST;
  public int PROXY_PORT = 80;
  public boolean PROXY_AUTHENTICATION;
  public String PROXY_LOGIN;
  private String myPassword;

  public static HttpConfigurable getInstance() {
    return ourInstance;
  }

  public String getPlainProxyPassword() {
    return myPassword;
  }
}
