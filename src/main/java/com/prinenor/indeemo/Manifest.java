/*
 * Holds the app's custom permission name as a string constant, grouped in a nested class.
 */
package com.prinenor.indeemo;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.prinenor.indeemo.permission.C2D_MESSAGE";
  }
}
