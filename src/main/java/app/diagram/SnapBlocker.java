package app.diagram;

/**
 * A constraint which prevents the {@link SnapHandler} from snapping.
 *
 */
public class SnapBlocker implements Constraint {

}
