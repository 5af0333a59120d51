/*
 * Base view element that binds a diagram node to an EMF notifier model, keeps its child views in
 * step with the model's children, and tracks layout work through bit flags. setModel registers the
 * view with ElementAdapter so the model can find its views. reconcileChildren removes child views
 * whose model is gone, then creates, attaches, restores and refreshes views for new model
 * children, and requests layout. requestLayout marks this view and bubbles a child flag up to
 * ancestor views; runPendingLayout and layoutOnce consume the flags top down, and clearLayoutState
 * resets them. It also keeps style colors in a property map applied to child shapes, plus a widget
 * list, per-type adapters and change listeners.
 */
package app.diagram;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.dc.Point;
import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.dd.di.Edge;
import net.dalvavo.golf.control.TextContent;
import net.dalvavo.golf.geom2D.Rectangle2D;
import net.dalvavo.golf.geom2D.GVector;
import net.dalvavo.golf.geom2D.GPoint;
import net.dalvavo.golf.widget.TextStyle;
import net.dalvavo.golf.widget.Widget;
import net.dalvavo.golf.widget.WidgetDefaults;
import net.dalvavo.golf.widget.WidgetStyle;
import net.dalvavo.jomt.jview.BadgeHolder;
import net.dalvavo.jomt.jview.MiniIconMap;
import net.dalvavo.jomt.jview.SelectionHighlighter;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.UniqueEList;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * E is the notifier type this view shows, and DE is the type of model children it builds child
 * views for; subclasses supply those children through getModelChildren().
 */
public abstract class ConnectableElement<E extends Notifier, DE extends Notifier> extends LineJumpRouter implements ElementView {

    private static final Logger LOG = LoggerFactory.getLogger(ConnectableElement.class);

    /**
     * Needs layout & style.
     */
    protected static final int LAYOUT_NEEDED_FLAG = 1 << 1;
    /**
     * A child needs layout.
     */
    protected static final int CHILD_LAYOUT_NEEDED_FLAG = 1 << 2;
    /**
     * Layout done.
     */
    protected static final int LAYOUT_DONE_FLAG = 1 << 3;

    protected static final int FLAG_EXTRA = 1 << 4;

    /**
     * Bit set of the *_FLAG constants. requestLayout() sets LAYOUT_NEEDED here and
     * CHILD_LAYOUT_NEEDED on every ancestor view. runPendingLayout() consumes them, and LAYOUT_DONE
     * stays set until clearLayoutState().
     */
    protected int dirtyFlags = 0;

    /**
     * Adapters keyed by their class. The map is created by the first non-null putAdapter, so it
     * stays null for views that never store one.
     */
    private Map<Class<?>, Object> extensions;

    /**
     * Widgets registered for this view. rebuildWidgets refills it through prepareWidgets and adds
     * the ones not yet among the children.
     */
    private List<ButtonWidget> widgets = new ArrayList<ButtonWidget>(0);

    /**
     * Set from setSelected. setLabel does nothing while this is false, so labels are only edited
     * on a selected view.
     */
    protected boolean editable;

    protected boolean ready;

    protected static final TextStyle DEFAULT_TEXT_STYLE = WidgetDefaults.getInstance().getTextStyle();

    /**
     * Lower bound, in both x and y, that clampPoint applies to a resize result; for example, a
     * requested width of 4 becomes 10.
     */
    protected static final int MIN_OFFSET = 10;

    protected static final double DEFAULT_SIZE = 20;

    /**
     * Per-view settings such as the color keys below. reconcileChildren copies them into a
     * replacement view for the same model, and setProperty/clearProperties reapply styles after
     * each change.
     */
    protected Map<String, Object> properties = new HashMap<String, Object>();

    protected static final String BACKGROUND_COLOR_KEY = "background_color";

    protected static final String BORDER_COLOR_KEY = "border_color";

    protected static final String LINE_COLOR_KEY = "line_color";

    /**
     * UniqueEList ignores a listener added twice, so each listener is called once per event, in
     * the order added.
     */
    protected EList<ElementListener> listeners = new UniqueEList<>();

    public ConnectableElement() {
    }

    public ConnectableElement(E notifier) {
        // Throws NullPointerException with message "model" for a null notifier, before any
        // registration happens.
        Objects.requireNonNull(notifier, "model");
        setModel(notifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public E getNotifier() {
        // The model is stored by the superclass. The cast is unchecked, so a model of another type
        // only fails where the caller uses the result as E.
        return (E) super.getModel();
    }

    // A view is stale once its model no longer belongs to an editing domain
    protected boolean isStale() {
        // reconcileChildren, updateAndNotify and runPendingLayout all check this first and skip
        // their work for a stale view; the assert methods below repeat the check when assertions
        // are enabled.
        return AdapterFactoryEditingDomain.getEditingDomainFor(getNotifier()) == null;
    }

    @Override
    public void setModel(Object newModel) {
        Object model = super.getModel();
        if (model instanceof Notifier) {
            // Unregisters from the previous model first, so ElementAdapter stops listing this view
            // for a model it no longer shows.
            ElementAdapter.removeElement((Notifier) model, this);
        }

        // The superclass model is null while the view is re-registered; the new model is only
        // stored at the end. setModel(null) just unregisters.
        super.setModel(null);

        if (newModel instanceof Notifier) {
            ElementAdapter.addElement((Notifier) newModel, this);
        }

        super.setModel(newModel);
    }

    /**
     * Marks this view for layout and pushes CHILD_LAYOUT_NEEDED up through every ancestor view. The
     * next runPendingLayout() pass from the top then reaches this view.
     */
    @Override
    public void requestLayout() {
        this.dirtyFlags |= LAYOUT_NEEDED_FLAG;

        // Mark ancestor view dirty
        DiagramNode parent = getParent();
        // Only ElementView ancestors are marked. The walk stops at the first parent that is not an
        // ElementView, so views above it are not flagged.
        if (parent instanceof ElementView) {
            ((ElementView) parent).requestChildLayout();
        }
    }

    @Override
    public void requestChildLayout() {
        // Unlike requestLayout, this leaves this view's own layout bit alone, so runPendingLayout
        // on this view only descends into its children.
        this.dirtyFlags |= CHILD_LAYOUT_NEEDED_FLAG;

        // Mark ancestor view dirty
        DiagramNode parent = getParent();
        if (parent instanceof ElementView) {
            ((ElementView) parent).requestChildLayout();
        }
    }

    @Override
    public void dispose() {
        // Only edges are handled here. The views of every edge that starts or ends at this
        // element, found under the enclosing DiagramOwner, are flagged for layout and then
        // disposed. With no DiagramOwner ancestor, or a model that is not a DiagramElement,
        // nothing happens.
        DiagramOwner doView = ElementUtil.findOfType(this, DiagramOwner.class);
        if (doView != null) {
            Notifier notifier = getNotifier();
            if (notifier instanceof DiagramElement) {
                markEdgesDirty(doView, DiagramElements.getSourceEdges((DiagramElement) notifier));
                markEdgesDirty(doView, DiagramElements.getTargetEdges((DiagramElement) notifier));
            }
        }
    }

    private void markEdgesDirty(DiagramOwner doView, Iterable<Edge> edges) {
        for (Edge edge : edges) {
            // getChildrenOf on the owner returns only the views of the edge that lie beneath it.
            for (ElementView edgeView : doView.getChildrenOf(edge)) {
                edgeView.requestLayout();
                edgeView.dispose();
            }
        }
    }

    protected void relayoutAffected() {
        // Mark dependent element layout needed
        for (DiagramElement peDE : getAffectedElements(true)) {
            LOG.trace("Setting needs layout of {}, affected by {}", peDE, getNotifier());
            markNeedsLayout(peDE);
        }
    }

    protected void restyleAffected() {
        // Mark style-dependent elements dirty
        for (DiagramElement peDE : getStyleAffectedElements()) {
            LOG.trace("Setting needs style of {}, affected by {}", peDE, getNotifier());
            // Style changes reuse the layout flag, because a layout pass also applies style.
            markNeedsLayout(peDE);
        }
    }

    protected Iterable<? extends DiagramElement> getAffectedElements(boolean includeHidden) {
        if (getNotifier() instanceof DiagramElement) {
            DiagramElement diaEle = (DiagramElement) getNotifier();
            // Iterables.concat does not copy. It iterates the gathered iterables in order: source
            // edges, then target edges, then the owner if there is one. A model that is not a
            // DiagramElement gives an empty result.
            List<Iterable<? extends DiagramElement>> list = new ArrayList<>();
            list.add(DiagramElements.getSourceEdges(diaEle));
            list.add(DiagramElements.getTargetEdges(diaEle));
            DiagramElement parent = diaEle.getOwningElement();
            if (parent != null) {
                list.add(Collections.singletonList(parent));
            }
            return Iterables.concat(list);
        }
        return Collections.emptyList();
    }

    protected Iterable<? extends DiagramElement> getDependentElements() {
        if (getNotifier() instanceof DiagramElement) {
            DiagramElement diaEle = (DiagramElement) getNotifier();
            // Unlike getAffectedElements, this looks down to the owned elements rather than up to
            // the owner, and adds the source and target edges.
            return Iterables.concat(diaEle.getOwnedElements(), DiagramElements.getSourceEdges(diaEle), DiagramElements.getTargetEdges(diaEle));
        }
        return Collections.emptyList();
    }

    protected Iterable<? extends DiagramElement> getStyleAffectedElements() {
        // Hook for subclasses. It is empty by default, so restyleAffected marks nothing.
        return Collections.emptyList();
    }

    /**
     * Only views registered for the notifier that lie beneath this view are marked for layout.
     */
    protected void markNeedsLayout(Notifier notifier) {
        for (ElementView ele : getChildrenOf(notifier)) {
            ele.requestLayout();
        }
    }

    @Override
    public <T> T getAdapter(Class<T> type) {
        // Looks up by the exact class key, so a value stored under a supertype is not found by
        // asking for a subtype, and the reverse is also true.
        if (extensions != null) {
            return type.cast(extensions.get(type));
        }
        return null;
    }

    @Override
    public <T> T putAdapter(Class<T> type, T value) {
        // A null value removes the entry and returns the previous value, as Map.remove does. The
        // map is not created just to remove.
        if (value == null) {
            if (extensions != null) {
                return type.cast(extensions.remove(type));
            }
            return null;
        }

        if (extensions == null) {
            extensions = new HashMap<>();
        }

        // type.cast on the value throws ClassCastException for a mismatched value before anything
        // is stored. The value previously stored for the key is returned.
        return type.cast(extensions.put(type, type.cast(value)));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void forEachElement(final Consumer<ElementView> consumer) {
        // Visits this view and then its descendants depth first, each parent before its children.
        forEachElementRecursive(consumer, true);
    }

    @Override
    public void forEachElementRecursive(final Consumer<ElementView> consumer, boolean includeSelf) {
        if (includeSelf) {
            consumer.accept(this);
        }
        if (!this.getChildren().isEmpty()) {
            // Children are reached through forEachElement, which includes each child itself, so
            // the whole subtree is visited either way; includeSelf only decides whether this top
            // node is visited.
            for (ElementView node : getNodes()) {
                node.forEachElement(consumer);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T extends ElementView> void forEachOfType(Consumer<? super T> consumer, Class<T> type) {
        // Pre-order visit of views of the given type. Views that do not match are still descended
        // into, so a match nested under a non-match is found.
        if (type.isInstance(this)) {
            consumer.accept(type.cast(this));
        }
        if (!this.getChildren().isEmpty()) {
            for (ElementView node : getNodes()) {
                node.forEachOfType(consumer, type);
            }
        }
    }

    @Override
    public void reconcileChildren(Notifier notifier, Object featureID) {
        // A stale view does nothing, and its child views are left as they are.
        if (isStale()) {
            LOG.debug("Suppress refresh() of stale view element: {}", this);
            return;
        }

        assertNotStale();

        LOG.debug("Refreshing composite children of {}", getNotifier());

        List<? extends DE> remaining = getModelChildren();

        // missing starts as a copy of the model children, and each child view that matches one
        // removes it, so whatever is left has no view yet. FastCompare matches by identity rather
        // than by equals.
        List<DE> missing = new BasicEList.FastCompare<>(remaining);
        List<ElementView> stale = new ArrayList<>();

        // Assuming that there is only one view of a particular model element
        for (ElementView view : getNodes()) {
            Notifier childModel = view.getNotifier();
            // Check the view is for the right model
            if (childModel != null && !missing.remove(childModel)) {
                stale.add(view);
            }
            else {
                view.reconcileChildren(notifier, featureID);
            }
        }

        // Save the layout attributes if stale exist
        AbstractDiagramLayout layout = this.<AbstractDiagramLayout> findEnclosing(AbstractDiagramLayout.class);
        // Saved layout attributes live on the enclosing AbstractDiagramLayout, if there is one;
        // without it, no state is saved or restored from that source.
        Map<Notifier, Map<String, Object>> notifierAttributes = layout != null ? layout.getNotifierAttributes() : null;
        if (!stale.isEmpty()) {
            if (notifierAttributes != null) {
                // The map is cleared only when some view is removed, so it then holds only the
                // state of the subtrees removed in this pass.
                notifierAttributes.clear();
            }
            for (ElementView staleEle : stale) {
                LOG.debug("Removing view element of {}", staleEle.getNotifier());
                if (notifierAttributes != null) {
                    // Records the properties of the stale view and of every nested
                    // ConnectableElement, keyed by model, before the view is detached.
                    saveChildState(staleEle, notifierAttributes);
                }
                detachView(staleEle);
            }
        }

        if (!missing.isEmpty()) {
            // Insert missing views
            for (DE child : missing) {
                Map<String, Object> state = null;
                // Preserve User Settings
                ConnectableElement<?, ?> stateAdapter = findOwnerView(child);
                if (stateAdapter != null) {
                    state = stateAdapter.getProperties();
                }

                LOG.debug("Creating view element of {}", child);

                // createView may return a node that is not an ElementView. Such a child gets no
                // further setup, but it still counts as missing, so requestLayout is called below.
                DiagramNode childView = createView(child);
                // Skip the operations below if no element view was created
                if (childView instanceof ElementView) {
                    ElementView childElement = (ElementView) childView;

                    if (state == null && notifierAttributes != null) {
                        state = notifierAttributes.get(child);
                    }

                    if (childElement instanceof ConnectableElement && state != null) {
                        @SuppressWarnings("unchecked")
                        ConnectableElement<E, DE> restoredElement = (ConnectableElement<E, DE>) childElement;
                        // Entries are copied into the new view's own map, so later edits to either
                        // view's properties do not reach the other.
                        restoredElement.getProperties().putAll(state);
                    }

                    // The new view is attached before it refreshes, so parent lookups inside
                    // reconcileChildren()/updateAndNotify() resolve. reconcileChildren() builds its own
                    // children, then updateAndNotify() updates it and notifies its listeners.
                    attachView(childElement);
                    Adapters.adapt(childView, BadgeHolder.class);
                    Adapters.adapt(childView, MiniIconMap.class);
                    childElement.reconcileChildren(notifier, featureID);
                    childElement.updateAndNotify(notifier, featureID);

                    // Refresh label
                    if (missing.contains(child)) {
                        childElement.updateLabel();
                    }
                }
            }
            // Update colors
            refreshStyles();
        }

        if (!stale.isEmpty() || !missing.isEmpty()) {
            requestLayout();
        }
    }

    private void saveChildState(ElementView element, Map<Notifier, Map<String, Object>> state) {
        if (element instanceof ConnectableElement) {
            // Stores the live properties map of each ConnectableElement in the subtree, depth
            // first, each keyed by that view's own model.
            state.put(element.getNotifier(), ((ConnectableElement<?, ?>) element).getProperties());
        }
        for (ElementView child : element.getNodes()) {
            saveChildState(child, state);
        }
    }

    private ConnectableElement<?, ?> findOwnerView(Notifier child) {
        // Returns the first ConnectableElement that ElementUtil lists for the model, wherever it
        // sits in the diagram, or null.
        for (ElementView view : ElementUtil.getElements(child)) {
            if (view instanceof ConnectableElement) {
                return (ConnectableElement<?, ?>) view;
            }
        }
        return null;
    }

    protected void assertNotStale() {
        // Only checked when assertions are enabled; otherwise this is a no-op.
        assert !isStale() : "isStale() must return false";
    }

    @Override
    public void updateAndNotify(Notifier notifier, Object featureID) {
        // A stale view neither updates nor notifies. Otherwise, listeners are called after
        // update() has run, so they see the new state.
        if (isStale()) {
            LOG.debug("Suppress update() of stale view element: {}", this);
        }
        else {
            LOG.debug("Updating view element of {}", getNotifier());
            update();
            notifyListeners();
        }
    }

    /**
     * Updates the view element from its model.
     */
    protected void update() {
        // Subclasses override this; the base only asserts that the view is not stale.
        assert !isStale() : "isStale() must return false";
        // to be overridden
    }

    public void layoutChildren(LayoutCalculator lc) {
        assert !isStale() : "isStale() must return false";
        // Iterates over a copy of the children, so layout code that adds or removes children does
        // not disturb this loop.
        for (ElementView node : Lists.newArrayList(getNodes())) {
            node.layoutOnce(lc);
        }
    }

    protected void checkNotStale() {
        assert !isStale() : "isStale() must return false";
    }

    /**
     * LAYOUT_NEEDED is handled before CHILD_LAYOUT_NEEDED. If both are set, the child bit waits for
     * the next call. The layout bit is cleared even for a stale view, so a stale view is skipped
     * rather than retried, and the call returns false.
     */
    @Override
    public boolean runPendingLayout(LayoutCalculator lc) {
        // Example: dirtyFlags 6 (both bits 2 and 4). The first call clears 2 and lays out; the
        // second clears 4 and recurses; the third returns false. layoutOnce reaches children
        // through layoutChildren, not runPendingLayout, so the children's own flags stay set.
        if ((dirtyFlags & LAYOUT_NEEDED_FLAG) != 0) {
            dirtyFlags &= ~LAYOUT_NEEDED_FLAG;
            if (!isStale()) {
                layoutOnce(lc);
                return true;
            }
            LOG.debug("Suppress layout() of stale view element: {}", this);
        }
        else if ((dirtyFlags & CHILD_LAYOUT_NEEDED_FLAG) != 0) {
            dirtyFlags &= ~CHILD_LAYOUT_NEEDED_FLAG;
            // Each child's own flags decide what it does; a child with neither bit returns false
            // and is left alone.
            for (ElementView node : Lists.newArrayList(getNodes())) {
                node.runPendingLayout(lc);
            }
            return true;
        }
        return false;
    }

    @Override
    public void layoutOnce(LayoutCalculator lc) {
        // LAYOUT_DONE makes repeated calls do nothing until clearLayoutState resets it.
        // runPendingLayout and layoutChildren both go through this method.
        if ((dirtyFlags & LAYOUT_DONE_FLAG) == 0) {
            LOG.debug("Updating layout and style of {}", this.getNotifier());
            checkNotStale();
            layoutChildren(lc);
            // Set only after the children are laid out, so an exception from a child leaves this
            // view eligible for another attempt.
            dirtyFlags |= LAYOUT_DONE_FLAG;
        }
    }

    @Override
    public void clearLayoutState() {
        // Clears only LAYOUT_DONE, down the whole subtree; pending LAYOUT_NEEDED and
        // CHILD_LAYOUT_NEEDED bits remain.
        dirtyFlags &= ~LAYOUT_DONE_FLAG;
        for (ElementView node : getNodes()) {
            node.clearLayoutState();
        }
    }

    /**
     * The model children that should each get one child view; reconcileChildren compares the
     * current views against this list.
     */
    protected abstract List<? extends DE> getModelChildren();

    @Override
    public Iterable<ElementView> getNodes() {
        // Direct children only, filtered by type as they are iterated.
        return findAll(ElementView.class);
    }

    @Override
    public <T extends ElementView> Iterable<T> findAll(Class<T> type) {
        return Iterables.filter(getChildren(), type);
    }

    @Override
    public Iterable<ElementView> getChildrenOf(Notifier notifier) {
        // Takes every view registered for the notifier and keeps only those that ElementUtil finds
        // beneath this view.
        return Iterables.filter(ElementAdapter.getElements(notifier), dp -> ElementUtil.findChildUnder((DiagramNode) dp, this) != null);
    }

    protected DiagramNode createView(Notifier childModel) {
        // Creation is resolved by ElementUtil with this view as the context; subclasses can
        // override this to build views directly.
        return ElementUtil.resolve(childModel, this);
    }

    protected void attachView(ElementView view) {
        addChild((DiagramNode) view);
    }

    protected void detachView(ElementView ev) {
        DiagramNode src = (DiagramNode) ev;
        src.detachFromParent();
        // The parent is read after detachFromParent, so the model is cleared only when the node
        // still reports this view as its parent; removeChild runs in either case.
        DiagramNode parent = src.getParent();

        // Remove content from diagram
        this.removeChild(src);
        if (parent == this) {
            // Clear the model reference
            src.setModel(null);
        }
    }

    @Override
    public DiagramNode getLayout() {
        return null;
    }

    @Override
    public List<ElementView> getElements() {
        return Collections.emptyList();
    }

    @Override
    public DiagramNode getBounds() {
        return null;
    }

    @Override
    public DiagramNode getPoints() {
        Rectangle2D boundingBox = new Rectangle2D();
        // findShapeAt fills boundingBox for the shape it finds. The base returns null, so the
        // result is an empty DiagramNode unless a subclass supplies a shape.
        LineBase modelInfo = findShapeAt(boundingBox);
        if (modelInfo != null) {
            return createShapeView(boundingBox, (byte) 11);
        }
        else {
            return new DiagramNode();
        }
    }

    @Override
    public DiagramNode computeLayout(int index, GPoint src, GPoint relOffset, boolean constrain) {
        // When no shape is found, computeResizedBounds returns null, and this method passes that
        // null on.
        Rectangle2D bbox = computeResizedBounds(index, src, relOffset, constrain);
        if (bbox != null) {
            return createRectView(bbox);
        }
        else {
            return null;
        }
    }

    protected DiagramNode createShapeView(Rectangle2D bbox, byte type) {
        // Wraps the bounds in a BoundsRect with the given kind and placement 0; createRectView
        // passes kind 3.
        BoundsRect rect = new BoundsRect(bbox);
        rect.setKind(type);
        rect.setPlacement((byte) 0);
        return rect;
    }

    protected DiagramNode createRectView(Rectangle2D bbox) {
        return createShapeView(bbox, (byte) 3);
    }

    protected DiagramNode createPolylineView(GPoint[] points) {
        LineModel polyline = new LineModel(points);
        polyline.setKind((byte) 3);
        polyline.setPlacement((byte) 0);
        return polyline;
    }

    /**
     * Hook: a subclass returns its shape and writes the shape's bounds into boundingBox. null
     * means the view has no resizable shape.
     */
    protected LineBase findShapeAt(Rectangle2D boundingBox) {
        return null;
    }

    protected LineBase findShapeForEdge(int connectPoint, GPoint relOffset, Rectangle2D boundingBox) {
        // The base ignores connectPoint and relOffset.
        return findShapeAt(boundingBox);
    }

    /**
     * Hook: a subclass fills points with the shape's path; offsetPoints depends on it.
     */
    protected LineBase findShapeFromPoints(List<GPoint> points) {
        return null;
    }

    /**
     * Computes the new bounds for a resize at the given index.
     *
     * @param index position of the edge connector
     * @param src relative origin point of the edge connector
     * @param relOffset end point
     * @param constrain whether to force locked aspect ratio
     * @return the new bounding box (may be <code>null</code>)
     */
    protected Rectangle2D computeResizedBounds(int index, GPoint src, GPoint relOffset, boolean constrain) {
        Rectangle2D boundingBox = new Rectangle2D();
        LineBase modelInfo = findShapeForEdge(index, src, boundingBox);
        if (modelInfo != null) {
            // Example: src (50,50) and relOffset (40,45) give dest (-10,-5). RoutingUtils.newSize
            // turns that into a point that the later steps treat as width and height. clampPoint
            // raises either value below 10 to 10, constrainToAspect can keep the old ratio, and
            // newBounds places the result back by index.
            GVector dest =
                    new GVector(relOffset.getX() - src.getX(), relOffset.getY() - src.getY());
            GPoint relInfo = RoutingUtils.newSize(modelInfo, boundingBox, index, dest);
            GPoint adjDest = clampPoint(relInfo, index, src);

            if (constrain) {
                adjDest = constrainToAspect(boundingBox, adjDest);
            }
            return RoutingUtils.newBounds(modelInfo, boundingBox, index, adjDest);
        }
        else {
            return null;
        }
    }

    protected GPoint[] offsetPoints(int index, GVector direction) {
        List<GPoint> points = new ArrayList<GPoint>();
        LineBase shape = findShapeFromPoints(points);
        if (shape != null) {
            // Moves only the point at index by direction and returns all points as an array; for
            // example, (5,5) with direction (2,-1) becomes (7,4). index must lie within the list
            // that findShapeFromPoints filled, or get throws IndexOutOfBoundsException.
            GPoint point = points.get(index);
            point = new GPoint(point.x + direction.x, point.y + direction.y);
            points.set(index, point);
            return points.toArray(new GPoint[points.size()]);
        }
        else {
            return null;
        }
    }

    /**
     * Ensures that the given new point coordinate is not below the minimum offset.
     *
     * @param newPoint point to adjust
     * @param index edge index
     * @param refPoint reference point
     * @return adjusted point
     */
    protected GPoint clampPoint(GPoint newPoint, int index, GPoint refPoint) {
        // The base clamps in place and returns the same object; subclasses may also use index and
        // refPoint.
        clampMinimum(newPoint, MIN_OFFSET, MIN_OFFSET);
        return newPoint;
    }

    protected GPoint constrainToAspect(Rectangle2D oldFrame, GPoint newFrame) {
        // Raises the axis with the smaller scale factor to match the larger one. Example: old
        // 100x50 and new (120,90) give factors 1.2 and 1.8, so x becomes 90/50*100 = 180, for
        // 180x90. Equal factors, or a larger factor that is not positive, leave the point
        // unchanged; newFrame is modified in place.
        double scaleX = newFrame.x / oldFrame.getWidth();
        double scaleY = newFrame.y / oldFrame.getHeight();
        if (scaleX < scaleY && scaleY > 0) {
            newFrame.x = (newFrame.y / oldFrame.getHeight()) * oldFrame.getWidth();
        }
        else if (scaleX > scaleY && scaleX > 0) {
            newFrame.y = (newFrame.x / oldFrame.getWidth()) * oldFrame.getHeight();
        }
        return newFrame;
    }

    protected void clampMinimum(GPoint initialPoint, double minX, double minY) {
        // Each coordinate is raised on its own; with a minimum of 10, (4,30) becomes (10,30).
        if (initialPoint.x < minX) {
            initialPoint.x = minX;
        }
        if (initialPoint.y < minY) {
            initialPoint.y = minY;
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Selection also serves as the edit switch that setLabel checks.
        this.editable = selected;
    }

    @Override
    public void refreshView() {
        // Passing null activates the labels or the delegate without changing any text.
        this.setLabel(null);
    }

    @Override
    public void setLabel(String text) {
        if (!editable) {
            return;
        }

        // With a delegate, editing goes through it. Otherwise, every visible label is made
        // interactive and locked, and only the first label gets the text, after which its text
        // input is disabled.
        ElementView delegate = getLabelDelegate();
        if (delegate != null) {
            // Direct editing of text label is through delegate
            delegate.setSelected(true);
            delegate.setLabel(text);
        }
        else {
            List<Node> labels = getLabels();
            labels.forEach(node -> activateLabel(node));

            if (text != null && !labels.isEmpty()) {
                Node label = labels.get(0);
                label.getTextField().setText(text);
                label.setTextEnabled(false);
            }
        }
    }

    protected void activateLabel(Node label) {
        // Hidden labels are left untouched.
        if (label.isVisible()) {
            label.setInteractive(true);
            label.setLocked(true);
        }
    }

    /**
     * Retrieves the <code>Label</code>s associated with this view element.
     *
     * @return new list from current children
     */
    public List<Node> getLabels() {
        // Only direct children that are Nodes. A new list is built on each call, so callers may
        // modify it.
        return ElementStreams.ofType(getChildren(), Node.class).collect(Collectors.toList());
    }

    /**
     * Find delegate for handling updates to and from model & view labels
     *
     * @return delegate element view, <code>null</code> if it does not exists
     */
    protected ElementView getLabelDelegate() {
        return null;
    }

    @Override
    public void updateLabel() {
        // Unlike activateLabel, this does not lock the label, and it runs whatever the value of
        // editable.
        for (Node node : getLabels()) {
            if (node.isVisible()) {
                node.setInteractive(true);
            }
        }
    }

    /**
     * Removes a widget from the list and stage
     *
     * @param widget to remove
     */
    protected void removeWidget(ButtonWidget widget) {
        // Takes the widget off this node's children and out of the registry, so rebuildWidgets
        // adds it back only if prepareWidgets registers it again.
        this.removeChild(widget);
        this.widgets.remove(widget);
    }

    /**
     * Register the given widget to this element view
     *
     * @param widget to add
     */
    protected void addWidget(ButtonWidget widget) {
        if (widget != null) {
            // A null widget is ignored. Otherwise the widget is given this view's model and the
            // fixed flag value before it is registered.
            widget.setFlags(2048);
            widget.setModel(getNotifier());
            registerWidget(widget);
        }
    }

    /**
     * Register the given widget to this element view
     *
     * @param widget to register
     */
    protected void registerWidget(ButtonWidget widget) {
        // Keeps the list free of duplicates, so rebuildWidgets adds each widget at most once.
        if (!widgets.contains(widget)) {
            widgets.add(widget);
        }
    }

    /**
     * Adds all widgets to the stage
     */
    public void rebuildWidgets() {
        // Clearing first means only the widgets that prepareWidgets registers remain in the list.
        // Those already among the children are left in place and not added again, and children no
        // longer registered are not removed here.
        this.widgets.clear();
        prepareWidgets();
        for (ButtonWidget widget : widgets) {
            // Default data is applied only to DropDownButtons being added for the first time, so
            // data on a widget already shown is not overwritten.
            if (!childNodes.contains(widget)) {
                // Apply default data to new drop-down buttons
                if (widget instanceof DropDownButton) {
                    Object[] dataVal = createWidgetData(); // element 0: text; element 1: style
                    if (dataVal != null) {
                        applyWidgetData(widget, dataVal);
                    }
                }

                this.addChild(widget);
            }
        }
    }

    /**
     * Called prior to {@link #addChild(DiagramNode)} when included in {@link #rebuildWidgets()}
     *
     * @see #registerWidget(ButtonWidget)
     * @see #rebuildWidgets()
     */
    protected void prepareWidgets() {
        // to be overridden
    }

    /**
     * Creates default data to be used in the widget
     *
     * @return data to be applied on widget in an Object array whose first element is its Name/Text and the second is its Style
     */
    protected Object[] createWidgetData() {
        // to be overridden
        return null;
    }

    /**
     * Applies data to be used in the widget
     *
     * @param widget to apply data
     * @param dataVal data to be applied on widget in an Object array whose first element is its Name/Text and the second is its Style
     */
    protected void applyWidgetData(ButtonWidget widget, Object[] dataVal) {
        // Expects at least two elements in this order; a wrong type in either slot throws
        // ClassCastException. Text and style are both skipped when isTextAllowed rejects the text.
        String text = (String) dataVal[0];
        WidgetStyle style = (WidgetStyle) dataVal[1];

        if (isTextAllowed(text)) {
            TextContent data = new TextContent(text);
            widget.setData(data);
            widget.setStyle(style);
        }
    }

    /**
     * Determines whether the text data is applicable to the widget
     *
     * @return true if will use data to widget; else false
     */
    protected boolean isTextAllowed(String text) {
        return true;
    }

    /**
     * Removes widgets from the stage
     *
     * @return true if any widget was on the stage; else false
     */
    public boolean removeStaleWidgets() {
        boolean result = false;
        // Every registered widget is removed from the children but stays in the widgets list, so
        // setWidgetsLayer still reaches it. The result is true if at least one of them was a
        // child.
        for (ButtonWidget widget : widgets) {
            result |= childNodes.contains(widget);
            this.removeChild(widget);
        }
        return result;
    }

    protected void setWidgetsLayer(int layer) {
        for (ButtonWidget widget : widgets) {
            // Applies to every registered widget, whether or not it is currently a child.
            widget.setLayer(layer);
        }
    }

    @Override
    public ElementView getParentElement() {
        return this;
    }

    @Override
    public Iterable<ElementView> getEdges() {
        // Maps each affected element (with includeHidden false) to its views in the enclosing
        // DiagramOwner and flattens them without copying. This includes views of the owning parent
        // element as well as edges.
        DiagramOwner diagram = ElementUtil.findOfType(this, DiagramOwner.class);
        if (diagram == null) {
            return Collections.emptyList();
        }
        return Iterables.concat(Iterables.transform(getAffectedElements(false), (Notifier notifier) -> diagram.getChildrenOf(notifier)));
    }

    @Override
    public <T> T findEnclosing(Class<T> type) {
        return ElementUtil.findOfType(this, type);
    }

    @Override
    public void addListener(ElementListener listener) {
        listeners.add(listener);
    }

    protected void notifyListeners() {
        for (ElementListener eListener : listeners) {
            eListener.onChanged();
        }
    }

    protected void fireBoundsChanged(Bounds bounds) {
        for (ElementListener listener : listeners) {
            // Each listener gets a new event, but all of them share the same bounds object.
            listener.onEvent(new ElementChangeEvent(this, bounds));
        }
    }

    protected void firePointsChanged(List<Point> points) {
        for (ElementListener listener : listeners) {
            listener.onEvent(new ElementChangeEvent(this, points));
        }
    }

    public Color getBackgroundColor() {
        return getStyleColor(BACKGROUND_COLOR_KEY);
    }

    public Color getBorderColor() {
        return getStyleColor(BORDER_COLOR_KEY);
    }

    public Color getLineColor() {
        return getStyleColor(LINE_COLOR_KEY);
    }

    private Color getStyleColor(String key) {
        // Returns null when the map is null, the key is absent, or the value is not a Color, so a
        // value of another type set through setProperty reads as no color.
        if (properties == null) {
            return null;
        }

        Object color = properties.get(key);
        if (color instanceof Color) {
            return (Color) color;
        }
        else {
            return null;
        }
    }

    /**
     * Refresh colors of all shapes
     */
    protected void refreshStyles() {
        applyStylesRecursive(this);
    }

    /**
     * Fill and border colors come from this view's properties. The walk does not enter nested
     * ElementViews, which style themselves, and a null parent ends it.
     */
    protected void applyStylesRecursive(DiagramNode parent) {
        if (parent == null) {
            return;
        }

        List<DiagramNode> children = parent.getChildren();
        for (DiagramNode child : children) {
            if (!isStylable(child)) {
                continue;
            }

            if (child instanceof LineBase) {
                applyShapeStyle((LineBase) child);
            }

            // An ElementView child that is a LineBase is still styled by the step above; only its
            // own children are left to it.
            if (!(child instanceof ElementView)) {
                // Nested element views are skipped
                applyStylesRecursive(child);
            }
        }
    }

    protected void applyShapeStyle(LineBase shape) {
        shape.setFillColor(getBackgroundColor());
        shape.setColor(getBorderColor());
    }

    private boolean isStylable(DiagramNode node) {
        if (node instanceof LineBase) {
            // Hidden or fully transparent shapes, grid, metrics, label and header nodes, and the
            // selection highlight are not styled, so the highlight keeps its own colors.
            if (((LineBase) node).isHidden() || ((LineBase) node).getOpacity() == 0) {
                return false;
            }
        }

        if (node instanceof GridNode ||
                node instanceof FigureMetrics ||
                node instanceof Node ||
                node instanceof Header) {
            return false;
        }

        if (findFocusView() == node) {
            return false;
        }

        return true;
    }

    private DiagramNode findFocusView() {
        // Uses the first SelectionHighlighter among the listeners; with none, no node is excluded.
        for (ElementListener listener : listeners) {
            if (listener instanceof SelectionHighlighter) {
                return ((SelectionHighlighter) listener).getHighlight();
            }
        }

        return null;
    }

    protected void applyLineStyle(LineBase line) {
        line.setColor(getLineColor());
    }

    public void setProperty(String key, Object value) {
        // Each change restyles this view's shapes at once, even for keys that are not colors.
        properties.put(key, value);
        refreshStyles();
    }

    public Object getProperty(String key) {
        return properties.get(key);
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public void clearProperties() {
        properties.clear();
        refreshStyles();
    }

    /**
     * Paints the children, resetting the paint mode while painting is not allowed.
     */
    @Override
    public void paint(Graphics g, Widget widget, PaintContext context) {
        // While isPaintAllowed is false, the global LineBase mode is 0 for the children's paint
        // and is then put back. The base always allows painting, so the mode only changes when a
        // subclass overrides that method.
        byte curMode = LineBase.currentMode();
        if (!isPaintAllowed()) {
            LineBase.setMode((byte) 0);
        }
        super.paint(g, widget, context);
        if (!isPaintAllowed()) {
            LineBase.setMode(curMode);
        }
    }

    protected boolean isPaintAllowed() {
        return true;
    }

    /**
     * @return the underlying model element as set by {@link #setModel(Object)}.
     */
    @Override
    public Object getModel() {
        return getNotifier();
    }
}
