package com.braderel.kvstore;

public final class R {
  private R() {}
}
