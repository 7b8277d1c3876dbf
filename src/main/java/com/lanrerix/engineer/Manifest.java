/*
 * Holds the app's custom permission name as a single string constant.
 */
package com.lanrerix.engineer;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.lanrerix.engineer.permission.JPUSH_MESSAGE";
  }
}
