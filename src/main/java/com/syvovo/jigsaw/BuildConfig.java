package com.syvovo.jigsaw;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
