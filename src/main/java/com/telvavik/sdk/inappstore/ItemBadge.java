/*
 * Holds a badge's text, icon name and colors, with the colors stored as packed ARGB ints.
 */
package com.telvavik.sdk.inappstore;

import android.graphics.Color;

public class ItemBadge {
  private int backgroundColor;
  private String iconName;
  private String text;
  private int textColor;

  public int getBackgroundColor() {
    return backgroundColor;
  }

  public String getIconName() {
    return iconName;
  }

  public String getText() {
    return text;
  }

  public int getTextColor() {
    return textColor;
  }

  /**
   * Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
   * IllegalArgumentException on a string it does not recognize.
   */
  private void setBackgroundColor(String backgroundColor) {
    this.backgroundColor = Color.parseColor(backgroundColor);
  }

  private void setTextColor(String textColor) {
    this.textColor = Color.parseColor(textColor);
  }
}
