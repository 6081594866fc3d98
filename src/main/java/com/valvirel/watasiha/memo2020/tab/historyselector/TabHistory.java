/*
 * An immutable value describing one closed tab. Its type and content id identify what to reopen or
 * focus, while name and colors control how its row is drawn.
 */
package com.valvirel.watasiha.memo2020.tab.historyselector;

import com.valvirel.watasiha.memo2020.tab.Tab;

public class TabHistory {

  private final boolean isLocked;
  private final Tab.Type type;
  /**
   * Used with type to find an open tab to focus, or to open a new one.
   */
  private final int contentId;
  private final String name;
  /**
   * Colors are int color values passed straight to TextView's setTextColor and setBackgroundColor.
   */
  private final int textColor;
  private final int bgColor;

  public TabHistory(
      boolean isLocked,
      Tab.Type type,
      int contentId,
      String name,
      int textColor,
      int bgColor) {
    this.isLocked = isLocked;
    this.type = type;
    this.contentId = contentId;
    this.name = name;
    this.textColor = textColor;
    this.bgColor = bgColor;
  }

  public boolean isLocked() {
    return isLocked;
  }

  public Tab.Type getType() {
    return type;
  }

  public int getContentId() {
    return contentId;
  }

  public String getName() {
    return name;
  }

  public int getTextColor() {
    return textColor;
  }

  public int getBgColor() {
    return bgColor;
  }

}
