package app.diagram;

/**
 * A figure drawn by its stroke alone, such as a curve, whose dash pattern comes from the model.
 */
public interface StrokedFigure extends ModelHolder {
}
