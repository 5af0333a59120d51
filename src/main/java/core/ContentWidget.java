package core;

/**
 * The body figure of a view, whose bounds the selection highlight follows. A view tree marks
 * the figure by implementing this on it.
 */
public interface ContentWidget {

    /**
     * Together with the three getters below, this gives the bounds the selection highlight
     * follows.
     */
    double getX();

    double getY();

    double getWidth();

    double getHeight();
}
