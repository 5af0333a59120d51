package app.diagram;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import net.dalvavo.dd.dc.Point;
import net.dalvavo.golf.geom2D.e;
import net.dalvavo.jmodel.Y;
import net.dalvavo.notation.Edge;

/**
 * Splits route points into head, editable middle and tail; selected points track the points being
 * dragged.
 */
public class RoutePath {
	private List<e> headPoints;
	private List<e> tailPoints;
	private LinkedList<e> middlePoints;

	private LinkedList<e> selectedPoints;

	/**
	 * head and tail are views of the array, while middle and selected are copies; selected is
	 * taken from the original array, not the middle copy.
	 */
	public RoutePath(e[] points, int headLength, int middleLength, int subOff, int subLength) {
		List<e> epoints = Arrays.asList(points);
		headPoints = epoints.subList(0, headLength);
		tailPoints = epoints.subList(headLength + middleLength, epoints.size());
		middlePoints = Lists.newLinkedList(epoints.subList(headLength, headLength + middleLength));
		selectedPoints = Lists.newLinkedList(epoints.subList(subOff, subOff + subLength));
	}

	public List<e> getPoints() {
		List<e> epoints = new LinkedList<e>();
		epoints.addAll(headPoints);
		epoints.addAll(middlePoints);
		epoints.addAll(tailPoints);
		return epoints;
	}

	/**
	 * Stores the fitted path under the edge key before calculate so the calculator uses it.
	 */
	public List<Point> computeRoute(Edge edge) {
		final LayoutCalculator calculator = new LayoutCalculator();
		EditKey key = calculator.getEditKey();
		List<Point> points = GeometryUtil.toPointList(getPoints());
		Point origin = calculator.getOffset(edge);
		List<Point> fitPoints = LayoutCalculator.fitPath(points, origin);
		key.put(edge, List.class, fitPoints);
		return calculator.getVisibleRoute((Object) edge, origin);
	}

	public LinkedList<e> getMiddlePoints() {
		return middlePoints;
	}

	public e[] toMiddleArray() {
		return middlePoints.toArray(new e[0]);
	}

	public List<e> getSelectedPoints() {
		return selectedPoints;
	}

	public void insertPoint(int index, e ep) {
		middlePoints.add(index, ep);
		selectedPoints.add(ep);
	}

	public void duplicateFirst() {
		e first = (e) middlePoints.getFirst().clone();
		middlePoints.addFirst(first);
		selectedPoints.addFirst(first);
	}

	public void duplicateLast() {
		e last = (e) middlePoints.getLast().clone();
		middlePoints.addLast(last);
		selectedPoints.addLast(last);
	}

	/**
	 * Places the midpoint of the first and last middle points at index 1 and marks it selected.
	 */
	public void insertMidpoint() {
		e first = middlePoints.getFirst();
		e last = middlePoints.getLast();
		e middle = new e((first.x + last.x) / 2.0d,
				(first.y + last.y) / 2.0d);
		middlePoints.add(1, middle);
		selectedPoints.add(middle);
	}

	public void prependClone() {
		e layoutePoint = middlePoints.getFirst();
		middlePoints.addFirst((e) layoutePoint.clone());
	}

	public void appendClone() {
		e layoutePoint = middlePoints.getLast();
		middlePoints.addLast((e) layoutePoint.clone());
	}

	/**
	 * getPoints returns a LinkedList, so the cast holds; drops the two endpoints.
	 */
	public List<Point> getInnerPoints() {
		LinkedList<e> epoints = (LinkedList<e>) getPoints();
		epoints.removeFirst();
		epoints.removeLast();
		return GeometryUtil.toPointList(epoints);
	}

	/**
	 * With fewer than two selected points, the route's second and third points are used and at
	 * least three points are needed.
	 */
	public boolean isVertical() {
		if (selectedPoints.size() < 2) {
			return Y.j(getPoints().get(1), getPoints().get(2));
		}
		return Y.j(selectedPoints.get(0), selectedPoints.get(1));
	}

	public boolean isHorizontal() {
		if (selectedPoints.size() < 2){
			return false;
		}
		return Y.i(selectedPoints.get(0), selectedPoints.get(1));
	}
}
