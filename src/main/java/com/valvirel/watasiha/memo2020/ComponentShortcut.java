/*
 * Value holder built from a stored row. The constructor turns the stored type number into a
 * Component.Type once. Afterwards only the name, position and colours can be changed through
 * setters; the type, the shortcut id and the component id stay as they were constructed.
 */
package com.valvirel.watasiha.memo2020;

/**
 * One row of component_shortcuts joined with its component: the shortcut id and position, plus
 * the component's type, id, name and colours.
 */
public class ComponentShortcut {
    private Component.Type type;
    private int id;
    /**
     * Id of the joined component, kept apart from the shortcut's own id in the field above.
     */
    private int componentId;
    private String componentName;
    private int position;
    private int textColor;
    private int bgColor;

    public ComponentShortcut(int typeValue, int shortcutId, int componentId, String componentName, int position, int textColor, int bgColor) {
        // The conversion happens here, so callers read the type through getType and never see the
        // stored number; Component decides what an unknown number turns into.
        this.type = Component.Type.toType(typeValue);
        this.id = shortcutId;
        this.componentId = componentId;
        this.componentName = componentName;
        this.position = position;
        this.textColor = textColor;
        this.bgColor = bgColor;
    }

    /**
     * The shortcut id, not the component id.
     */
    public int getId() {
        return id;
    }

    public Component.Type getType() {
        return type;
    }

    public int getComponentId() {
        return componentId;
    }

    public String getComponentName() {
        return componentName;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }
}
