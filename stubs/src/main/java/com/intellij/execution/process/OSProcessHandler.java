// Stand-in for the IDE host platform: an operating system process: its output is read in its charset line by line on
// pooled threads and handed to the listeners (an unfinished line, such as a prompt, as soon as nothing more is ready);
// they are told of its end once both streams are read.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.Charset;

public class OSProcessHandler extends ProcessHandler {
  private final Process myProcess;
  private final String myCommandLine;
  private final Charset myCharset;

  public OSProcessHandler(Process process, String commandLine) {
    this(process, commandLine, Charset.defaultCharset());
  }

  public OSProcessHandler(Process process, String commandLine, Charset charset) {
    myProcess = process;
    myCommandLine = commandLine;
    myCharset = charset != null ? charset : Charset.defaultCharset();
  }

  public Charset getCharset() {
    return myCharset;
  }

  public OutputStream getProcessInput() {
    return myProcess.getOutputStream();
  }

  public Process getProcess() {
    return myProcess;
  }

  public String getCommandLine() {
    return myCommandLine;
  }

  protected void startReading() {
    final Thread stdout = reader(myProcess.getInputStream(), ProcessOutputTypes.STDOUT);
    final Thread stderr = reader(myProcess.getErrorStream(), ProcessOutputTypes.STDERR);
    final Thread waiter = new Thread(new Runnable() {
      public void run() {
        try {
          final int exitCode = myProcess.waitFor();
          stdout.join();
          stderr.join();
          notifyProcessTerminated(exitCode);
        }
        catch (InterruptedException e) {
          notifyProcessTerminated(-1);
        }
      }
    }, "process waiter: " + myCommandLine);
    waiter.setDaemon(true);
    waiter.start();
  }

  private Thread reader(final InputStream stream, final Key outputType) {
    final Thread thread = new Thread(new Runnable() {
      public void run() {
        final Reader reader = new InputStreamReader(stream, myCharset);
        final StringBuilder line = new StringBuilder();
        try {
          int c;
          while ((c = reader.read()) >= 0) {
            line.append((char)c);
            if (c == '\n' || !reader.ready()) {
              notifyTextAvailable(line.toString(), outputType);
              line.setLength(0);
            }
          }
        }
        catch (IOException ignored) {
        }
        if (line.length() > 0) {
          notifyTextAvailable(line.toString(), outputType);
        }
      }
    }, "process reader: " + myCommandLine);
    thread.setDaemon(true);
    thread.start();
    return thread;
  }

  public void destroyProcess() {
    myProcess.destroy();
  }
}
