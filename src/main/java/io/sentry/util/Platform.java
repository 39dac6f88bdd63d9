package io.sentry.util;

public final class Platform {

  /** Android's runtime, ART as well as Dalvik, names its virtual machine "Dalvik". */
  private static final boolean IS_ANDROID = "Dalvik".equals(System.getProperty("java.vm.name"));

  private Platform() {}

  public static boolean isAndroid() {
    return IS_ANDROID;
  }
}
