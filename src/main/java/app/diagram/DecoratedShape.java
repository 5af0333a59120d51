/*
 * Diagram node drawn as a five-point body polygon with its top-right corner cut off, plus a
 * three-point line that marks the fold of that corner. initShapes creates the two child shapes
 * once, and updateVertices shapes them from a bounding box. The style, color and listener setters
 * pass their value to one or both shapes, and change events go to every child.
 */
package app.diagram;

import java.awt.Color;

import net.dalvavo.golf.geom2D.GPoint;
import net.dalvavo.golf.widget.WidgetListener;

public class DecoratedShape extends DiagramNode {

	public static final double GAP_TOP = 2.0;
	public static final double GAP_BOTTOM = 2.0;
	public static final double GAP_LEFT = 2.0;
	public static final double GAP_RIGHT = 2.0;
	public static final double GAP_INNER = 2.0;
	public static final double TAB_HEIGHT = 15.0;
	public static final double CORNER_SIZE = 10.0;

	private PolygonWidget bodyShape;
	private LineModel tabShape;

	public DecoratedShape() {
		initShapes();
	}

	@Override
	public void setDepth(int newDepth) {
		super.setDepth(newDepth);
		bodyShape.setDepth(newDepth);
		bodyShape.refresh();
		tabShape.setDepth(newDepth - 1);
		tabShape.refresh();
	}

	public void setLineWidth(int newLevel) {
		bodyShape.setLineWidth(newLevel);
		tabShape.setLineWidth(newLevel);
	}

	@Override
	public void setBoxStyle(byte newStyle) {
		super.setBoxStyle(newStyle);
		bodyShape.setBoxStyle(newStyle);
	}

	public void setBorderStyle(byte newStyle) {
		bodyShape.setBorderStyle(newStyle);
	}

	public void initShapes() {

		// The null checks make repeated calls harmless. Only the body is registered as a
		// selectable and as its own selection figure.
		if (bodyShape == null) {

			GPoint[] path = {new GPoint(), new GPoint(), new GPoint(), new GPoint(), new GPoint()};
			bodyShape = new PolygonWidget(path);
			addSelectable(bodyShape);
			bodyShape.setSelectionFigure(bodyShape);
			bodyShape.setOwner(this);
			addChild(bodyShape);
		}

		if (tabShape == null) {

			GPoint[] pathTab = {new GPoint(), new GPoint(), new GPoint()};
			tabShape = new LineModel(pathTab);
			addChild(tabShape);
		}
	}

	public void setLineStyle(byte newStyle) {
		bodyShape.setLineStyle(newStyle);
		tabShape.setLineStyle(newStyle);
	}

	public void setListener(WidgetListener newListener) {
		bodyShape.setListener(newListener);
		tabShape.setListener(newListener);
	}

	/**
	 * For fx=0, fy=0, width=100 and height=50, the body runs (0,0), (0,50), (100,50), (100,10),
	 * (90,0) and the tab runs (100,10), (90,10), (90,0), so CORNER_SIZE sets the size of the cut.
	 * The point arrays are edited in place and then set back.
	 */
	public void updateVertices(double fx, double fy, double width, double height) {

		GPoint[] bodyPoint = bodyShape.getPoints();

		bodyPoint[0].setLocation(fx, fy);
		bodyPoint[1].setLocation(fx, fy + height);
		bodyPoint[2].setLocation(fx + width, fy + height);
		bodyPoint[3].setLocation(fx + width, fy + CORNER_SIZE);
		bodyPoint[4].setLocation(fx + width - CORNER_SIZE, fy);

		bodyShape.setPoints(bodyPoint);

		GPoint[] tabPoint = tabShape.getPoints();
		tabPoint[0].setLocation(fx + width, fy + CORNER_SIZE);
		tabPoint[1].setLocation(fx + width - CORNER_SIZE, fy + CORNER_SIZE);
		tabPoint[2].setLocation(fx + width - CORNER_SIZE, fy);

		tabShape.setPoints(tabPoint);
	}

	@Override
	public void onChange(ModelChangeEvent newEvent) {
		// Every child must be a FigureBase, or the cast throws.
		int count = childNodes.size();
		for (int i = 0; i < count; i++) {
			((FigureBase) childNodes.get(i)).onChange(newEvent);
		}
	}

	public void setFillStyle(byte newStyle) {
		bodyShape.setFillStyle(newStyle);
	}

	public void setEventHandler(WidgetListener newHandler) {
		bodyShape.setEventHandler(newHandler);
	}

	public void setFillColor(Color newColor) {
		tabShape.setFillColor(newColor);
		bodyShape.setFillColor(newColor);
	}

	public void setBorderColor(Color newColor) {
		tabShape.setColor(newColor);
		bodyShape.setColor(newColor);
	}

	public void setFilled(boolean newIsFilled) {
		bodyShape.setFilled(newIsFilled);
	}
}
