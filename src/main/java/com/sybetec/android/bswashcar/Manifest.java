/*
 * Exposes the app's custom JPush message permission name as a constant.
 */
package com.sybetec.android.bswashcar;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.sybetec.android.bswashcar.permission.JPUSH_MESSAGE";
  }
}
