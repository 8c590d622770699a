package com.draberix.ganpatibappa;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
