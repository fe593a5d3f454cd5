package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import com.intellij.openapi.components.ServiceManager;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * The call types that the call type providers register, by the name of the method called (an application service).
 */
public class RubyCallTypeRegistry {
  private final Map<String, RubyCallType> myCallTypes = new HashMap<String, RubyCallType>();

  public RubyCallTypeRegistry() {
    for (RubyCallTypeProvider provider : RubyCallTypeProvider.EP_NAME.getExtensions()) {
      provider.registerCallTypes(this);
    }
  }

  public static RubyCallTypeRegistry getInstance() {
    return ServiceManager.getService(RubyCallTypeRegistry.class);
  }

  public void registerCallTypes(RubyCallType... callTypes) {
    for (RubyCallType callType : callTypes) {
      myCallTypes.put(callType.getName(), callType);
    }
  }

  @Nullable
  public RubyCallType getCallType(@Nullable String command) {
    return myCallTypes.get(command);
  }
}
