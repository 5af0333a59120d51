/*
 * Builds the notation metamodel in its constructor and supplies the Java classes behind it. The
 * constructor registers each class and feature through the ModelPackage helpers cls, attr, ref and
 * eenum, and it keeps local variables because NotationPackage.eINSTANCE is assigned only after it
 * returns. Factory.create maps a class name to its implementation, while the typed create methods
 * and the accessors go through NotationPackage.Literals, so they work only once construction has
 * finished. Every notation element also inherits the dd.di types and the extension data of
 * ExtensionPackage.
 */
package net.dalvavo.notation.impl;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.dc.Point;
import net.dalvavo.dd.dg.DGPackage;
import net.dalvavo.dd.dg.GraphicalElement;
import net.dalvavo.dd.di.DIPackage;
import net.dalvavo.dd.di.impl.DIPackageImpl;
import net.dalvavo.dd.impl.ModelObject;
import net.dalvavo.dd.impl.ModelPackage;
import net.dalvavo.model.extension.ExtensionPackage;
import net.dalvavo.notation.AnchorConstraint;
import net.dalvavo.notation.Curve;
import net.dalvavo.notation.DiagramElement;
import net.dalvavo.notation.DirectedRightAngleLine;
import net.dalvavo.notation.Edge;
import net.dalvavo.notation.GraphicalShape;
import net.dalvavo.notation.Line;
import net.dalvavo.notation.LineConstraint;
import net.dalvavo.notation.NotationFactory;
import net.dalvavo.notation.NotationPackage;
import net.dalvavo.notation.PointAnchor;
import net.dalvavo.notation.RightAngleCurve;
import net.dalvavo.notation.RightAngleLine;
import net.dalvavo.notation.Shape;
import net.dalvavo.notation.SideAnchor;
import net.dalvavo.notation.SideKind;
import net.dalvavo.notation.Vector;
import net.dalvavo.notation.mindmap.MMDiagram;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EcorePackage;

/**
 * The notation package. Shapes and edges are dd.di shapes and edges; StyledElement, Node and
 * Compartment have no Java interface of their own (a compartment is a notation DiagramElement).
 */
public class NotationPackageImpl extends ModelPackage implements NotationPackage {

    public NotationPackageImpl() {
        // The Factory passed here serves both name-based creation and the NotationFactory calls.
        super(eNS_URI, "notation", new Factory());
        EClass styled = cls("StyledElement", null, true);
        ref(styled, "style", EcorePackage.Literals.EOBJECT, true, false);
        // Three supertypes: the dd.di DiagramElement, StyledElement for the style, and Extensible
        // for extended and miniIcons. Reading ExtensionPackage.eINSTANCE here builds that package
        // first if it is not built yet.
        EClass element = cls("DiagramElement", DiagramElement.class, true, DIPackage.Literals.DIAGRAM_ELEMENT, styled,
                ExtensionPackage.eINSTANCE.extensible);
        EClass node = cls("Node", null, true, element);
        // Shape is both a dd.di Shape and a Node.
        EClass shape = cls("Shape", Shape.class, false, DIPackage.Literals.SHAPE, node);
        // Declared after Shape because this reference is typed to it: a node's labels are shapes.
        ref(node, "labels", shape, true, true);
        // The default is given as the string "true", so a shape whose flag was never set reads as
        // visible.
        attr(shape, "visible", EcorePackage.Literals.EBOOLEAN, "true");
        EClass compartment = cls("Compartment", null, false, element);
        // items is typed to any EObject.
        ref(compartment, "items", EcorePackage.Literals.EOBJECT, false, true);
        attr(compartment, "visible", EcorePackage.Literals.EBOOLEAN, "true");
        attr(compartment, "collapsed", EcorePackage.Literals.EBOOLEAN, null);
        // GraphicalShape extends the notation Shape and adds one graphicalElement reference to a
        // dd.dg graphic.
        ref(cls("GraphicalShape", GraphicalShape.class, false, shape), "graphicalElement",
                DGPackage.Literals.GRAPHICAL_ELEMENT, true, false);
        // Its five subclasses have no features of their own; the class an edge holds is itself the
        // routing style.
        EClass lineConstraint = cls("LineConstraint", LineConstraint.class, true);
        cls("Line", Line.class, false, lineConstraint);
        cls("Curve", Curve.class, false, lineConstraint);
        cls("RightAngleLine", RightAngleLine.class, false, lineConstraint);
        cls("DirectedRightAngleLine", DirectedRightAngleLine.class, false, lineConstraint);
        cls("RightAngleCurve", RightAngleCurve.class, false, lineConstraint);
        // The common type of both anchor kinds that an edge end can hold.
        EClass anchor = cls("AnchorConstraint", AnchorConstraint.class, true);
        EClass side = cls("SideAnchor", SideAnchor.class, false, anchor);
        // eenum wraps the Java SideKind constants, so get and eSet pass SideKind values directly.
        attr(side, "side", eenum("SideKind", SideKind.class, SideKind.values()), null);
        // By the SideAnchor rule, ratio 0.5 on the top side of bounds starting at x 10 with width
        // 100 gives x 60.
        attr(side, "ratio", EcorePackage.Literals.EDOUBLE, "0.5");
        EClass point = cls("PointAnchor", PointAnchor.class, false, anchor);
        // x and y hold the offset from the bounds origin that createAnchorConstraint sets.
        attr(point, "x", EcorePackage.Literals.EDOUBLE, null);
        attr(point, "y", EcorePackage.Literals.EDOUBLE, null);
        EClass edge = cls("Edge", Edge.class, false, DIPackage.Literals.EDGE, element);
        ref(edge, "lineConstraint", lineConstraint, true, false);
        // Each end has its own anchor reference, both typed to AnchorConstraint.
        ref(edge, "sourceAnchor", anchor, true, false);
        ref(edge, "targetAnchor", anchor, true, false);
        EClass vector = cls("Vector", Vector.class, false);
        attr(vector, "x", EcorePackage.Literals.EDOUBLE, null);
        attr(vector, "y", EcorePackage.Literals.EDOUBLE, null);
        // The only declared supertype of MMDiagram is the dd.di Diagram, not the notation
        // DiagramElement.
        cls("MMDiagram", MMDiagram.class, false, DIPackage.Literals.DIAGRAM);
    }

    static class Factory extends ModelPackage.Factory implements NotationFactory {

        @Override
        public EObject create(EClass eClass) {
            // Dispatches on the class name, so each case must spell a name registered in the
            // constructor; names with no case, such as Node or StyledElement, go to
            // ModelPackage.Factory.
            switch (eClass.getName()) {
            case "Shape": return new ShapeImpl(eClass);
            case "GraphicalShape": return new GraphicalShapeImpl(eClass);
            case "Edge": return new EdgeImpl(eClass);
            case "Line": return new LineImpl(eClass);
            case "Curve": return new CurveImpl(eClass);
            case "RightAngleLine": return new RightAngleLineImpl(eClass);
            case "DirectedRightAngleLine": return new DirectedRightAngleLineImpl(eClass);
            case "RightAngleCurve": return new RightAngleCurveImpl(eClass);
            case "SideAnchor": return new SideAnchorImpl(eClass);
            case "PointAnchor": return new PointAnchorImpl(eClass);
            case "Vector": return new VectorImpl(eClass);
            case "MMDiagram": return new MMDiagramImpl(eClass);
            // Compartment has no interface of its own, so it gets the plain notation element
            // class.
            case "Compartment": return new ElementImpl(eClass);
            default: return super.create(eClass);
            }
        }

        @Override
        public Vector createVector(double x, double y) {
            // Builds the object directly with the VECTOR class instead of going through create().
            Vector v = new VectorImpl(Literals.VECTOR);
            v.setX(x);
            v.setY(y);
            return v;
        }

        @Override
        public AnchorConstraint createAnchorConstraint(Bounds bounds, Point point) {
            PointAnchor a = new PointAnchorImpl(Literals.POINT_ANCHOR);
            // Stores the point relative to the bounds origin: point (150, 80) in bounds at (100,
            // 50) gives x 50 and y 30, while null bounds keep (150, 80). point must not be null.
            a.eSet(Literals.POINT_ANCHOR__X, point.getX() - (bounds == null ? 0 : bounds.getX()));
            a.eSet(Literals.POINT_ANCHOR__Y, point.getY() - (bounds == null ? 0 : bounds.getY()));
            return a;
        }

        /**
         * Side and ratio are left unset, so they read their feature defaults.
         */
        @Override public SideAnchor createSideAnchor() { return new SideAnchorImpl(Literals.SIDE_ANCHOR); }
        @Override public Shape createShape() { return new ShapeImpl(Literals.SHAPE); }
        @Override public GraphicalShape createGraphicalShape() { return new GraphicalShapeImpl(Literals.GRAPHICAL_SHAPE); }
        @Override public Edge createEdge() { return new EdgeImpl(Literals.EDGE); }
        @Override public Line createLine() { return new LineImpl(Literals.LINE); }
        @Override public Curve createCurve() { return new CurveImpl(Literals.CURVE); }
        @Override public RightAngleLine createRightAngleLine() { return new RightAngleLineImpl(Literals.RIGHT_ANGLE_LINE); }
        @Override public DirectedRightAngleLine createDirectedRightAngleLine() {
            return new DirectedRightAngleLineImpl(Literals.DIRECTED_RIGHT_ANGLE_LINE);
        }
        @Override public RightAngleCurve createRightAngleCurve() { return new RightAngleCurveImpl(Literals.RIGHT_ANGLE_CURVE); }
    }

    /** A notation element with no own accessors (a compartment). */
    public static class ElementImpl extends DIPackageImpl.DiagramElementImpl implements DiagramElement {

        public ElementImpl(EClass eClass) {
            super(eClass);
        }
    }

    /**
     * Extends the dd.di ShapeImpl for its inherited accessors and adds isVisible.
     */
    public static class ShapeImpl extends DIPackageImpl.ShapeImpl implements Shape {

        public ShapeImpl(EClass eClass) {
            super(eClass);
        }

        @Override public boolean isVisible() { return get(Literals.SHAPE__VISIBLE); }
    }

    /**
     * Subclasses the notation ShapeImpl, so it also answers isVisible.
     */
    public static class GraphicalShapeImpl extends ShapeImpl implements GraphicalShape {

        public GraphicalShapeImpl(EClass eClass) {
            super(eClass);
        }

        @Override
        public GraphicalElement getGraphicalElement() {
            return get(Literals.GRAPHICAL_SHAPE__GRAPHICAL_ELEMENT);
        }
    }

    public static class EdgeImpl extends DIPackageImpl.EdgeImpl implements Edge {

        public EdgeImpl(EClass eClass) {
            super(eClass);
        }

        @Override public LineConstraint getLineConstraint() { return get(Literals.EDGE__LINE_CONSTRAINT); }
        @Override public AnchorConstraint getSourceAnchor() { return get(Literals.EDGE__SOURCE_ANCHOR); }
        @Override public AnchorConstraint getTargetAnchor() { return get(Literals.EDGE__TARGET_ANCHOR); }
    }

    /**
     * Adds no accessors; it exists so that MMDiagram objects implement their interface.
     */
    public static class MMDiagramImpl extends DIPackageImpl.DiagramImpl implements MMDiagram {

        public MMDiagramImpl(EClass eClass) {
            super(eClass);
        }
    }

    public static class VectorImpl extends ModelObject implements Vector {

        public VectorImpl(EClass eClass) {
            super(eClass);
        }

        @Override public double getX() { return get(Literals.VECTOR__X); }
        @Override public void setX(double x) { eSet(Literals.VECTOR__X, x); }
        @Override public double getY() { return get(Literals.VECTOR__Y); }
        @Override public void setY(double y) { eSet(Literals.VECTOR__Y, y); }
    }

    public static class SideAnchorImpl extends ModelObject implements SideAnchor {

        public SideAnchorImpl(EClass eClass) {
            super(eClass);
        }

        @Override public SideKind getSide() { return get(Literals.SIDE_ANCHOR__SIDE); }
        @Override public void setSide(SideKind side) { eSet(Literals.SIDE_ANCHOR__SIDE, side); }
        @Override public double getRatio() { return get(Literals.SIDE_ANCHOR__RATIO); }
        @Override public void setRatio(double ratio) { eSet(Literals.SIDE_ANCHOR__RATIO, ratio); }
    }

    /**
     * Has no setters; the factory writes x and y through eSet.
     */
    public static class PointAnchorImpl extends ModelObject implements PointAnchor {

        public PointAnchorImpl(EClass eClass) {
            super(eClass);
        }

        @Override public double getX() { return get(Literals.POINT_ANCHOR__X); }
        @Override public double getY() { return get(Literals.POINT_ANCHOR__Y); }
    }

    /**
     * Marker class: a Line has no features, and its type alone selects straight routing.
     */
    public static class LineImpl extends ModelObject implements Line {
        public LineImpl(EClass eClass) { super(eClass); }
    }

    public static class CurveImpl extends ModelObject implements Curve {
        public CurveImpl(EClass eClass) { super(eClass); }
    }

    public static class RightAngleLineImpl extends ModelObject implements RightAngleLine {
        public RightAngleLineImpl(EClass eClass) { super(eClass); }
    }

    public static class DirectedRightAngleLineImpl extends ModelObject implements DirectedRightAngleLine {
        public DirectedRightAngleLineImpl(EClass eClass) { super(eClass); }
    }

    public static class RightAngleCurveImpl extends ModelObject implements RightAngleCurve {
        public RightAngleCurveImpl(EClass eClass) { super(eClass); }
    }
}
