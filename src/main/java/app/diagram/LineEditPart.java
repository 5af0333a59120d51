/*
 * Binds a line edit part to its LineView figure and derives new line geometry from it. Layout
 * queries and drag previews return polyline views built from the figure's points, with an optional
 * snap to horizontal or vertical. createFromBounds maps diagram bounds back onto a two-point
 * LineModel, and point edits go through LinePointCommand.
 */
package app.diagram;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.golf.geom2D.GPoint;
import net.dalvavo.golf.geom2D.Rectangle2D;
import net.dalvavo.golf.geom2D.GVector;
import net.dalvavo.notation.GraphicalShape;

public class LineEditPart<E extends GraphicalShape, DE extends DiagramElement>
			extends AbstractShapeEditPart<E,DE> {

	protected LineView connectionFigure;
	/** LineView selectable flag */
	private final static byte SELECTABLE_FLAG_LINE = 2;
	/** LineView movable flag */
	private final static byte MOVABLE_FLAG_LINE = 7;

	public LineEditPart(E containerShape) {
		super(containerShape);
	}

	@Override
	public DiagramNode getLayout() {
		if(connectionFigure != null) {
			return createPolylineView(connectionFigure.getPoints());
		}
		return super.getLayout();
	}

	@Override
	public DiagramNode computeLayout(int shapeIndex, GPoint p,
				GPoint p2, boolean ctrl) {
		if(connectionFigure != null) {
			// The drag offset is p2 minus p; for p=(5,5) and p2=(12,9) it is (7,4).
			GVector v = new GVector(p2.getX() - p.getX(), p2.getY() - p.getY());
			GPoint[] values = offsetPoints(shapeIndex, v);
			if(ctrl) {
				straighten(values);
			}
			return createPolylineView(values);
		}
		return super.computeLayout(shapeIndex, p, p2, ctrl);
	}

	public boolean hitTest(Rectangle2D rect) {
		if(rect.isEmpty()) {
			return true;
		}
		if(connectionFigure == null) {
			return false;
		}
		if(connectionFigure.intersects(rect)) {
			return true;
		}
		return false;
	}



	protected void setFigure(LineView newFigure) {
		if(this.connectionFigure != null) {
			removeChild(this.connectionFigure);
			this.connectionFigure = null;
		}
		this.connectionFigure = newFigure;
		if(this.connectionFigure != null) {
			this.connectionFigure.setFlags(257);
			this.connectionFigure.setVisible(true);
			this.connectionFigure.setOwnerFigure(this.connectionFigure);
			this.connectionFigure.setOwner(this);
			this.connectionFigure.setSelectable(SELECTABLE_FLAG_LINE);
			this.connectionFigure.setMovable(MOVABLE_FLAG_LINE);
			this.connectionFigure.setHandleMode((byte) 3);
			addChild(this.connectionFigure);
			this.connectionFigure.setSelected(isSelected());
		}
	}

	@Override
	protected void update() {
		super.update();
		LineView newFigure = findFigure(LineView.class);
		if(connectionFigure != newFigure) {
			setFigure(newFigure);
		}
		if(connectionFigure != null) {
			connectionFigure.refresh();
		}
	}

	@Override
	protected LineBase findShapeFromPoints(List<GPoint> points) {
		if(connectionFigure != null) {
			GPoint[] values = connectionFigure.getPoints();
			for(GPoint value : values) {
				points.add(value);
			}
		}
		return connectionFigure;
	}

	private void straighten(GPoint[] points) {
		// Needs at least two points and moves only the second. The axis with the larger change is
		// kept and the other copies the first point, so (0,0),(10,3) becomes (0,0),(10,0). Equal
		// changes take the vertical branch.
		if(Math.abs(points[1].x - points[0].x) >
					Math.abs(points[1].y - points[0].y)) {
			points[1].y = points[0].y;
		} else {
			points[1].x = points[0].x;
		}
	}

	@java.lang.Override
	public DiagramNode createFromBounds(Bounds bounds) {
		List<GPoint> points = new ArrayList<GPoint>();
		findShapeFromPoints(points);
		assert(points.size() == 2);
		GPoint p0 = points.get(0);
		GPoint p1 = points.get(1);
		// Corners are ordered so that index XOR 3 gives the opposite corner: (x,y) pairs with
		// (x+w,y+h), and (x,y+h) with (x+w,y).
		List<GPoint> candidates = Lists.newArrayList(
				new GPoint(bounds.getX(), bounds.getY()),
				new GPoint(bounds.getX(), bounds.getY() + bounds.getHeight()),
				new GPoint(bounds.getX() + bounds.getWidth(), bounds.getY()),
				new GPoint(bounds.getX() + bounds.getWidth(), bounds.getY() + bounds.getHeight())
				);
		boolean found = false;
		// When an endpoint sits on a corner, the other endpoint moves to the opposite corner.
		// Corners are checked in order, with p0 tested before p1 at each one.
		for(int i = 0;i < 4;i++) {
			GPoint corner = candidates.get(i);
			if(p0.equals(corner)) {
				p1 = candidates.get(i ^ 0x03);
				found = true;
				break;
			}
			if(p1.equals(corner)) {
				p0 = candidates.get(i ^ 0x03);
				found = true;
				break;
			}
		}
		// With no corner match, the line keeps its size and is shifted so its smallest x and y
		// land on the bounds origin. For example, p0=(10,10) and p1=(30,20) in bounds at (0,0)
		// move by (-10,-10) to (0,0) and (20,10).
		if(!found) {
			GVector v = new GVector(bounds.getX()
						- Math.min(p0.getX(), p1.getX()),
							bounds.getY()
						- Math.min(p0.getY(), p1.getY()));
			p0.translate(v);
			p1.translate(v);
		}
		LineModel lineModel = new LineModel();
		lineModel.setPoints(new GPoint[] {p0, p1});
		lineModel.setKind((byte)3);
		lineModel.setPlacement((byte)0);
		return lineModel;
	}

	@Override
	public ShapeChild findPoint(GPoint p, int ctrlSize) {
		return new LinePointCommand(this, p, ctrlSize);
	}

	@Override
	public void setIndex(int layerIndex) {
		super.setIndex(layerIndex);
		if(connectionFigure != null) {
			connectionFigure.setIndex(layerIndex);
			connectionFigure.refresh();
		}
	}
}
