/*
 * Edit part for a diagram shape built from two widgets: a main Node found in the figure, and an
 * inner BoundsRect that is either found beside it or created here. update looks up the figure and
 * calls attachNodes when either widget has changed. It then reapplies the node's shape bounds so
 * the label and text are placed again. Selection, depth and model bounds changes are passed on to
 * the inner rectangle, so both fields must be attached before setDepth or onBoundsChanged runs.
 */
package app.diagram;

import com.google.common.collect.Iterables;

import java.awt.Font;
import java.util.List;
import java.util.stream.Collectors;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.golf.geom2D.GPoint;
import net.dalvavo.golf.geom2D.Rectangle2D;
import net.dalvavo.jomt.jutil.FontMetricsUtil;
import net.dalvavo.notation.GraphicalShape;

public class CompositeShapeView<E extends GraphicalShape, DE extends DiagramElement> extends AbstractShapeEditPart<E, DE> {

	protected Node mainNode;
	protected BoundsRect innerNode;
	protected BoundsRect spareNode;

	public static final byte DEFAULT_SPACING = 2;
	public static final byte DEFAULT_BORDER = 2;
	public static final byte DEFAULT_FILL_MODE = 7;
	public static final byte DEFAULT_MARGIN = 2;

	protected static final double MIN_BOX_WIDTH = 16;
	protected static final double MIN_BOX_HEIGHT = 16;
	protected static final double BOX_GAP = 4;
	protected static final double BOX_OFFSET = 20;
	protected static final double TEXT_PAD_X = 16;
	protected static final double TEXT_PAD_Y = 16;
	protected static final double TEXT_GAP = 4;
	protected static final double TEXT_OFFSET = 20;

	public CompositeShapeView(E shape) {
		super(shape);
	}

	/**
	 * An empty rectangle, or no inner node yet, is always accepted; otherwise the rectangle must
	 * lie inside the inner node.
	 */
	public boolean accepts(Rectangle2D bounds) {
		return bounds.isEmpty() || innerNode == null || innerNode.contains(bounds);
	}

	@Override
	public void setSelected(boolean select) {
		if (!isSelectable()) {
			return;
		}
		// Returning on an unchanged state keeps fireSelectionChanged from firing twice for the
		// same value.
		if (isSelected() == select) {
			return;
		}

		super.setSelected(select);

		if (innerNode != null) {
			innerNode.setSelected(select);
		}

		fireSelectionChanged(select);
	}

	protected void attachNodes(Node newNode, BoundsRect newInnerNode) {

		// Null means there is no old selection to carry over; otherwise the old inner node's
		// selection is restored on its replacement.
		Boolean hasSelection = null;

		if (innerNode != null) {
			if (newInnerNode != null) {
				hasSelection = Boolean.valueOf(innerNode.isSelected());
			}
			removeSelectable(innerNode);
			// Only an inner node whose model is this part's notifier, which is the kind created
			// below, is removed as a child; one found in the figure stays there.
			if (innerNode.getModel() == getNotifier()) {
				removeChild(innerNode);
			}
			innerNode = null;
		}

		mainNode = newNode;
		innerNode = newInnerNode;

		if (mainNode != null) {

			mainNode.setFlags(64);

			mainNode.setZone(Node.ZONE_NONE);

			mainNode.setTextEnabled(true);

			mainNode.setOwner(this);

			mainNode.setAlignment(Node.ALIGN_RIGHT);

			mainNode.setResizable(true);

			mainNode.setMovable(true);

			// No inner rectangle was supplied, so one is created one depth above the main node and
			// added as this part's child.
			if (innerNode == null) {
				innerNode = new BoundsRect();

				innerNode.setModel(getNotifier());

				innerNode.setDepth(mainNode.getDepth() + 1);

				addChild(innerNode);
			}
		}

		if (innerNode != null) {

			innerNode.setFlags(5);

			innerNode.setSelectionFigure(innerNode);

			innerNode.setOwner(this);

			addSelectable(innerNode);

			innerNode.setAlignment(Node.ALIGN_RIGHT);
			innerNode.setFillStyle(DEFAULT_FILL_MODE);
			innerNode.setBoxStyle((byte) 1);

			innerNode.setResizable(true);

			innerNode.setMovable(true);

			if (hasSelection != null) {
				innerNode.setSelected(hasSelection.booleanValue());
			}
		}
	}

	@Override
	protected void update() {

		super.update();

		Node newNode = null;
		BoundsRect newInnerNode = null;

		DiagramNode figure = findFigure(DiagramNode.class);

		if (figure != null) {

			if (figure instanceof Node) {

				newNode = (Node) figure;

				// While the same Node is in place, the current inner node is kept, so attachNodes
				// is skipped.
				if (mainNode == newNode) {
					newInnerNode = innerNode;
				}

			} else {

				newNode = findMainNode(figure);

				newInnerNode = findInnerNode(figure);
			}
		}

		if (mainNode != newNode || innerNode != newInnerNode) {
			attachNodes(newNode, newInnerNode);
		}

		if (mainNode != null && innerNode != null) {

			// Node.getBoundsFor reads its shape widget, and applyBounds feeds those bounds back
			// through setRect, so the label and text are repositioned after setLabelVisible.
			Rectangle2D newBounds = mainNode.getBoundsFor(null);

			mainNode.setLabelVisible(true);
			mainNode.applyBounds(newBounds);

			innerNode.refresh();
		}
	}

	@Override
	protected LineBase findShapeAt(Rectangle2D outBounds) {
		if (innerNode != null) {
			outBounds.x = innerNode.getX();
			outBounds.y = innerNode.getY();
			outBounds.width = innerNode.getWidth();
			outBounds.height = innerNode.getHeight();
		}
		return innerNode;
	}

	@Override
	protected GPoint clampPoint(GPoint point, int index, GPoint lastPoint) {
		if (mainNode != null) {
			Font font = mainNode.getFont();
			clampMinimum(point, labelWidth(font), labelHeight(font));
		}
		return point;
	}

	/**
	 * Returns three widths of 'm', but never less than 30. For example, an 'm' 8 wide gives 24, so
	 * 30 is returned, while one 12 wide gives 36.
	 */
	protected double labelWidth(Font font) {
		double fontWidth = FontMetricsUtil.getStringWidth(font, "m");

		double neededWidth = fontWidth * 3;

		if (neededWidth > 30) {
			return neededWidth;
		}

		return 30;
	}

	/**
	 * Returns the height of 'm', but never less than 15.
	 */
	protected double labelHeight(Font font) {

		double fontHeight = FontMetricsUtil.getTextHeight(font, "m");

		if (fontHeight > 15) {
			return fontHeight;
		}

		return 15;
	}

	/**
	 * Returns the first BoundsRect child of the figure, or null if there is none.
	 */
	private BoundsRect findInnerNode(DiagramNode figure) {
		return Iterables.getFirst(Iterables.filter(figure.getChildren(), BoundsRect.class), null);
	}

	private Node findMainNode(DiagramNode figure) {
		return Iterables.getFirst(Iterables.filter(figure.getChildren(), Node.class), null);
	}

	@Override
	public void refreshView() {

		// Acts only on an editable part whose figure is not itself a Node and has a visible main
		// node child; that child is then selected and locked.
		if (!editable) {
			return;
		}

		DiagramNode figure = findFigure(DiagramNode.class);

		if (figure == null || figure instanceof Node) {
			return;
		}

		Node node = findMainNode(figure);

		if (node == null || !node.isVisible()) {
			return;
		}

		node.setSelected(true);
		node.setLocked(true);
	}

	@Override
	public void setDepth(int depth) {
		super.setDepth(depth);

		mainNode.setDepth(depth - 1);
		innerNode.setDepth(depth);

		innerNode.refresh();
	}

	@Override
	protected void onBoundsChanged(Bounds bounds) {
		applyBounds(bounds);
	}

	private void applyBounds(Bounds bounds) {
		innerNode.setBounds(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
	}

	@Override
	public List<Node> getLabels() {
		return ElementStreams.ofType(getChildren(), Node.class).collect(Collectors.toList());
	}
}
