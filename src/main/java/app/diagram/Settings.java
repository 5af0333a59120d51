package app.diagram;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The settings store. Defaults come from settings.properties on the class path; values set
 * while running override them.
 */
public class Settings {

    public static final Settings INSTANCE = new Settings();

    private final Properties values;

    /**
     * This runs once, when the class loads. An IOException while reading the resource fails class
     * initialisation.
     */
    private Settings() {
        Properties defaults = new Properties();
        try (InputStream in = Settings.class.getResourceAsStream("/settings.properties")) {
            // A missing resource leaves the defaults empty, so every getBoolean is false until it
            // is set.
            if (in != null) {
                defaults.load(in);
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        // The defaults are a separate backing table. setProperty writes only to values, so a set
        // value hides a default without changing it.
        values = new Properties(defaults);
    }

    /** False for a key with no value. */
    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(values.getProperty(key));
    }

    public void setBoolean(String key, boolean value) {
        values.setProperty(key, Boolean.toString(value));
    }
}
