package app.diagram;

import java.util.Properties;

/** Texts by key. */
public class MessageBundle {

    private final Properties texts;

    public MessageBundle(Properties texts) {
        this.texts = texts;
    }

    /** Null for a missing key. */
    public String getString(String key) {
        // A missing key gives null, not the key itself.
        return texts.getProperty(key);
    }
}
