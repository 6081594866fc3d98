/*
 * Holds one memo's editable state: its component id, title, body, cursor position and a flag for
 * pending title or body changes. The title and body setters store "" for null, but both fields
 * stay null until first set, and no setter raises the flag itself.
 */
package com.valvirel.watasiha.memo2020;

public class Memo {
  private int componentId;
  private String title;
  private String body;
  private boolean titleOrBodyUpdated = false;
  private int cursorPosition = 0;

  public int getComponentId() {
    return componentId;
  }

  public void setComponentId(int componentId) {
    this.componentId = componentId;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = (title == null) ? "" : title;
  }

  public String getBody() {
    return body;
  }

  public void setBody(String body) {
    this.body = (body == null) ? "" : body;
  }

  public int getCursorPosition() {
    return cursorPosition;
  }

  public void setCursorPosition(int cursorPosition) {
    this.cursorPosition = cursorPosition;
  }

  public boolean isTitleOrBodyUpdated() {
    return titleOrBodyUpdated;
  }

  public void setTitleOrBodyUpdated(boolean titleOrBodyUpdated) {
    this.titleOrBodyUpdated = titleOrBodyUpdated;
  }
}
