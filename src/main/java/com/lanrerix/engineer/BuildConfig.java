package com.lanrerix.engineer;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
