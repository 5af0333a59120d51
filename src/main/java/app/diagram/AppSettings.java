package app.diagram;

/** The application settings, held in the one settings store. */
public final class AppSettings {

    /**
     * The same object as Settings.INSTANCE; both names reach one store.
     */
    public static final Settings settings = Settings.INSTANCE;

    private AppSettings() {
    }
}
