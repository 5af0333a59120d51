package app.diagram;

/**
 * A default instance
 */
public class DefaultInstance {

    /**  instance */
    public static DefaultInstance INSTANCE = new DefaultInstance();

    /**
     * private constructor
     */
    private DefaultInstance() {
    }
}
