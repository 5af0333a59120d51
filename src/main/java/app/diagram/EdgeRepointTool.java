/*
 * Drags an edge in the mode chosen at construction. In MOVE mode updateCommand builds a move
 * command from the offset since the drag start. In REPOINT mode it does one of two things. If the
 * drag began within 5 units of the anchored end, it forwards the pointer to a sub-tool taken from
 * the connector at that end. Otherwise it builds a reconnect command that shifts the free end's
 * anchor by the drag offset. Subclasses decide which end is anchored through isAnchoredEnd.
 */
package app.diagram;

import java.awt.event.InputEvent;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.dc.Point;
import net.dalvavo.golf.geom2D.GPoint;
import net.dalvavo.golf.geom2D.Rectangle2D;
import net.dalvavo.notation.AnchorConstraint;
import net.dalvavo.notation.Edge;
import net.dalvavo.notation.LineConstraint;
import net.dalvavo.notation.Shape;
import net.dalvavo.notation.Vector;
import net.dalvavo.notation.provider.AnchorConstraints;
import net.dalvavo.notation.provider.EdgeConstraints;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.UnexecutableCommand;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;

/**
 * Drag tool for an edge: moves the edge, or repoints/reanchors one of its ends.
 */
@SuppressWarnings("restriction")
abstract public class EdgeRepointTool extends DiagramView {

	/**
	 * Set only in REPOINT mode, and only when the peer connector is Draggable, so it can be null.
	 * Without it createFeedback adds no sub-tool figure and createRepointCommand is unexecutable.
	 */
	protected ShapeChild repointTool;

	public EdgeRepointTool(EdgeNode edge, GPoint location, DragMode mode) {
		super(edge, location, mode);

		if (mode == DragMode.REPOINT) {
			// The sub-tool is looked up once, with a fresh LayoutCalculator, when the tool is
			// built.
			initRepointTool(edge);
		}
	}

	public void dispose() {
		super.dispose();
		// Nulling the field makes a second dispose skip the sub-tool.
		if (repointTool != null) {
			repointTool.dispose();
			repointTool = null;
		}
	}

	public DiagramNode createFeedback(LayoutCalculator calc) {
		if (moveType == DragMode.REPOINT) {
			// The feedback is the edge redrawn along its current visible route, plus the
			// sub-tool's own feedback when there is one.
			DiagramNode parent = new DiagramNode();
			EdgeNode edge = getPrimary();

			DiagramNode child = edge.createFromPoints(calc.getVisibleRoute(edge.getNotifier()));
			parent.addChild(child);
			if (repointTool != null) {
				child = repointTool.layout(calc);
				parent.addChild(child);
			}

			return parent;
		} else {
			return super.createFeedback(calc);
		}
	}

	public void updateCommand(GPoint location, LayoutCalculator calc, DiagramNode snap, Set<?> cons, InputEvent me) {
		Objects.requireNonNull(location);
		Objects.requireNonNull(calc);
		Objects.requireNonNull(cons);
		this.endLocation = location;
		this.feedbackNode = snap;
		this.constraints = cons;
		if (!(getPrimary().getNotifier() instanceof Edge model)) {
			command = UnexecutableCommand.INSTANCE;
			return;
		}
		// Reset first, so a mode other than MOVE or REPOINT leaves an unexecutable command rather
		// than an old one.
		command = UnexecutableCommand.INSTANCE;
		if (moveType == DragMode.MOVE) {
			command = createMoveCommand(model, toOffset(endLocation), calc);
		} else if (moveType == DragMode.REPOINT) {
			// The test uses startLocation, not the current location, so the choice between repoint
			// and anchor holds for the whole drag.
			if (isNearEndpoint(model, startLocation, calc)) {
				command = createRepointCommand(model, calc);
			} else {
				command = createAnchorCommand(calc, model);
			}
		}
	}

	protected Command createRepointCommand(Edge model, LayoutCalculator calc) {
		if (repointTool == null) {
			return UnexecutableCommand.INSTANCE;
		}
		GPoint loc = adjustLocation(model, endLocation, calc);
		// handleEvent builds the sub-tool's command, so it must run before createCommand; no snap,
		// constraints or event are passed.
		repointTool.handleEvent(loc, calc, null, Collections.emptySet(), null);

		return repointTool.createCommand();
	}

	/**
	 * The source end is tried first. The first end that is not anchored gets a new anchor
	 * constraint at its current anchor location shifted by the drag offset. The reconnect goes
	 * through that shape's editing domain. If both ends are anchored, nothing can move.
	 */
	protected Command createAnchorCommand(LayoutCalculator calc, Edge model) {
		Shape src = (Shape) calc.getSource(model);
		Shape dst = (Shape) calc.getTarget(model);
		org.eclipse.emf.common.command.Command cmd;
		Vector offset = toOffset(endLocation);
		LineConstraint current = EdgeConstraints.getLineConstraint(model, calc);
		CommandContext ctx = createEditRequest(calc, null, null, null);

		if (!isAnchoredEnd(src)) {
			AnchorConstraint anchor = EdgeConstraints.getSourceAnchor(model, calc);
			Point p1 = anchorPoint(model, src, anchor, offset, calc);
			AnchorConstraint con = AnchorConstraints.create(current, src, p1);
			cmd = EdgeReconnectCommandFactory.createCommand(
					AdapterFactoryEditingDomain.getEditingDomainFor(src), ctx,
					model, EdgeReconnectCommandFactory.SOURCE, con);
		} else if (!isAnchoredEnd(dst)) {
			AnchorConstraint anchor = EdgeConstraints.getTargetAnchor(model, calc);
			Point p2 = anchorPoint(model, dst, anchor, offset, calc);
			AnchorConstraint con = AnchorConstraints.create(current, dst, p2);
			cmd = EdgeReconnectCommandFactory.createCommand(
					AdapterFactoryEditingDomain.getEditingDomainFor(dst), ctx,
					model, EdgeReconnectCommandFactory.TARGET, con);
		} else {
			cmd = UnexecutableCommand.INSTANCE;
		}

		return cmd;
	}

	/**
	 * Hook to adjust the drag location for the given edge; returns it unchanged by default.
	 */
	protected GPoint adjustLocation(Edge edge, GPoint newLocation, LayoutCalculator calc) {
		return newLocation;
	}

	protected Point anchorPoint(Edge edge, Shape shape, AnchorConstraint anchor, Vector move, LayoutCalculator calc) {
		// The returned point is changed in place: anchor (100,40) with move (15,-5) gives
		// (115,35).
		Point p = calc.getAnchorLocation(shape, anchor, calc.getOffset(shape));
		p.setX(p.getX() + move.getX());
		p.setY(p.getY() + move.getY());

		return p;
	}

    protected void initRepointTool(EdgeNode edge) {
		LayoutCalculator calc = new LayoutCalculator();
		Connector connector = findPeerNode(edge, calc);
		Shape endpoint = endpointShape((Edge) edge.getNotifier(), true, calc);
		Bounds bounds = calc.getBounds(endpoint);
		// The top-left corner of the anchored shape is where the connector is asked for its anchor
		// tool; a connector that is not Draggable leaves repointTool null.
		GPoint corner = new GPoint(bounds.getX(), bounds.getY());

		if (connector instanceof Draggable) {
			repointTool = ((Draggable) connector).findAnchor(corner);
		}
	}

	protected Connector findPeerNode(EdgeNode edge, LayoutCalculator calc) {
		// Returns the first Connector view of the anchored end whose DiagramOwner is the same
		// instance as the edge's, or null if none matches.
		Shape shape = endpointShape((Edge) edge.getNotifier(), true, calc);

		for (ElementView child : ElementUtil.getElements(shape)) {
			if (!(child instanceof Connector))
				continue;

			DiagramOwner parent = ElementUtil.findOfType((DiagramNode) child,
					DiagramOwner.class);
			DiagramOwner current = ElementUtil.findOfType((DiagramNode) edge,
					DiagramOwner.class);
			if (parent == current) {
				return (Connector) child;
			}
		}

		return null;
	}

	/**
	 * With anchor true this returns an anchored end, otherwise a non-anchored one. The source wins
	 * when both match, and the result is null when neither does.
	 */
	protected Shape endpointShape(Edge edge, boolean anchor, LayoutCalculator calc) {
		Shape src = (Shape) calc.getSource(edge);
		Shape dst = (Shape) calc.getTarget(edge);

		if (isAnchoredEnd(src) == anchor) {
			return src;
		} else if (isAnchoredEnd(dst) == anchor) {
			return dst;
		} else {
			return null;
		}
	}

	protected abstract boolean isAnchoredEnd(Shape shape);

	private boolean isNearEndpoint(Edge edge, GPoint location, LayoutCalculator calc) {
		LayoutCalculator clone = calc.copy();
		// Route index 0 is the source end and the last index is the target end.
		List<Point> route = clone.getVisibleRoute(edge, null);
		Shape src = (Shape) clone.getSource(edge);
		Shape dst = (Shape) clone.getTarget(edge);
		Point p;

		if (isAnchoredEnd(src)) {
			p = route.get(0);
			return isNear(p, location);
		} else if (isAnchoredEnd(dst)) {
			p = route.get(route.size() - 1);
			return isNear(p, location);
		}
		return false;
	}

	private boolean isNear(Point p, GPoint location) {
		// A 10 by 10 square centred on p: with p at (50,50), (54,46) counts as near and (57,50)
		// does not.
		return new Rectangle2D(p.getX() - 5, p.getY() - 5, 10, 10).contains(location);
	}
}
