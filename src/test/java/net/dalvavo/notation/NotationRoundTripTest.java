/*
 * Builds a small diagram in memory, saves it as XMI into a temp directory, loads it into a new
 * resource set and checks that nothing was lost. The model holds nested graphics with a style, a
 * shape nested inside another, and an edge whose ends, anchors, waypoints and line constraint all
 * refer to other objects, so both attribute values and cross-references are exercised. Structural
 * equality is checked first, then single values and the identity of references in the loaded copy.
 */
package net.dalvavo.notation;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import net.dalvavo.dd.dc.DCFactory;
import net.dalvavo.dd.dg.DGFactory;
import net.dalvavo.dd.dg.DGPackage;
import net.dalvavo.dd.dg.Group;
import net.dalvavo.dd.di.DIFactory;
import net.dalvavo.dd.di.DIPackage;
import net.dalvavo.dd.di.Diagram;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NotationRoundTripTest {

    static final NotationFactory N = NotationFactory.eINSTANCE;
    static final DCFactory DC = DCFactory.eINSTANCE;

    static Resource resource(File file) {
        ResourceSetImpl set = new ResourceSetImpl();
        // The "*" key maps every file extension to the XMI factory, so the resource works without
        // plug-in registration.
        set.getResourceFactoryRegistry().getExtensionToFactoryMap().put("*", new XMIResourceFactoryImpl());
        // A new resource set per call means the loaded model shares no objects with the saved one.
        return set.createResource(URI.createFileURI(file.getAbsolutePath()));
    }

    static GraphicalShape shape(EObject graphic, double x, double y) {
        GraphicalShape s = N.createGraphicalShape();
        // The 80.5 width is fractional so the check below shows doubles survive the file without
        // rounding.
        s.eSet(DIPackage.Literals.SHAPE__BOUNDS, DC.createBounds(x, y, 80.5, 40));
        s.eSet(NotationPackage.Literals.GRAPHICAL_SHAPE__GRAPHICAL_ELEMENT, graphic);
        return s;
    }

    @Test
    void aSavedDiagramLoadsWithTheSameBoundsRoutesAnchorsAndGraphics(@TempDir Path dir) throws IOException {
        Diagram diagram = DIFactory.eINSTANCE.createDiagram();
        Group group = DGFactory.eINSTANCE.createGroup();
        // Style is looked up by classifier name and built through the package's factory, and its
        // features are likewise set by name.
        EClass styleClass = (EClass) DGPackage.eINSTANCE.getEClassifier("Style");
        EObject style = DGPackage.eINSTANCE.getEFactoryInstance().create(styleClass);
        style.eSet(styleClass.getEStructuralFeature("fill"), DC.createColor(10, 20, 30));
        style.eSet(styleClass.getEStructuralFeature("strokeWidth"), 2.5);
        group.eSet(group.eClass().getEStructuralFeature("style"), style);
        EObject text = DGFactory.eINSTANCE.createText();
        text.eSet(text.eClass().getEStructuralFeature("text"), "Order");
        // eSet on a many-valued feature replaces its contents with the given list, here a
        // rectangle followed by the text.
        group.eSet(group.eClass().getEStructuralFeature("members"), java.util.List.of(DGFactory.eINSTANCE.createRectangle(), text));
        GraphicalShape a = shape(group, 10, 20), b = shape(DGFactory.eINSTANCE.createEllipse(), 300, 200);
        GraphicalShape inner = shape(DGFactory.eINSTANCE.createRectangle(), 5, 5);
        b.getChildren().add(inner);
        Edge edge = N.createEdge();
        edge.eSet(DIPackage.Literals.EDGE__SOURCE, a);
        // The target is the shape nested inside b, so the saved reference must reach below the
        // diagram's top-level elements.
        edge.eSet(DIPackage.Literals.EDGE__TARGET, inner);
        edge.eSet(NotationPackage.Literals.EDGE__LINE_CONSTRAINT, N.createDirectedRightAngleLine());
        SideAnchor side = N.createSideAnchor();
        side.setSide(SideKind.kSw);
        side.setRatio(0.25);
        edge.eSet(NotationPackage.Literals.EDGE__SOURCE_ANCHOR, side);
        // With a null first argument and a point, the test expects a PointAnchor whose y is 4
        // after loading.
        edge.eSet(NotationPackage.Literals.EDGE__TARGET_ANCHOR, N.createAnchorConstraint(null, DC.createPoint(3, 4)));
        edge.getWaypoints().add(DC.createPoint(30.25, 60));
        edge.getWaypoints().add(DC.createPoint(310, 60));
        diagram.getElements().addAll(java.util.List.of(a, b, edge));

        File file = dir.resolve("d.xmi").toFile();
        Resource out = resource(file);
        out.getContents().add(diagram);
        out.save(null);
        Resource in = resource(file);
        in.load(null);
        Diagram loaded = (Diagram) in.getContents().get(0);

        // EcoreUtil.equals compares the original and loaded trees feature by feature; the checks
        // after it confirm single values and that references resolve to objects of the loaded
        // copy.
        assertTrue(EcoreUtil.equals(diagram, loaded), "same model after the round trip");
        Edge e = (Edge) loaded.getElements().get(2);
        // assertSame proves the edge's target was resolved to the loaded nested shape rather than
        // left as a proxy or a separate copy.
        assertSame(loaded.getElements().get(1).getChildren().get(0), e.getTarget(), "the end is the loaded shape");
        // The source shape lists this edge among its source edges, so the opposite side of the
        // reference is rebuilt on load.
        assertEquals(e, e.getSource().getSourceEdges().get(0));
        assertEquals(SideKind.kSw, ((SideAnchor) e.getSourceAnchor()).getSide());
        assertEquals(0.25, ((SideAnchor) e.getSourceAnchor()).getRatio());
        assertEquals(4, ((PointAnchor) e.getTargetAnchor()).getY());
        assertEquals(80.5, ((GraphicalShape) e.getSource()).getBounds().getWidth());
        assertEquals(30.25, e.getWaypoints().get(0).getX());
        assertInstanceOf(DirectedRightAngleLine.class, e.getLineConstraint());
    }
}
