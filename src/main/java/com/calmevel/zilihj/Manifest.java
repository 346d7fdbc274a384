package com.calmevel.zilihj;

/**
 * Permission names built from the application id com.calmevel.zilihj.
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.calmevel.zilihj.permission.C2D_MESSAGE";
    public static final String MIPUSH_RECEIVE="com.calmevel.zilihj.permission.MIPUSH_RECEIVE";
  }
}
