/*
 * Drag tool for a single diagram edge, built with the edge view, a start location and a mode that
 * is either MOVE or REPOINT. Each updateCommand call records the end location, feedback node and
 * constraints, then rebuilds the inherited command. MOVE asks a reconnect factory for a command
 * from the drag offset. REPOINT hands the drag to a repointer taken from the edge view's router.
 * createFeedback draws either the edge's current route or the repointer's preview, plus the
 * sub-tool layouts. EdgeHandleBase keeps per-drag state that prepare sets and that addFeedback and
 * createCommand read, and dispose clears it.
 */
package app.diagram;

import com.google.common.collect.Iterables;

import java.awt.event.InputEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import net.dalvavo.dd.dc.Point;
import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.golf.geom2D.Rectangle2D;
import net.dalvavo.golf.geom2D.GPoint;
import net.dalvavo.golf.geom2D.Segment;
import net.dalvavo.notation.AnchorConstraint;
import net.dalvavo.notation.Edge;
import net.dalvavo.notation.Shape;
import net.dalvavo.notation.Vector;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.common.command.IdentityCommand;
import org.eclipse.emf.common.command.UnexecutableCommand;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.edit.command.CommandParameter;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;

public class DiagramView extends ElementDragTool<EdgeNode> {
	/**
	 * Set once by the constructor and reset to NONE by dispose; with NONE, updateCommand falls to
	 * its default branch and yields an unexecutable command.
	 */
	protected DragMode moveType = DragMode.NONE;
	/**
	 * The end location, feedback node and constraints are refreshed on every updateCommand and
	 * read later by createRepointCommand.
	 */
	protected GPoint endLocation;
	protected DiagramNode feedbackNode;
	protected Set<?> constraints;
	/**
	 * Null when the edge view has no router; REPOINT drags then give no repoint feedback and an
	 * unexecutable command.
	 */
	protected EdgeHandleBase repointer;

	public DiagramView(EdgeNode primary, GPoint startLocation, DragMode moveType) {
		super(primary, startLocation);

		this.moveType = Objects.requireNonNull(moveType, "moveType");
		// The assert is only checked when assertions are enabled; with them off, a NONE mode
		// simply yields unexecutable commands.
		assert this.moveType != DragMode.NONE;

		// The repointer is created once per tool, and the primary must be an EdgeView, or the cast
		// inside createRepointer throws ClassCastException.
		repointer = createRepointer();
	}

	public enum DragMode {
		NONE,
		MOVE,
		REPOINT
	}

	@Override
	public void dispose() {
		super.dispose();
		moveType = DragMode.NONE;
		endLocation = null;
		feedbackNode = null;
		constraints = null;

		// The repointer's per-drag fields are cleared before the reference itself is dropped.
		if (repointer != null) {
			repointer.clear();
		}
		repointer = null;
	}

	@Override
	public DiagramNode createFeedback(LayoutCalculator layoutCalculator) {
		Objects.requireNonNull(layoutCalculator, "layoutCalculator");
		DiagramNode feedback = new DiagramNode();

		if (moveType != DragMode.REPOINT) {
			// In MOVE mode, feedback shows the route the layout calculator currently sees for the
			// edge, not a route shifted by the offset.
			List waypoints = layoutCalculator.getVisibleRoute(getPrimary().getNotifier());
			DiagramNode newFB = getPrimary().createFromPoints(waypoints);

			// EdgeView.createFromPoints returns null for a null or empty route, so in that case no
			// line child is added.
			if (newFB != null) {
				feedback.addChild(newFB);
			}
		} else if (repointer != null) {
			repointer.addFeedback(feedback, layoutCalculator);
		}

		// MOVE always adds the sub-tool layouts; REPOINT adds them only when the command from the
		// last updateCommand can execute.
		if (moveType != DragMode.REPOINT || command.canExecute()) {
			for (Iterator<ShapeChild> it = subTools.iterator(); it.hasNext();) {
				ShapeChild subTool = it.next();
				feedback.addChild(subTool.layout(layoutCalculator));
			}
		}

		return feedback;
	}

	@Override
	public void updateCommand(GPoint endLocation, LayoutCalculator layoutCalculator, DiagramNode feedbackNode, Set<?> constraints, InputEvent event) {
		Objects.requireNonNull(layoutCalculator, "layoutCalculator");
		this.endLocation = Objects.requireNonNull(endLocation, "endLocation");
		this.feedbackNode = feedbackNode;
		this.constraints = Objects.requireNonNull(constraints, "constraints");
		// Constraints are required to be non-null here, so hasFlag's null branch is never reached
		// from this path.
		Object model = getPrimary().getNotifier();

		// The locations and constraints are already recorded before this check, but a non-edge
		// model always produces an unexecutable command.
		if (!(model instanceof Edge)) {
			command = UnexecutableCommand.INSTANCE;
			return;
		}

		Edge edge = (Edge) model;

		switch (moveType) {
		case MOVE:
			command = createMoveCommand(edge, toOffset(endLocation), layoutCalculator);
			break;
		case REPOINT:
			command = createRepointCommand(edge, layoutCalculator);
			break;
		default:
			command = UnexecutableCommand.INSTANCE;
			break;
		}
	}

	protected Command createMoveCommand(Edge edge, Vector offset, LayoutCalculator layoutCalculator) {
		// An edge whose source and target are the same element cannot be moved by this tool.
		if (edge.getSource() == edge.getTarget()) {
			return UnexecutableCommand.INSTANCE;
		}

		// A zero offset gives IdentityCommand, which is executable but changes nothing, so a click
		// without movement is not reported as a failure.
		if (isZero(offset)) {
			return IdentityCommand.INSTANCE;
		}

		EditingDomain domain = AdapterFactoryEditingDomain.getEditingDomainFor(edge);

		return ReconnectCommandFactory.create(domain, createEditRequest(layoutCalculator, null, null, null),
				edge, offset);
	}

	protected Command createRepointCommand(Edge edge, LayoutCalculator layoutCalculator) {
		if (repointer == null) {
			return UnexecutableCommand.INSTANCE;
		}

		// The owner is the first Shape or Edge view found in the feedback tree, or null; the
		// constrain flag comes from the constraint set.
		repointer.prepare((EdgeNode) castModel(getPrimary()), startLocation, endLocation,
				findShapeOrEdgeView(feedbackNode), hasFlag(constraints), layoutCalculator);

		return repointer.createCommand();
	}

	@Override
	protected Iterable<ElementView> getElements() {
		// Only elements of the primary whose model is an Edge take part in the drag.
		return Iterables.filter(getPrimary().getElements(),
				element -> element.getNotifier() instanceof Edge);
	}

	private boolean hasFlag(Set<?> constraints) {
		if (constraints == null) {
			return false;
		}
		// True only when the set holds DefaultInstance.INSTANCE; an empty set gives false.
		return constraints.contains(DefaultInstance.INSTANCE);
	}

	private ElementView findShapeOrEdgeView(DiagramNode feedbackNode) {
		if (feedbackNode == null) {
			return null;
		}

		// This is a depth-first search of the feedback tree via ElementUtil.findFirst, returning
		// the first ElementView backed by a Shape or an Edge, or null if none matches.
		return (ElementView) ElementUtil.findFirst(feedbackNode, new Predicate<DiagramNode>() {
			@Override
			public boolean test(DiagramNode t) {
				if (!(t instanceof ElementView)) {
					return false;
				}
				Notifier m = ((ElementView) t).getNotifier();
				return (m instanceof Shape || m instanceof Edge);
			}
		});
	}

	private EdgeHandleBase createRepointer() {
		// The router comes from the primary EdgeView, and a view with no router yields no
		// repointer.
		EdgeView.EdgeViewBase router = ((EdgeView) castModel((getPrimary()))).getRouter();
		if (router == null) {
			return null;
		}
		return router.createRepointer();
	}

	private static <T> T castModel(Object obj) {
		return (T) obj;
	}

	/**
	 * Subclasses supply the route preview, the repoint command and whether anchors are shown.
	 * prepare must run before addFeedback, because addFeedback reads edgeView without a null
	 * check; clear resets all four fields.
	 */
	protected abstract static class EdgeHandleBase {
		protected EdgeNode edgeView = null;
		protected ElementView ownerView = null;
		protected RoutePath route = null;
		protected Command command = null;

		public void prepare(EdgeNode edgeViewElement, GPoint startLocation, GPoint endLocation,
				ElementView ownerShape, boolean constrain, LayoutCalculator layoutCalculator) {

			Objects.requireNonNull(edgeViewElement, "edgeViewElement");
			Objects.requireNonNull(startLocation, "startLocation");
			Objects.requireNonNull(endLocation, "endLocation");
			Objects.requireNonNull(layoutCalculator, "layoutCalculator");

			edgeView = edgeViewElement;
			ownerView = ownerShape;

			// An unmoved pointer gives an identity command and no route, so the feedback falls
			// back to the calculator's route.
			if (endLocation.equals(startLocation)) {
				route = null;
				command = IdentityCommand.INSTANCE;
				return;
			}

			Edge edge = (Edge) edgeViewElement.getNotifier();
			DiagramElement ownerModel = (ownerShape != null) ? (DiagramElement) ownerShape
					.getNotifier() : null;

			// When no route can be built, command stays null and currentCommand reports
			// UnexecutableCommand.INSTANCE.
			route = createRoute(edge, startLocation, endLocation);
			if (route != null) {
				command = createRepointCommand(edge, ownerModel, constrain, layoutCalculator);
			} else {
				command = null;
			}
		}

		public void addFeedback(DiagramNode feedbackNode, LayoutCalculator layoutCalculator) {
			Objects.requireNonNull(feedbackNode, "feedbackNode");
			Objects.requireNonNull(layoutCalculator, "layoutCalculator");

			List<Point> waypoints = computeWaypoints((Edge) edgeView.getNotifier(),
					layoutCalculator);
			DiagramNode newFB = edgeView.createFromPoints(waypoints);

			if (newFB != null) {
				feedbackNode.addChild(newFB);
			}

			// The owner's outline is added as a highlight only when the command can execute,
			// anchors are enabled and an owner was found. Shape-backed holders are first raised to
			// level 2.
			if (currentCommand().canExecute() && isAnchorEnabled() && ownerView != null) {
				DiagramNode origin = ownerView.getPoints();
				if (origin instanceof ModelHolder) {
					if (((ModelHolder) origin).getModel() instanceof Shape) {
						((ModelHolder) origin).setLevel(2);
					}
				}

				feedbackNode.addChild(origin);
			}
		}

		protected List<Point> computeWaypoints(Edge edge, LayoutCalculator layoutCalculator) {
			List<Point> waypoints;
			// An executable command shows the calculator's route; otherwise the tentative route is
			// previewed, and without one null is returned, so no line is drawn.
			if (currentCommand().canExecute()) {
				waypoints = layoutCalculator.getVisibleRoute(edge);
			} else if (route != null) {
				waypoints = route.computeRoute(edge);
			} else {
				waypoints = null;
			}
			return waypoints;
		}

		protected abstract Command createRepointCommand(Edge edge, DiagramElement ownerModel,
				boolean constrain, LayoutCalculator layoutCalculator);

		protected abstract RoutePath createRoute(Edge edge, GPoint startLocation,
				GPoint endLocation);

		public Command createCommand() {
			return currentCommand();
		}

		protected Command currentCommand() {
			if (command != null) {
				return command;
			}

			return UnexecutableCommand.INSTANCE;
		}

		protected abstract boolean isAnchorEnabled();

		/**
		 * Called from DiagramView.dispose so that no view, route or command outlives the drag.
		 */
		protected void clear() {
			edgeView = null;
			ownerView = null;
			route = null;
			command = null;
		}

		// Index of the route point closest to the location within the gravity radius, or -1.
		protected int findNearestPoint(GPoint location, GPoint[] routePoints, int gravity) {
			int ret = -1;

			// The limit is inclusive because of the +1.0. With gravity 5, sqGravity is 26, so a
			// point exactly 5 away (sqDist 25) still counts. Since bestDist starts at that limit,
			// the first qualifying point wins, and ties keep the lower index.
			double sqGravity = gravity * gravity + 1.0;
			double bestDist = sqGravity;

			// A null array, or no point in range, gives -1.
			if (routePoints != null) {
				for (int i = 0; i < routePoints.length; i++) {
					double sqDist = routePoints[i].distanceSq(location);
					if (sqDist < sqGravity) {
						if (sqDist < bestDist) {
							bestDist = sqDist;
							ret = i;
						}
					}
				}
			}

			return ret;
		}

		// Index of the first segment crossing a gravity-sized box around the location, or -1.
		protected int findIntersectingSegment(GPoint location, GPoint[] routePoints, int gravity) {
			// gravity / 2 is integer division: with gravity 5 the box starts 2 left of and 2 above
			// the location and spans 5, so an odd gravity is not centred.
			Rectangle2D area = new Rectangle2D(location.x - gravity / 2, location.y - gravity / 2, gravity,
					gravity);

			// Segment i joins points i and i+1; arrays with fewer than two points give -1.
			for (int i = 0; i < routePoints.length - 1; i++) {
				Segment seg = new Segment(routePoints[i], routePoints[i + 1]);
				if (seg.intersects(area)) {
					return i;
				}
			}

			return -1;
		}

		protected CommandParameter createCommandParameter(Object owner, Object feature,
				Object value, LayoutCalculator layoutCalculator) {
			// Without a calculator the parameter is plain; with one, a command context carries the
			// calculator's edit key into the command factory.
			if (layoutCalculator == null) {
				return new CommandParameter(owner, feature, value);

			}
			CommandContext context = new CommandContext(null);
			context.put(EditKey.class, layoutCalculator.getEditKey());

			return new ParameterCommand(context, owner, feature,
					value);
		}

		protected Command setEndElement(EditingDomain domain, Edge edge,
				DiagramElement ownerModel, LayoutCalculator layoutCalculator) {
			// Each of the set and unset helpers below goes through ParameterCommandFactory, using
			// the same factory class and a feature key naming the end or constraint to change.
			return ParameterCommandFactory.create(domain, EdgeReconnectCommandFactory.class,
					createCommandParameter(edge, EdgeReconnectCommandFactory.END_ELEMENT, ownerModel,
							layoutCalculator));
		}

		protected Command setEndConstraint(EditingDomain domain, Edge edge,
				AnchorConstraint constraint, LayoutCalculator layoutCalculator) {
			return ParameterCommandFactory.create(domain, EdgeReconnectCommandFactory.class,
					createCommandParameter(edge, EdgeReconnectCommandFactory.END_CONSTRAINT,
							constraint, layoutCalculator));
		}

		protected Command unsetEndConstraint(EditingDomain domain, Edge edge,
				LayoutCalculator layoutCalculator) {
			// SetCommand.UNSET_VALUE asks the set command to unset the feature instead of
			// assigning a value.
			return ParameterCommandFactory.create(domain, EdgeReconnectCommandFactory.class,
					createCommandParameter(edge, EdgeReconnectCommandFactory.END_CONSTRAINT,
							SetCommand.UNSET_VALUE, layoutCalculator));
		}

		protected Command setStartElement(EditingDomain domain, Edge edge,
				DiagramElement ownerModel, LayoutCalculator layoutCalculator) {
			return ParameterCommandFactory.create(domain, EdgeReconnectCommandFactory.class,
					createCommandParameter(edge, EdgeReconnectCommandFactory.START_ELEMENT,
							ownerModel, layoutCalculator));
		}

		protected Command setStartConstraint(EditingDomain domain, Edge edge,
				AnchorConstraint constraint, LayoutCalculator layoutCalculator) {
			return ParameterCommandFactory.create(domain, EdgeReconnectCommandFactory.class,
					createCommandParameter(edge, EdgeReconnectCommandFactory.START_CONSTRAINT,
							constraint, layoutCalculator));
		}

		protected Command unsetStartConstraint(EditingDomain domain, Edge edge,
				LayoutCalculator layoutCalculator) {
			return ParameterCommandFactory.create(domain, EdgeReconnectCommandFactory.class,
					createCommandParameter(edge, EdgeReconnectCommandFactory.START_CONSTRAINT,
							SetCommand.UNSET_VALUE, layoutCalculator));
		}

		protected Command setWaypoints(EditingDomain domain, Edge edge, List<Point> waypoints,
				LayoutCalculator layoutCalculator) {
			// Waypoints use their own factory class, and the feature is passed as null.
			return ParameterCommandFactory.create(domain, WaypointFeature.class,
					createCommandParameter(edge, null, waypoints, layoutCalculator));
		}

		protected boolean allPointsInside(DiagramElement sender, DiagramElement ownerModel,
				Collection<Point> points, LayoutCalculator layoutCalculator) {
			// This is false unless the sender is the owner itself. For the owner, an empty
			// collection is true, and otherwise every point must lie within the owner's calculated
			// bounds.
			if (sender != ownerModel) {
				return false;
			}

			if (points.isEmpty()) {
				return true;
			}

			if (layoutCalculator == null) {
				// A fresh calculator is only a fallback for callers that pass null.
				layoutCalculator = new LayoutCalculator();
			}

			Rectangle2D bounds = GeometryUtil.toRectangle(layoutCalculator.getBounds(sender));

			return points.stream().allMatch(
					new Predicate<Point>() {
						@Override
						public boolean test(Point t) {
							return bounds.contains(GeometryUtil.toGeomPoint(t));
						}
					});
		}

		protected Command createBoundsCommand(Edge edge, DiagramElement ownerModel,
				LayoutCalculator layoutCalculator) {
			TransactionalEditingDomain domain = TransactionUtil.getEditingDomain(edge);
			CompoundCommand combo = new CompoundCommand();

			// Every kept point lies inside the owner, so the route is reset: both anchor constraints
			// are unset and the waypoints cleared, and the calculator routes the edge afresh.
			combo.append(unsetEndConstraint(domain, edge, layoutCalculator));
			combo.append(unsetStartConstraint(domain, edge, layoutCalculator));
			combo.append(setWaypoints(domain, edge, new java.util.ArrayList<Point>(), layoutCalculator));

			// unwrap returns the compound itself when it holds more than one command, and
			// otherwise its single command or a replacement.
			return combo.unwrap();
		}
	}
}
