/*
 * Builds the di metamodel in code and supplies its factory and implementation classes. The
 * constructor creates the classes and references through the ModelPackage helpers. The factory
 * creates Diagram, Shape and Edge objects bound to those classes, and each implementation reads
 * its features reflectively through ModelObject.get. The ownedElements feature is not stored but
 * computed from the containment contents. The parent and edge-end back references are paired
 * opposites that are not saved.
 */
package net.dalvavo.dd.di.impl;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.dc.DCPackage;
import net.dalvavo.dd.dc.Point;
import net.dalvavo.dd.di.DIFactory;
import net.dalvavo.dd.di.DIPackage;
import net.dalvavo.dd.di.Diagram;
import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.dd.di.Edge;
import net.dalvavo.dd.di.Shape;
import net.dalvavo.dd.impl.ModelObject;
import net.dalvavo.dd.impl.ModelPackage;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.ECollections;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;

public class DIPackageImpl extends ModelPackage implements DIPackage {

    public DIPackageImpl() {
        super(eNS_URI, "di", new Factory());
        EClass element = cls("DiagramElement", DiagramElement.class, true);
        // Edge is created before the references so that sourceEdges and targetEdges can be typed
        // by it and later paired with the edge's source and target.
        EClass edge = cls("Edge", Edge.class, false, element);
        EReference owned = ref(element, "ownedElements", element, false, true);
        // Derived, transient, volatile and unchangeable: nothing is stored or saved, and the eGet
        // override below computes the value on each read.
        owned.setDerived(true);
        owned.setTransient(true);
        owned.setVolatile(true);
        owned.setChangeable(false);
        ref(element, "modelElements", EcorePackage.Literals.EOBJECT, false, true);
        // children is the containment list and parent is its single-valued opposite; opposite
        // marks parent transient, so parent is not saved.
        opposite(ref(element, "children", element, true, true), ref(element, "parent", element, false, false));
        EReference sourceEdges = ref(element, "sourceEdges", edge, false, true);
        EReference targetEdges = ref(element, "targetEdges", edge, false, true);
        cls("Diagram", Diagram.class, false, element);
        ref(cls("Shape", Shape.class, false, element), "bounds", DCPackage.Literals.BOUNDS, true, false);
        // Each edge end and the matching list on the element are kept in step both ways, and the
        // element-side lists are transient.
        opposite(ref(edge, "source", element, false, false), sourceEdges);
        opposite(ref(edge, "target", element, false, false), targetEdges);
        ref(edge, "waypoints", DCPackage.Literals.POINT, true, true);
    }

    static class Factory extends ModelPackage.Factory implements DIFactory {

        @Override
        public EObject create(EClass eClass) {
            // Dispatches by class name; the abstract DiagramElement and any other name go to the
            // base factory.
            switch (eClass.getName()) {
            case "Diagram": return new DiagramImpl(eClass);
            case "Shape": return new ShapeImpl(eClass);
            case "Edge": return new EdgeImpl(eClass);
            default: return super.create(eClass);
            }
        }

        @Override public Diagram createDiagram() { return new DiagramImpl(Literals.DIAGRAM); }
        @Override public Shape createShape() { return new ShapeImpl(Literals.SHAPE); }
        @Override public Edge createEdge() { return new EdgeImpl(Literals.EDGE); }
    }

    public abstract static class DiagramElementImpl extends ModelObject implements DiagramElement {

        protected DiagramElementImpl(EClass eClass) {
            super(eClass);
        }

        @Override
        public DiagramElement getOwningElement() {
            // Null both at the root and when the container is some object that is not a diagram
            // element.
            return eContainer() instanceof DiagramElement ? (DiagramElement) eContainer() : null;
        }

        @Override
        public EList<DiagramElement> getOwnedElements() {
            // A new snapshot on each call, so containment changes made later do not show in a list
            // already returned, and the unmodifiable wrapper rejects edits.
            EList<DiagramElement> owned = new BasicEList<>();
            for (EObject o : eContents()) {
                if (o instanceof DiagramElement) {
                    owned.add((DiagramElement) o);
                }
            }
            return ECollections.unmodifiableEList(owned);
        }

        @Override
        public Object eGet(int featureID, boolean resolve, boolean coreType) {
            // featureID is relative to this object's class, so it is resolved to the feature
            // before being compared with the literal.
            if (eClass().getEStructuralFeature(featureID) == Literals.DIAGRAM_ELEMENT__OWNED_ELEMENTS) {
                return getOwnedElements();
            }
            return super.eGet(featureID, resolve, coreType);
        }

        /**
         * Reflective reads: each list returned is the live feature value from eGet.
         */
        @Override public EList<DiagramElement> getChildren() { return get(Literals.DIAGRAM_ELEMENT__CHILDREN); }
        @Override public DiagramElement getParent() { return get(Literals.DIAGRAM_ELEMENT__PARENT); }
        @Override public EList<Edge> getSourceEdges() { return get(Literals.DIAGRAM_ELEMENT__SOURCE_EDGES); }
        @Override public EList<Edge> getTargetEdges() { return get(Literals.DIAGRAM_ELEMENT__TARGET_EDGES); }
    }

    public static class DiagramImpl extends DiagramElementImpl implements Diagram {

        public DiagramImpl(EClass eClass) {
            super(eClass);
        }

        @Override
        public EList<DiagramElement> getElements() {
            return getChildren();
        }
    }

    public static class ShapeImpl extends DiagramElementImpl implements Shape {

        public ShapeImpl(EClass eClass) {
            super(eClass);
        }

        @Override public Bounds getBounds() { return get(Literals.SHAPE__BOUNDS); }
    }

    public static class EdgeImpl extends DiagramElementImpl implements Edge {

        public EdgeImpl(EClass eClass) {
            super(eClass);
        }

        @Override public DiagramElement getSource() { return get(Literals.EDGE__SOURCE); }
        @Override public DiagramElement getTarget() { return get(Literals.EDGE__TARGET); }
        @Override public EList<Point> getWaypoints() { return get(Literals.EDGE__WAYPOINTS); }
    }
}
