/*
 * Holds one constant: the name of a custom permission in this package.
 */
package cn.zentelin.aligames;

public final class Manifest { 
  public static final class permission { 
    public static final java.lang.String JPUSH_MESSAGE="cn.zentelin.aligames.permission.JPUSH_MESSAGE";
  } 
}
