/*
 * Holds an edge's route points split into head, middle and tail parts, plus a separate list of
 * selected points. Head and tail are subList views over the constructor's array. Middle and
 * selection are independent linked lists, so the insert and duplicate methods change only those
 * two. getPoints rebuilds the full route by joining head, middle and tail. computeRoute stores the
 * fitted path under the edge in a LayoutCalculator edit key and returns the visible route.
 */
package app.diagram;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import net.dalvavo.dd.dc.Point;
import net.dalvavo.golf.geom2D.GPoint;
import net.dalvavo.jmodel.SegmentOrientation;
import net.dalvavo.notation.Edge;

public class RoutePath {
	private List<GPoint> headPoints;
	private List<GPoint> tailPoints;
	private LinkedList<GPoint> middlePoints;

	private LinkedList<GPoint> selectedPoints;

	/**
	 * Example: 5 points, headLength 1 and middleLength 3 give head [p0], middle [p1,p2,p3] and
	 * tail [p4]; selectedOffset indexes the whole array, not the middle part.
	 */
	public RoutePath(GPoint[] points, int headLength, int middleLength, int selectedOffset, int selectedLength) {
		List<GPoint> epoints = Arrays.asList(points);
		headPoints = epoints.subList(0, headLength);
		tailPoints = epoints.subList(headLength + middleLength, epoints.size());
		middlePoints = Lists.newLinkedList(epoints.subList(headLength, headLength + middleLength));
		selectedPoints = Lists.newLinkedList(epoints.subList(selectedOffset, selectedOffset + selectedLength));
	}

	public List<GPoint> getPoints() {
		// Builds a fresh LinkedList on every call; getInnerPoints casts the result to LinkedList
		// and so depends on this type.
		List<GPoint> epoints = new LinkedList<GPoint>();
		epoints.addAll(headPoints);
		epoints.addAll(middlePoints);
		epoints.addAll(tailPoints);
		return epoints;
	}

	public List<Point> computeRoute(Edge edge) {
		final LayoutCalculator calculator = new LayoutCalculator();
		EditKey key = calculator.getEditKey();
		List<Point> points = GeometryUtil.toPointList(getPoints());
		Point origin = calculator.getOffset(edge);
		List<Point> fitPoints = LayoutCalculator.fitPath(points, origin);
		key.put(edge, List.class, fitPoints);
		return calculator.getVisibleRoute(edge, origin);
	}

	public LinkedList<GPoint> getMiddlePoints() {
		return middlePoints;
	}

	public GPoint[] toMiddleArray() {
		return middlePoints.toArray(new GPoint[0]);
	}

	public List<GPoint> getSelectedPoints() {
		return selectedPoints;
	}

	/**
	 * The index counts within the middle part; the new point is also appended to the selection.
	 */
	public void insertPoint(int index, GPoint ep) {
		middlePoints.add(index, ep);
		selectedPoints.add(ep);
	}

	public void duplicateFirst() {
		// Cloning makes the copy a distinct object; it goes to the front of both the middle and
		// the selection.
		GPoint first = middlePoints.getFirst().clone();
		middlePoints.addFirst(first);
		selectedPoints.addFirst(first);
	}

	public void duplicateLast() {
		GPoint last = middlePoints.getLast().clone();
		middlePoints.addLast(last);
		selectedPoints.addLast(last);
	}

	public void insertMidpoint() {
		GPoint first = middlePoints.getFirst();
		GPoint last = middlePoints.getLast();
		// Example: first (0,0) and last (10,4) give (5,2), inserted right after the first middle
		// point; an empty middle list makes getFirst throw.
		GPoint middle = new GPoint((first.x + last.x) / 2.0d,
				(first.y + last.y) / 2.0d);
		middlePoints.add(1, middle);
		selectedPoints.add(middle);
	}

	public void prependClone() {
		// Unlike duplicateFirst, this leaves the selection unchanged.
		middlePoints.addFirst(middlePoints.getFirst().clone());
	}

	public void appendClone() {
		middlePoints.addLast(middlePoints.getLast().clone());
	}

	public List<Point> getInnerPoints() {
		LinkedList<GPoint> epoints = (LinkedList<GPoint>) getPoints();
		// Dropping the two route ends leaves only the points between them.
		epoints.removeFirst();
		epoints.removeLast();
		return GeometryUtil.toPointList(epoints);
	}

	public boolean isVertical() {
		if (selectedPoints.size() < 2) {
			// With fewer than two selected points, this checks the segment between route points 1
			// and 2, so the route needs at least three points.
			return SegmentOrientation.isVertical(getPoints().get(1), getPoints().get(2));
		}
		return SegmentOrientation.isVertical(selectedPoints.get(0), selectedPoints.get(1));
	}

	public boolean isHorizontal() {
		if (selectedPoints.size() < 2){
			// Unlike isVertical, this has no fallback and reports false.
			return false;
		}
		return SegmentOrientation.isHorizontal(selectedPoints.get(0), selectedPoints.get(1));
	}
}
