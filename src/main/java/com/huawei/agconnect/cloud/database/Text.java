package com.huawei.agconnect.cloud.database;

/**
 * Indicates a long string, such as a document.
 *
 */
public final class Text {
    private String mContent;

    /**
     * Default constructor.
     * The field value is a 0-length string.
     */
    public Text() {
        mContent = "";
    }

    /**
     * Text constructor.
     *
     * @param content A string of texts.
     */
    public Text(String content) {
        // Null is stored as "", so after construction or set the content is never null, and get
        // and toString never return null.
        if (content == null) {
            mContent = "";
        } else {
            mContent = content;
        }
    }

    /**
     * Get the string set by a single text field.
     *
     * @return String
     *         Long text string.
     */
    public String get() {
        return mContent;
    }

    /**
     * Set the text string for a single text field.
     *
     * @param content Long text string.
     */
    public void set(String content) {
        if (content == null) {
            mContent = "";
        } else {
            mContent = content;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof Text)) {
            return false;
        }

        Text other = ((Text) obj);
        // Equality is by content. Text(null), Text() and Text("") are all equal, because each
        // holds "". hashCode uses the same string, so equal instances hash alike.
        return mContent == null
                ? other.mContent == null
                : mContent.equals(other.mContent);
    }

    @Override
    public int hashCode() {
        return mContent == null
                ? 0
                : mContent.hashCode();
    }

    @Override
    public String toString() {
        // Returns the content itself, never null.
        return mContent;
    }
}
