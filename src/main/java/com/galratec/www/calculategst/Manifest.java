package com.galratec.www.calculategst;

/**
 * Holds the cloud-to-device messaging permission name, prefixed with the app package.
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission for cloud to device messaging.
     */
    public static final String C2D_MESSAGE="com.galratec.www.calculategst.permission.C2D_MESSAGE";
  }
}
