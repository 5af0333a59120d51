/*
 * Builds the DG graphics metamodel in code and supplies its factory and object classes. The
 * constructor registers an abstract GraphicalElement that carries a style, and the Style class
 * with its colour, number, font and marker features. It also registers the concrete graphic
 * classes, each a subclass of GraphicalElement with its own bounds, points or text. The factory
 * turns class names into the object classes, and each getter reads its value through a DGPackage
 * literal, so the names registered here are the ones those literals resolve.
 */
package net.dalvavo.dd.dg.impl;

import net.dalvavo.dd.dc.AlignmentKind;
import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.dc.DCPackage;
import net.dalvavo.dd.dc.Point;
import net.dalvavo.dd.dg.DGFactory;
import net.dalvavo.dd.dg.DGPackage;
import net.dalvavo.dd.dg.Ellipse;
import net.dalvavo.dd.dg.GraphicalElement;
import net.dalvavo.dd.dg.Group;
import net.dalvavo.dd.dg.Image;
import net.dalvavo.dd.dg.Line;
import net.dalvavo.dd.dg.Polyline;
import net.dalvavo.dd.dg.Rectangle;
import net.dalvavo.dd.dg.Text;
import net.dalvavo.dd.impl.ModelObject;
import net.dalvavo.dd.impl.ModelPackage;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EcorePackage;

public class DGPackageImpl extends ModelPackage implements DGPackage {

    public DGPackageImpl() {
        super(eNS_URI, "dg", new Factory());
        // True here marks the one class with no concrete implementation: GraphicalElementImpl is
        // abstract, and the factory has no case for it.
        EClass element = cls("GraphicalElement", GraphicalElement.class, true);
        // Style values, read by feature name (app.diagram.StyleAdapter); values a graphic's style
        // leaves unset come from its group's. A notation element's style is one too.
        EClass style = cls("Style", null, false);
        // The reference is declared on GraphicalElement, so every concrete graphic, groups
        // included, inherits it.
        ref(element, "style", style, true, false);
        for (String color : new String[] {"fill", "strokeColor", "fontColor", "selectionColor", "highlightColor"}) {
            ref(style, color, DCPackage.Literals.COLOR, true, false);
        }
        for (String number : new String[] {"fillOpacity", "strokeWidth", "strokeOpacity", "fontSize", "fontOpacity", "labelOffset"}) {
            attr(style, number, EcorePackage.Literals.EDOUBLE, null);
        }
        // The dash pattern is a list. An upper bound of -1 allows any number of entries, and
        // non-unique lets the same length repeat, as in 4, 2, 4, 2 for alternating dashes and
        // gaps.
        EAttribute dash = attr(style, "strokeDashLength", EcorePackage.Literals.EDOUBLE, null);
        dash.setUpperBound(-1);
        dash.setUnique(false);
        attr(style, "fontName", EcorePackage.Literals.ESTRING, null);
        attr(style, "fontBold", EcorePackage.Literals.EBOOLEAN, null);
        attr(style, "fontItalic", EcorePackage.Literals.EBOOLEAN, null);
        attr(style, "markers", EcorePackage.Literals.ESTRING, null).setUpperBound(-1);
        // The fourth argument is the supertype, so each concrete graphic inherits group and style
        // from GraphicalElement.
        EClass group = cls("Group", Group.class, false, element);
        // Members and group are the two ends of one association. Members is the contained list and
        // group the single back reference, so adding an element to a group's members also sets its
        // group, and moving it into another group removes it from the first.
        opposite(ref(group, "members", element, true, true), ref(element, "group", group, false, false));
        EClass text = cls("Text", Text.class, false, element);
        attr(text, "text", EcorePackage.Literals.ESTRING, null);
        // Each graphic that has bounds contains its own Bounds object, so one Bounds cannot sit in
        // two graphics; DCFactory.copyBounds gives a free copy.
        ref(text, "bounds", DCPackage.Literals.BOUNDS, true, false);
        attr(text, "alignment", DCPackage.Literals.ALIGNMENT_KIND, null);
        EClass rectangle = cls("Rectangle", Rectangle.class, false, element);
        ref(rectangle, "bounds", DCPackage.Literals.BOUNDS, true, false);
        attr(rectangle, "cornerRadius", EcorePackage.Literals.EDOUBLE, null);
        ref(cls("Ellipse", Ellipse.class, false, element), "bounds", DCPackage.Literals.BOUNDS, true, false);
        EClass image = cls("Image", Image.class, false, element);
        ref(image, "bounds", DCPackage.Literals.BOUNDS, true, false);
        attr(image, "source", EcorePackage.Literals.ESTRING, null);
        EClass line = cls("Line", Line.class, false, element);
        ref(line, "start", DCPackage.Literals.POINT, true, false);
        ref(line, "end", DCPackage.Literals.POINT, true, false);
        // Polyline points are a contained, ordered list, while Line holds exactly two single
        // points.
        ref(cls("Polyline", Polyline.class, false, element), "points", DCPackage.Literals.POINT, true, true);
    }

    static class Factory extends ModelPackage.Factory implements DGFactory {

        @Override
        public EObject create(EClass eClass) {
            // Classes without a case, namely GraphicalElement and the interface-less Style, go to
            // ModelPackage.Factory.create.
            switch (eClass.getName()) {
            case "Group": return new GroupImpl(eClass);
            case "Text": return new TextImpl(eClass);
            case "Rectangle": return new RectangleImpl(eClass);
            case "Ellipse": return new EllipseImpl(eClass);
            case "Image": return new ImageImpl(eClass);
            case "Line": return new LineImpl(eClass);
            case "Polyline": return new PolylineImpl(eClass);
            default: return super.create(eClass);
            }
        }

        /**
         * The typed creators bypass the switch and build the object class straight from the
         * matching literal.
         */
        @Override public Group createGroup() { return new GroupImpl(Literals.GROUP); }
        @Override public Text createText() { return new TextImpl(Literals.TEXT); }
        @Override public Rectangle createRectangle() { return new RectangleImpl(Literals.RECTANGLE); }
        @Override public Ellipse createEllipse() { return new EllipseImpl(Literals.ELLIPSE); }
        @Override public Image createImage() { return new ImageImpl(Literals.IMAGE); }
        @Override public Line createLine() { return new LineImpl(Literals.LINE); }
        @Override public Polyline createPolyline() { return new PolylineImpl(Literals.POLYLINE); }
    }

    /**
     * Holds the group getter that every graphic object class shares.
     */
    public abstract static class GraphicalElementImpl extends ModelObject implements GraphicalElement {

        protected GraphicalElementImpl(EClass eClass) {
            super(eClass);
        }

        @Override public Group getGroup() { return get(Literals.GRAPHICAL_ELEMENT__GROUP); }
    }

    public static class GroupImpl extends GraphicalElementImpl implements Group {

        public GroupImpl(EClass eClass) {
            super(eClass);
        }

        @Override public EList<GraphicalElement> getMembers() { return get(Literals.GROUP__MEMBERS); }
        /**
         * Returns the same list object as getMembers, so a change made through either name is seen
         * by both.
         */
        @Override public EList<GraphicalElement> getElements() { return getMembers(); }
    }

    public static class TextImpl extends GraphicalElementImpl implements Text {

        public TextImpl(EClass eClass) {
            super(eClass);
        }

        @Override public String getText() { return get(Literals.TEXT__TEXT); }
        @Override public String getContent() { return getText(); }
        @Override public Bounds getBounds() { return get(Literals.TEXT__BOUNDS); }
        @Override public AlignmentKind getAlignment() { return get(Literals.TEXT__ALIGNMENT); }
    }

    public static class RectangleImpl extends GraphicalElementImpl implements Rectangle {

        public RectangleImpl(EClass eClass) {
            super(eClass);
        }

        @Override public Bounds getBounds() { return get(Literals.RECTANGLE__BOUNDS); }
        @Override public double getCornerRadius() { return get(Literals.RECTANGLE__CORNER_RADIUS); }
    }

    public static class EllipseImpl extends GraphicalElementImpl implements Ellipse {

        public EllipseImpl(EClass eClass) {
            super(eClass);
        }

        @Override public Bounds getBounds() { return get(Literals.ELLIPSE__BOUNDS); }
    }

    public static class ImageImpl extends GraphicalElementImpl implements Image {

        public ImageImpl(EClass eClass) {
            super(eClass);
        }

        @Override public Bounds getBounds() { return get(Literals.IMAGE__BOUNDS); }
        @Override public String getSource() { return get(Literals.IMAGE__SOURCE); }
    }

    public static class LineImpl extends GraphicalElementImpl implements Line {

        public LineImpl(EClass eClass) {
            super(eClass);
        }

        @Override public Point getStart() { return get(Literals.LINE__START); }
        @Override public Point getEnd() { return get(Literals.LINE__END); }
    }

    public static class PolylineImpl extends GraphicalElementImpl implements Polyline {

        public PolylineImpl(EClass eClass) {
            super(eClass);
        }

        @Override public EList<Point> getPoints() { return get(Literals.POLYLINE__POINTS); }
    }
}
