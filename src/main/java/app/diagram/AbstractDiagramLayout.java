package app.diagram;

import com.google.common.collect.Sets;
import com.google.common.collect.TreeTraverser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.di.DIPackage;
import net.dalvavo.dd.di.Diagram;
import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.dd.di.Edge;
import net.dalvavo.dd.di.Shape;
import net.dalvavo.golf.geom2D.Rectangle2D;
import net.dalvavo.jomt.jutil.SwingTasks;
import net.dalvavo.notation.NotationPackage;
import net.dalvavo.project.provider.ProviderUtil;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.IdentityCommand;
import org.eclipse.emf.common.command.UnexecutableCommand;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.edit.provider.IChangeNotifier;
import org.eclipse.emf.edit.provider.INotifyChangedListener;
import org.eclipse.emf.edit.provider.IViewerNotification;
import org.eclipse.emf.edit.provider.ViewerNotification;
import org.eclipse.emf.transaction.RollbackException;
import org.eclipse.emf.transaction.TransactionalCommandStack;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Skeletal implementation of layout of diagram.
 * 
 * @param <E>
 *            the element type of diagram model
 * @param <DE>
 *            the element type of some layout view of diagram
 */
public abstract class AbstractDiagramLayout<E extends Diagram, DE extends DiagramElement> extends CompositeElementView<E, DE>
		implements DiagramOwner, Disposable, INotifyChangedListener {

	/**
	 * Starts as the default rectangle and is replaced in initLayout; expandBounds only ever grows
	 * it, never shrinks it.
	 */
	protected Rectangle2D layoutBounds = createDefaultBounds();

	private GridNode gridNode = null;

	/**
	 * Shared across instances and used as the floor for every union, so it must never be mutated
	 * in place.
	 */
	protected final static Rectangle2D defaultBounds = createDefaultBounds();

	protected final static double marginX = 50.0;
	protected final static double marginY = 50.0;
	protected final static double defaultWidth = 680;
	protected final static double defaultHeight = 900;

	private static final Logger logger = LoggerFactory.getLogger(AbstractDiagramLayout.class);

	/**
	 * Changes to these features are dropped by filterNotification, since this view writes them
	 * itself in applyLayout.
	 */
	private static final Set<EStructuralFeature> geometryFeatures = Sets
			.newHashSet(new EStructuralFeature[] { DIPackage.Literals.SHAPE__BOUNDS, DIPackage.Literals.EDGE__WAYPOINTS});

	/**
	 * Changes to these features, when flagged as content refresh, are widened to also request a
	 * label update.
	 */
	private static final Set<EStructuralFeature> contentFeatures = Sets.newHashSet(new EStructuralFeature[] {
			DIPackage.Literals.DIAGRAM_ELEMENT__OWNED_ELEMENTS, DIPackage.Literals.DIAGRAM_ELEMENT__MODEL_ELEMENTS,
			NotationPackage.Literals.STYLED_ELEMENT__STYLE,
			NotationPackage.Literals.NODE__CHILDREN, NotationPackage.Literals.NODE__LABELS,
			NotationPackage.Literals.COMPARTMENT__ITEMS, NotationPackage.Literals.COMPARTMENT__VISIBLE,
			NotationPackage.Literals.COMPARTMENT__COLLAPSED });

	/**
	 * Copy-on-write so a listener may add or remove listeners while fireViewChanged is iterating.
	 */
	private final List<DiagramViewListener> listeners = new CopyOnWriteArrayList<>();

	protected final RefreshTask refresher = new RefreshTask();

	/** editing domain */
	protected TransactionalEditingDomain editingDomain;

	/** attribute map for notifier */
	private final Map<Notifier, Map<String, Object>> notifierAttributes = new HashMap<>();

	/**
	 * initLayout runs after the super constructor, so the model element is already set when bounds
	 * are computed.
	 */
	public AbstractDiagramLayout(E diagram) {
		super(diagram);
		initLayout();
	}

	/**
	 * initialize layout. calculate layout bounds.
	 */
	private void initLayout() {
		// request layer assignment on the next layout
		pendingLayoutWork = pendingLayoutWork | 0x10;
		// Passing null means an empty diagram falls back to defaultBounds.
		layoutBounds = computeBounds(null, getNotifier().getElements());
		// The grid is created once and added with the maximum layer, so it sorts above every layer
		// that assignLayers gives out.
		if (gridNode == null) {
			gridNode = new GridNode();
			gridNode.setMode(1);
			gridNode.setLayer(Integer.MAX_VALUE);
			updateGrid();
			addChild(gridNode);
		}
	}

	/**
	 * compute the bound of contents with a given previous bound.
	 *
	 * @param previous can be null
	 */
	protected Rectangle2D computeBounds(java.awt.geom.Rectangle2D previous, List<DiagramElement> contents) {
		Rectangle2D bounds = GeometryUtil.toRectangle(
				getElementBounds(contents));
		// Empty content keeps the previous rectangle, or the default one, without adding any
		// margin.
		if (bounds.isEmpty()) {
			if (previous == null) {
				bounds.setRect(defaultBounds);
			} else {
				bounds.setRect(previous);
			}
			return bounds;
		}
		// Grows by 50 on each side, for example 100,100,200x200 becomes 50,50,300x300.
		bounds.add(bounds.getMinX() - marginX,
				bounds.getMinY() - marginY);
		bounds.add(bounds.getMaxX() + marginX,
				bounds.getMaxY() + marginY);
		// The union means the result is never smaller than the previous or default rectangle.
		if (previous == null) {
			java.awt.geom.Rectangle2D.union(defaultBounds, bounds, bounds);
		} else {
			java.awt.geom.Rectangle2D.union(previous, bounds, bounds);
		}
		return bounds;
	}

	protected abstract Bounds getElementBounds(List<DiagramElement> children);

	@Override
	public Rectangle2D getLayoutBounds() {
		return layoutBounds;
	}

	public TransactionalEditingDomain getEditingDomain() {
		return editingDomain;
	}

	public void setEditingDomain(TransactionalEditingDomain ed) {
		// Detaches from the old domain's factory before attaching to the new one, so events are
		// never delivered twice.
		AdapterFactory factory = AdapterFactories.getAdapterFactory(editingDomain);
		if (factory instanceof IChangeNotifier) {
			((IChangeNotifier) factory).removeListener(this);
		}
		factory = AdapterFactories.getAdapterFactory(ed);
		if (factory instanceof IChangeNotifier) {
			((IChangeNotifier) factory).addListener(this);
		}
		// Assigned last because the lookup above must still see the old domain.
		editingDomain = ed;
	}

	@Override
	public void addListener(DiagramViewListener l) {
		listeners.add(l);
	}

	@Override
	public void removeListener(DiagramViewListener l) {
		listeners.remove(l);
	}

	/**
	 * Passing a null domain only detaches this listener from the old domain.
	 */
	@Override
	public void dispose() {
		release();
		setEditingDomain(null);
		setModel(null);
	}

	/**
	 * apply layout information to model.
	 */
	@Override
	public void applyLayout() {

		LayoutCalculator calculator = new LayoutCalculator();

		// Bit 0x10 marks a pending layer assignment; it is cleared before the work so that work
		// can set it again for the next pass.
		if ((pendingLayoutWork & 0x10) != 0) {
			pendingLayoutWork = pendingLayoutWork & ~0x10;
			// update absolute layers of views
			assignLayers();
			// update children of edges
			updateEdgeRouters();
		}

		while (layoutStep(calculator));

		Command command = calculator.getCommandProvider().createCommand(editingDomain, calculator);
		// Skips the identity command so that no empty transaction is recorded.
		if (command.canExecute() && command != IdentityCommand.INSTANCE) {
			try {
				// The unprotected option lets the command run without opening a normal write
				// transaction.
				Map<String, Boolean> opt = Collections.singletonMap("unprotected", true);
				((TransactionalCommandStack) editingDomain.getCommandStack()).execute(command, opt);
			} catch (InterruptedException e) {
				logger.info("Failed to apply layout information to {}", getNotifier());
			} catch (RollbackException e2) {
				logger.error("Failed to apply layout information", e2);
			}
		}
		// Bounds and grid are updated even when the command failed or was skipped.
		expandBounds(calculator);
		updateGrid();

		invalidate();
	}

	/**
	 * set absolute layer.
	 * it need to be in post order traversal to identify layer of each element globally;
	 * TreeTraverser to iterate the children of each view.
	 */
	protected void assignLayers() {
		// Post-order numbering gives children lower layers than their parent; the shift by 8
		// leaves 256 slots for each view, for example the third view visited gets layer 768.
		int order = 0;
		TreeTraverser<CompositeElementView<?, ?>> traverser = new TreeTraverser<>() {
			@Override
			public Iterable<CompositeElementView<?, ?>> children(CompositeElementView<?, ?> node) {
				// Children are ordered by the model contents, and only the first view matching
				// each content element is used.
				List<Notifier> contents = node.getModelContents();
				List<CompositeElementView<?, ?>> children = new ArrayList<>(contents.size());
				for (Notifier content : contents) {
					for (DiagramNode n : node.getChildren()) {
						if (n.getModel() == content && n instanceof CompositeElementView<?, ?>) {
							children.add((CompositeElementView<?, ?>) n);
							break;
						}
					}
				}
				return children;
			}
		};
		for (Iterator<CompositeElementView<?, ?>> iterator = traverser.postOrderTraversal(this).iterator();
				iterator.hasNext();) {
			CompositeElementView<?, ?> view = iterator.next();
			order++;
			view.setLayer(order << 8);
		}
	}

	/**
	 * invoked when some new children of diagram are added.
	 */
	private void updateEdgeRouters() {
		for (DiagramNode node : childNodes) {
			if (node instanceof EdgeView) {
				((EdgeView) node).updateRouter();
			}
		}
	}

	/**
	 * update layout bounds.
	 */
	private void expandBounds(LayoutCalculator calculator) {
		// A null result means there is nothing to measure, so the bounds are left as they are.
		Bounds b = calculator.unionBounds(getModelContents(), true);
		if (b == null) {
			return;
		}
		// Same 50-unit margin on each side as computeBounds, so width and height each grow by 100.
		Rectangle2D newBounds = new Rectangle2D(
				b.getX() - marginX, b.getY() - marginY, b.getWidth() + 2 * marginX, b.getHeight() + 2 * marginY);
		java.awt.geom.Rectangle2D.union(newBounds, layoutBounds, layoutBounds);
		java.awt.geom.Rectangle2D.union(defaultBounds, layoutBounds, layoutBounds);
	}

	protected void updateGrid() {
		gridNode.setBounds(layoutBounds);
	}

	@Override
	public GridNode getGridNode() {
		return gridNode;
	}

	@Override
	public void updateGridVisibility() {
		boolean visible = UserSettings.INSTANCE.getBoolean("grid.diagram_visibility");
		gridNode.setVisible(visible);
	}

	@Override
	public void notifyChanged(Notification notification) {
		// Non-viewer notifications are ignored; the refresher is scheduled only when offer reports
		// that it was not already pending.
		if (!(notification instanceof IViewerNotification)) return;
		IViewerNotification n = (IViewerNotification) notification;
		if (!isRelevant(n)) return;
		n = filterNotification(n);
		if (n == null) {
			return;
		}
		if (refresher.offer(n)) {
			SwingTasks.invokeLater(refresher);
		}
	}

	/**
	 * test notification is relevant to diagram view.
	 * default implementation checks if the element of the notification
	 * belongs to the diagram or the notification concerns the diagram.
	 *
	 * @param n
	 *            notification
	 */
	protected boolean isRelevant(IViewerNotification n) {
		Diagram owner = getNotifier();
		Object element = n.getElement();
		if (element instanceof EObject &&
				EcoreUtil.isAncestor(owner, (EObject) element)) {
			return true;
		}
		if (ProviderUtil.concerns(n, owner)) {
			return true;
		}
		if (ProviderUtil.concernsContainer(n, owner)) {
			return true;
		}
		// A notification without an element is treated as relevant to the whole diagram.
		if (element == null) {
			return true;
		}
		return false;
	}

	/**
	 * process notification.
	 *
	 * @param n
	 *            notification
	 */
	protected IViewerNotification filterNotification(IViewerNotification n) {
		if (ProviderUtil.concerns(n, getNotifier()) ||
				ProviderUtil.concernsContainer(n, getNotifier())) {
			// A change to the diagram or its container becomes a full refresh of the diagram
			// itself, with a null element.
			return new ViewerNotification(n, null, true, true);
		}
		if (isGeometryChange(n)) {
			return null;
		}
		if (isContentChange(n) && n.isContentRefresh()) {
			return new ViewerNotification(n, n.getElement(), true, true);
		} else {
			return n;
		}
	}

	/**
	 * test that notification shows geometry change.
	 * test if structural feature of notification is in {@code geometryFeatures}.
	 *
	 * @param notification
	 * @return true if notification is geometry change, false otherwise
	 * @see #geometryFeatures
	 */
	protected boolean isGeometryChange(Notification notification) {
		if (geometryFeatures.contains(notification.getFeature())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * test that notification shows content change.
	 * test if structural feature of notification is in {@code contentFeatures}.
	 *
	 * @param notification
	 * @return true if notification is content change, false otherwise
	 * @see #contentFeatures
	 */
	protected boolean isContentChange(Notification notification) {
		if (contentFeatures.contains(notification.getFeature())) {
			return true;
		} else {
			return false;
		}
	}

	protected void processNotifications(List<IViewerNotification> ns) {
		for (IViewerNotification n : ns) {
			Object element = n.getElement();
			if (element instanceof Notifier) {
				Notifier notifier = (Notifier) element;
				for (ElementView v : getChildrenOf(notifier)) {
					if (n.isContentRefresh()) {
						// the view reconciles its children for the content refresh
						v.reconcileChildren(notifier, n);
						// Content changes request a new layer assignment; 16 is the same bit as
						// 0x10.
						pendingLayoutWork |= 16;
					}
					if (n.isLabelUpdate()) {
						v.updateAndNotify(notifier, n);
					}
				}
			} else if (element == null) {
				if (n.isContentRefresh()) {
					reconcileChildren(null, n);
					pendingLayoutWork |= 16;
				}
				if (n.isLabelUpdate()) {
					forEachElement(view -> view.updateAndNotify(null, n));
				}
			}
		}
		// Layout runs once after the whole batch, then listeners are told once.
		applyLayout();
		notifyViewChanged();
	}

	/**
	 * returns a command that sets the value to the {@code owner}'s geometry feature.
	 *
	 * @return a command that sets the value to the {@code owner}'s geometry feature
	 */
	protected Command createCommand(DiagramElement owner, Object value) {
		if (owner instanceof Shape) {
			Bounds b = (Bounds) value;
			return CommandFactory.createSetCommand(editingDomain, owner, DIPackage.Literals.SHAPE__BOUNDS, b);
		} else if (owner instanceof Edge) {
			List<?> points = (List<?>) value;
			return CommandFactory.createSetCommand(editingDomain, owner, DIPackage.Literals.EDGE__WAYPOINTS, points);
		} else {
			// Values must be Bounds for a Shape and a list of points for an Edge; the casts throw
			// on any other type.
			assert false: "owner must be Shape or Edge";
			return UnexecutableCommand.INSTANCE;
		}
	}

	/**
	 * fires diagram view event.
	 *
	 * @param evt diagram view event
	 * @see {@link #notifyViewChanged()}
	 */
	protected void fireViewChanged(DiagramViewEvent evt) {
		for (DiagramViewListener l : listeners) {
			l.diagramViewChanged(evt);
		}
	}

	/**
	 * notifies this owner that view is changed.
	 */
	@Override
	public void notifyViewChanged() {
		fireViewChanged(new DiagramViewEvent(this));
	}

	/**
	 * The default canvas: defaultWidth wide and defaultHeight high, starting at the negative margins.
	 */
	public static Rectangle2D createDefaultBounds() {
		return new Rectangle2D(-marginX, -marginY, defaultWidth, defaultHeight);
	}

	Map<Notifier, Map<String, Object>> getNotifierAttributes() {
		return notifierAttributes;
	}

	protected class RefreshTask extends ListTask implements Runnable {
		private static final long serialVersionUID = 1L;

		@Override
		public void run() {
			try {
				// Blocks until the exclusive run ends, so at most one batch of notifications is
				// processed at a time.
				CommandRunner.runExclusive(editingDomain, this::runRefresh).get();
			} catch (ExecutionException e) {
				logger.error("Failed to execute task", e.getCause());
			} catch (InterruptedException | CancellationException e) {
				logger.info("The task has been canceled: {}", this);
			}
		}

		protected void runRefresh() {
			List<IViewerNotification> ns = new ArrayList<>();
			// The queue may already be empty if an earlier run took the notifications.
			if (drainTo(ns) > 0) {
				processNotifications(ns);
			}
		}
	}
}
