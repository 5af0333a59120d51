package app.diagram;

/**
 * Context of one paint pass, handed unchanged from a node to its children.
 */
public class PaintContext {
}
