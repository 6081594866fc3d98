package com.valvirel.watasiha.memo2020;

/**
 * Shared character counter for the editor and the viewer. The type is stored by its enum name
 * in the preferences and set back through setType(String).
 */
public class CharacterCounter {
    public enum Type {
        ALL,
        EXCLUDE_NEWLINE,
        EXCLUDE_SPACE,
        EXCLUDE_NEWLINE_AND_SPACE
    }

    private static CharacterCounter instance;
    /**
     * ALL until setType is called, for example before the preferences are read.
     */
    private Type type = Type.ALL;

    private CharacterCounter() {
    }

    public static CharacterCounter getInstance() {
        if (instance == null) {
            instance = new CharacterCounter();
        }
        return instance;
    }

    /**
     * Counts code points, so a surrogate pair is one character. Spaces are the half-width and
     * the full-width (U+3000) space.
     */
    public int getCount(String text) {
        switch (type) {
            case EXCLUDE_NEWLINE:
                // "\r\n" removes two chars: "a\r\nb" counts 2 here and 4 with ALL.
                text = text.replaceAll("[\r\n]", "");
                break;
            case EXCLUDE_SPACE:
                text = text.replaceAll("[ \u3000]", "");
                break;
            case EXCLUDE_NEWLINE_AND_SPACE:
                text = text.replaceAll("[\r\n \u3000]", "");
                break;
        }
        // Example: "a" followed by an emoji counts 2, though length() is 3.
        return text.codePointCount(0, text.length());
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * An unknown or missing name gives ALL.
     */
    public void setType(String typeName) {
        Type newType = Type.ALL;
        // Enum names are unique, so at most one matches. A null name never equals one, so it gives
        // ALL.
        for (Type t : Type.values()) {
            if (t.name().equals(typeName)) {
                newType = t;
            }
        }
        this.type = newType;
    }
}
