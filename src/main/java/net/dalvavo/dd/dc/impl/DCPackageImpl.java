/*
 * Builds the DC metamodel in code and supplies its factory and object classes. The constructor
 * registers Bounds, Point and Color with their attributes, plus the AlignmentKind enum. The
 * package's Literals then look these up by name, and both the factory and the getters read and
 * write values through those literals. Every object class stores its values generically through
 * eSet and get on ModelObject.
 */
package net.dalvavo.dd.dc.impl;

import net.dalvavo.dd.dc.AlignmentKind;
import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.dc.Color;
import net.dalvavo.dd.dc.DCFactory;
import net.dalvavo.dd.dc.DCPackage;
import net.dalvavo.dd.dc.Point;
import net.dalvavo.dd.impl.ModelObject;
import net.dalvavo.dd.impl.ModelPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EcorePackage;

public class DCPackageImpl extends ModelPackage implements DCPackage {

    public DCPackageImpl() {
        // The factory is handed over before any classifier exists. Its methods read Literals,
        // which resolve against the finished eINSTANCE.
        super(eNS_URI, "dc", new Factory());
        EClass bounds = cls("Bounds", Bounds.class, false);
        for (String name : new String[] {"x", "y", "width", "height"}) {
            attr(bounds, name, EcorePackage.Literals.EDOUBLE, null);
        }
        EClass point = cls("Point", Point.class, false);
        attr(point, "x", EcorePackage.Literals.EDOUBLE, null);
        attr(point, "y", EcorePackage.Literals.EDOUBLE, null);
        EClass color = cls("Color", Color.class, false);
        for (String name : new String[] {"red", "green", "blue"}) {
            attr(color, name, EcorePackage.Literals.EINT, null);
        }
        // The enum's literals come from AlignmentKind.values(), so a constant added there is added
        // to the model.
        eenum("AlignmentKind", AlignmentKind.class, AlignmentKind.values());
    }

    static class Factory extends ModelPackage.Factory implements DCFactory {

        @Override
        public EObject create(EClass eClass) {
            // Generic creation, which EMF uses when it loads a model, picks the class by
            // classifier name. Names not listed here fall back to ModelPackage.Factory.
            switch (eClass.getName()) {
            case "Bounds": return new BoundsImpl(eClass);
            case "Point": return new PointImpl(eClass);
            case "Color": return new ColorImpl(eClass);
            default: return super.create(eClass);
            }
        }

        @Override
        public Bounds createBounds(double x, double y, double width, double height) {
            // Bounds has no setters, so the four values are written through eSet on the package's
            // own literals, and the result belongs to no container.
            Bounds b = new BoundsImpl(Literals.BOUNDS);
            b.eSet(Literals.BOUNDS__X, x);
            b.eSet(Literals.BOUNDS__Y, y);
            b.eSet(Literals.BOUNDS__WIDTH, width);
            b.eSet(Literals.BOUNDS__HEIGHT, height);
            return b;
        }

        @Override
        public Bounds copyBounds(Bounds b) {
            // Only the four values are read. For a bounds of (10, 20, 100, 50) held by a shape,
            // the result is a separate (10, 20, 100, 50) that can be added to another element,
            // since a contained object has only one container.
            return createBounds(b.getX(), b.getY(), b.getWidth(), b.getHeight());
        }

        @Override
        public Point createPoint(double x, double y) {
            // Unlike createBounds, this goes through Point's typed setters, which call eSet on the
            // same literals.
            Point p = new PointImpl(Literals.POINT);
            p.setX(x);
            p.setY(y);
            return p;
        }

        @Override
        public Color createColor(int red, int green, int blue) {
            Color c = new ColorImpl(Literals.COLOR);
            c.eSet(Literals.COLOR__RED, red);
            c.eSet(Literals.COLOR__GREEN, green);
            c.eSet(Literals.COLOR__BLUE, blue);
            return c;
        }
    }

    /**
     * The object classes take their EClass from the caller, so generic creation and the typed
     * creators share them.
     */
    public static class BoundsImpl extends ModelObject implements Bounds {

        public BoundsImpl(EClass eClass) {
            super(eClass);
        }

        @Override public double getX() { return get(Literals.BOUNDS__X); }
        @Override public double getY() { return get(Literals.BOUNDS__Y); }
        @Override public double getWidth() { return get(Literals.BOUNDS__WIDTH); }
        @Override public double getHeight() { return get(Literals.BOUNDS__HEIGHT); }
    }

    public static class PointImpl extends ModelObject implements Point {

        public PointImpl(EClass eClass) {
            super(eClass);
        }

        @Override public double getX() { return get(Literals.POINT__X); }
        @Override public void setX(double x) { eSet(Literals.POINT__X, x); }
        @Override public double getY() { return get(Literals.POINT__Y); }
        @Override public void setY(double y) { eSet(Literals.POINT__Y, y); }
    }

    public static class ColorImpl extends ModelObject implements Color {

        public ColorImpl(EClass eClass) {
            super(eClass);
        }

        @Override public int getRed() { return get(Literals.COLOR__RED); }
        @Override public int getGreen() { return get(Literals.COLOR__GREEN); }
        @Override public int getBlue() { return get(Literals.COLOR__BLUE); }
    }
}
