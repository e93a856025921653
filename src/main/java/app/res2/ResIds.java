/*
 * Integer resource identifiers for three layouts, kept as compile-time constants.
 */
package app.res2;

public final class ResIds {

  public static final int LAYOUT_TRACK_ROW = 2130968638;
  public static final int LAYOUT_PLAYER = 2130969328;
  public static final int LAYOUT_HEADER = 2130969548;
}
