/*
 * Holds two integer constants: _all set to 0 and vm set to 1.
 */
package com.garvafen.mud.love;

public class BR {
  public static final int _all = 0;

  public static final int vm = 1;
}
