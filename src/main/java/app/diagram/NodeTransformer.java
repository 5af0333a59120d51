/*
 * Maps one ShapeChild to another through a single transform call.
 */
package app.diagram;

public interface NodeTransformer {
    ShapeChild transform(ShapeChild shapeChild);
}
