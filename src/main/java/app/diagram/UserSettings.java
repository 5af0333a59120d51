package app.diagram;

/** The user preferences, held in the one settings store. */
public final class UserSettings {

    /**
     * The same object as Settings.INSTANCE, not a copy; a change made through either is seen by
     * both.
     */
    public static final Settings INSTANCE = Settings.INSTANCE;

    private UserSettings() {
    }
}
