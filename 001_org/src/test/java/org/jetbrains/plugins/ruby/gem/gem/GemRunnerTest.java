/*
 * Runs the real gem and bundle commands of the project's Ruby SDK through GemRunner and
 * GemInstallUtil. It covers version and environment queries, listing and searching gem sources,
 * installing from a .gem file and from a local source, passing proxy credentials, running bundler
 * without a module, and cancelling an install that could not start. A project is opened once and
 * its module and SDK are shared, so a gem installed by one test, such as tgem, stays in the SDK
 * for later tests. Errors are checked in three places: the errors map filled by the install calls,
 * notifications posted on the message bus, and messages that are logged instead of shown.
 */
package org.jetbrains.plugins.ruby.gem.gem;

import com.intellij.notification.Notification;
import com.intellij.notification.Notifications;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.EmptyRunnable;
import com.intellij.util.net.HttpConfigurable;
import host.Main;
import host.ProjectImpl;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemInstallUtil;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.swing.SwingUtilities;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import static org.junit.Assert.*;

// Asking rubygems, and installing gems into the SDK.
public class GemRunnerTest {
  @ClassRule
  public static TemporaryFolder temp = new TemporaryFolder();
  private static ProjectImpl project;
  private static Sdk sdk;

  @BeforeClass
  public static void openProject() throws Exception {
    // messages are logged, not shown in a window that waits for a user
    System.setProperty("java.awt.headless", "true");
    System.setProperty(PathManager.PROPERTY_CONFIG_PATH, temp.newFolder("config").getPath());
    project = Main.openProject(temp.newFolder("app"));
    // Lets work queued on the event thread during opening finish before the SDK is looked up.
    SwingUtilities.invokeAndWait(EmptyRunnable.getInstance());
    sdk = RubySdkType.findRubySdkForModule(project.getModule());
  }

  private static void run(File dir, String... command) throws Exception {
    // The child process writes to the test's own output, and any nonzero exit fails the test.
    final Process process = new ProcessBuilder(command).directory(dir).inheritIO().start();
    assertEquals(0, process.waitFor());
  }

  // a gem "tgem" built with gem build, in a local gem source made with gem generate_index
  private static String localSource() throws Exception {
    // Writes the gem's files, builds tgem-0.1.0.gem, moves it into source/gems and indexes that
    // folder, giving the layout that gem generate_index works on.
    final File dir = temp.newFolder("tgem");
    new File(dir, "lib").mkdir();
    Files.write(new File(dir, "lib/tgem.rb").toPath(), "module Tgem; end\n".getBytes("UTF-8"));
    Files.write(new File(dir, "tgem.gemspec").toPath(), ("Gem::Specification.new do |s|\n  s.name = 'tgem'\n  s.version = '0.1.0'\n" +
                                                          "  s.summary = 'A test gem'\n  s.authors = ['Tester']\n" +
                                                          "  s.files = ['lib/tgem.rb']\nend\n").getBytes("UTF-8"));
    run(dir, "gem", "build", "tgem.gemspec");
    final File source = new File(dir, "source");
    new File(source, "gems").mkdirs();
    Files.move(new File(dir, "tgem-0.1.0.gem").toPath(), new File(source, "gems/tgem-0.1.0.gem").toPath());
    run(dir, "gem", "generate_index", "-d", source.getPath());
    // The source is returned as a file: URI so it can be passed to gem as a source address.
    return source.toURI().toString();
  }

  @Test
  public void versionAndEnvironment() {
    final String version = GemRunner.version(project, sdk, null);
    // The version must be at least two numbers joined by dots.
    assertTrue(version, version.matches("\\d+(\\.\\d+)+"));
    // The environment report must name the same rubygems version.
    assertTrue(GemRunner.environment(project, sdk, null).contains("RUBYGEMS VERSION: " + version));
  }

  @Test
  public void remoteSourcesFailCleanly() {
    final List<Notification> notifications = new ArrayList<Notification>();
    // Collects every notification posted on the application's message bus from here on.
    ApplicationManager.getApplication().getMessageBus().connect().subscribe(Notifications.TOPIC, new Notifications() {
      public void notify(Notification notification) {
        notifications.add(notification);
      }
    });
    final String version = GemRunner.version(project, sdk, null);
    // a source that does not answer lists nothing
    assertEquals("", GemRunner.list(project, sdk, "http://localhost:1/", null, version).trim());
    // Nothing answers at port 1 on localhost, so query returns an empty list. Neither this call
    // nor the list above posts a notification.
    assertEquals(Collections.<GemInfo>emptyList(), GemRunner.query(project, sdk, "http://localhost:1/", null, "rake"));
    assertTrue(notifications.isEmpty());
    // what rubygems reports on a source is shown
    assertNull(GemRunner.list(project, sdk, "gems.invalid", null, version));
    // Unlike the unanswering URL, this source makes list return null and post exactly one
    // notification, titled with the source and naming it in its content.
    assertEquals(1, notifications.size());
    assertEquals("Failed to load remote gems gems.invalid", notifications.get(0).getTitle());
    assertTrue(notifications.get(0).getContent(), notifications.get(0).getContent().contains("gems.invalid"));
  }

  @Test
  public void localGemIsInstalledAndAttached() throws Exception {
    final String source = localSource();
    // the .gem file itself is installed, and is not a module gem yet
    final Map<GemDependency, String> errors = new HashMap<GemDependency, String>();
    // The dependency's name is the path of the built .gem file in source/gems, with the
    // requirement >= 0.
    final GemDependency rawGem = GemDependency.create(new File(new URI(source)).getPath() + "/gems/tgem-0.1.0.gem", ">= 0");
    // After this install the SDK has tgem, while the module still does not.
    GemInstallUtil.installGemsDependencies(sdk, project.getModule(), Collections.singleton(rawGem), false, false, errors);
    assertEquals(Collections.<GemDependency, String>emptyMap(), errors);
    assertNotNull(GemSearchUtil.findGem(sdk, "tgem"));
    assertNull(GemSearchUtil.findGem(project.getModule(), "tgem"));

    // The local source answers a search for tgem.
    assertEquals("tgem", GemRunner.query(project, sdk, source, null, "tgem").get(0).getName());
    final GemDependency dependency = GemDependency.create("tgem", ">= 0", source, null, false, null, true, false, null);
    final Collection<GemInfo> installed =
      GemInstallUtil.installGems(sdk, project.getModule(), Collections.singleton(dependency), null, false, false, true, false, false, errors);
    assertEquals(Collections.<GemDependency, String>emptyMap(), errors);
    assertEquals("tgem", installed.iterator().next().getName());
    assertNotNull(GemSearchUtil.findGem(sdk, "tgem"));
    // the module is updated on the event thread
    SwingUtilities.invokeAndWait(EmptyRunnable.getInstance());
    // A second wait lets any work queued by tasks from the first wait also run before the module
    // is checked.
    SwingUtilities.invokeAndWait(EmptyRunnable.getInstance());
    assertNotNull(GemSearchUtil.findGem(project.getModule(), "tgem"));

    // a gem the source lacks fails with gem's error, which is shown
    final List<String> shown = new ArrayList<String>();
    // Because the setup runs headless, Messages logs under this logger name, so the handler
    // receives whatever would have been shown.
    final java.util.logging.Logger messages = java.util.logging.Logger.getLogger("#com.intellij.openapi.ui.Messages");
    final Handler handler = new Handler() {
      public void publish(LogRecord record) {
        shown.add(record.getMessage());
      }
      public void flush() {
      }
      public void close() {
      }
    };
    messages.addHandler(handler);
    final GemDependency missing = GemDependency.create("nosuchgem", ">= 0", source, null, false, null, true, false, null);
    // Tries to install a gem the source lacks; the error is stored in the same errors map under
    // that dependency.
    GemInstallUtil.installGems(sdk, project.getModule(), Collections.singleton(missing), null, false, false, false, false, true, errors);
    assertTrue(errors.get(missing), errors.get(missing).contains("nosuchgem"));
    // The message is shown from the event thread, so the test waits for it before removing the
    // handler.
    SwingUtilities.invokeAndWait(EmptyRunnable.getInstance());
    messages.removeHandler(handler);
    // Exactly one message must be shown, starting with the failure prefix twice and then the gem's
    // name on a new line.
    assertTrue(shown.toString(), shown.size() == 1 && shown.get(0).startsWith("Failed to install gems: Failed to install gems:\nnosuchgem"));
  }

  @Test
  public void proxyLoginReachesTheProxyButNotTheCommandLine() throws Exception {
    final HttpConfigurable proxy = HttpConfigurable.getInstance();
    // Port 0 picks a free port. The fake proxy listens only on the loopback address, with a
    // backlog of one.
    final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    final StringBuilder seen = new StringBuilder();
    final Thread proxyThread = new Thread() {
      public void run() {
        try {
          while (true) {
            try (Socket socket = server.accept()) {
              final BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
              // Reads request header lines until the blank line that ends them.
              for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) {
                seen.append(line).append('\n');
              }
              // the command lines of all processes, the gem's among them
              final Process ps = new ProcessBuilder("ps", "-eo", "args").redirectErrorStream(true).start();
              // The \A delimiter makes next() return the whole output in one piece.
              seen.append(new Scanner(ps.getInputStream(), "UTF-8").useDelimiter("\\A").next());
              // Each request gets a 502 answer, and then the connection is closed.
              socket.getOutputStream().write("HTTP/1.1 502 Bad Gateway\r\n\r\n".getBytes("UTF-8"));
            }
          }
        }
        catch (IOException e) {
          // the server is closed
        }
      }
    };
    proxyThread.start();
    proxy.USE_HTTP_PROXY = proxy.PROXY_AUTHENTICATION = true;
    proxy.PROXY_HOST = "127.0.0.1";
    proxy.PROXY_PORT = server.getLocalPort();
    proxy.PROXY_LOGIN = "tester";
    // The password has no public field, so it is set through the private myPassword field by
    // reflection.
    final Field password = HttpConfigurable.class.getDeclaredField("myPassword");
    password.setAccessible(true);
    password.set(proxy, "pr0xyPass");
    try {
      // The result of list is not checked; only what reached the proxy matters.
      GemRunner.list(null, sdk, "http://gems.invalid/", null, GemRunner.version(project, sdk, null));
    }
    finally {
      // Even if the call throws, proxy use is turned off again and the server is closed, which
      // also stops the proxy thread so join can return.
      proxy.USE_HTTP_PROXY = proxy.PROXY_AUTHENTICATION = false;
      server.close();
    }
    proxyThread.join();
    // The login and password must reach the proxy as a Basic Proxy-Authorization header carrying
    // the base64 form of login:password.
    assertTrue(seen.toString(), seen.toString().contains("Proxy-Authorization: Basic " +
                                                         Base64.getEncoder().encodeToString("tester:pr0xyPass".getBytes("UTF-8"))));
    // The plain password must not appear in the headers or in any process's command line.
    assertFalse(seen.toString(), seen.toString().contains("pr0xyPass"));
  }

  @Test
  public void bundlerRunsWithoutAModule() throws Exception {
    final CountDownLatch done = new CountDownLatch(1);
    // No project or module is given; the callback runs once bundle --version has finished.
    GemRunner.bundle(null, sdk, "--version", new Runnable() {
      public void run() {
        done.countDown();
      }
    }, null);
    // Fails if the callback has not run within 60 seconds.
    assertTrue(done.await(60, TimeUnit.SECONDS));
  }

  @Test
  public void installThatNeverRanCancelsTheRest() {
    // A .gem path that does not exist, so the install cannot start.
    final GemDependency broken = GemDependency.create("/nowhere/broken-1.0.gem", ">= 0");
    final GemDependency next = GemDependency.create("tgem", ">= 0");
    final Map<GemDependency, String> errors = new HashMap<GemDependency, String>();
    // The list has broken first, and both entries end up CANCELLED, including the one that was
    // never tried.
    GemInstallUtil.installGems(sdk, null, new ArrayList<GemDependency>(Arrays.asList(broken, next)), null, false, false, false, false, false,
                               errors);
    assertEquals(GemRunner.CANCELLED, errors.get(broken));
    assertEquals(GemRunner.CANCELLED, errors.get(next));
    // The SDK still lists its installed gems afterwards.
    assertFalse(GemManager.getInstance().getAllGems(sdk).isEmpty());
  }
}
