package com.jalvenex.xiaomage;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
