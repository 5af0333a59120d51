package app.diagram;

import com.google.common.base.Strings;

import net.dalvavo.dd.dg.Group;
import net.dalvavo.golf.control.TextControl;
import net.dalvavo.jomt.jview.BadgeDecorator;
import net.dalvavo.jomt.jview.BadgeHolder;
import net.dalvavo.jomt.jview.MiniIconMap;
import net.dalvavo.jomt.jview.MiniIconPresenter;
import net.dalvavo.notation.Edge;
import net.dalvavo.notation.GraphicalShape;

import org.eclipse.core.internal.runtime.AdapterManager;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.util.Switch;

/**
 * The adapters the views are looked up through: the view factory of the model elements
 * (ElementLayouter, per resource set) and, in the Eclipse adapter manager, the decorations, snap
 * handlers and label texts of the views.
 */
public final class ViewAdapters {

    /**
     * Read and written only inside the synchronized register, under the class lock.
     */
    private static boolean registered;

    private ViewAdapters() {
    }

    /** Registers the view adapters with the adapter manager; later calls do nothing. */
    public static synchronized void register() {
        if (registered) {
            return;
        }
        // The flag is set before registering, so if a registration throws, later calls still do
        // nothing.
        registered = true;
        AdapterManager manager = AdapterManager.getDefault();
        manager.registerAdapters(new ElementViewAdapters(), ConnectableElement.class);
        manager.registerAdapters(new ShapeViewAdapters(), BoundedShapeEditPart.class);
        manager.registerAdapters(new NodeAdapters(), Node.class);
    }

    /** Creates the view of a graphical shape (its edit part) or of a notation edge. */
    public static class ViewSwitch extends Switch<DiagramNode> {

        public static final ViewSwitch INSTANCE = new ViewSwitch();

        @Override
        protected boolean isSwitchFor(EPackage ePackage) {
            // Claims every package, so doSwitch sees all objects; those it does not match go to
            // defaultCase.
            return true;
        }

        @Override
        protected DiagramNode doSwitch(int classifierID, EObject object) {
            // A shape without a graphical element gets no edit part and falls through to
            // defaultCase.
            if (object instanceof GraphicalShape && ((GraphicalShape) object).getGraphicalElement() != null) {
                return EditPartSwitch.INSTANCE.createEditPart((GraphicalShape) object);
            } else if (object instanceof Edge) {
                return new NotationEdgeView((Edge) object);
            }
            return defaultCase(object);
        }
    }

    /** For a resource set: gives each model element a TypeSwitchAdapter over the ViewSwitch. */
    public static class LayouterFactory extends AdapterFactoryImpl {

        @Override
        public boolean isFactoryForType(Object type) {
            // This factory makes adapters of the ElementLayouter type only.
            return type == ElementLayouter.class;
        }

        @Override
        protected Adapter createAdapter(Notifier target) {
            // Every target gets its own TypeSwitchAdapter, but all of them share the single
            // ViewSwitch.
            return new TypeSwitchAdapter(ViewSwitch.INSTANCE);
        }
    }

    /**
     * The standard drag snapping. The axis lock comes before the grid: of the dirty handlers the
     * first that snaps an axis decides it.
     */
    static DragResult newDragResult() {
        return new CompositeDragResult().addHandler(new AxisSnapHandler()).addHandler(new GridSnapPolicy())
                .addHandler(new AlignmentSnapper()).addHandler(new SpacingSnapper());
    }

    /** The standard resize snapping. */
    static CompositeSnapper newResizeSnapper() {
        return new CompositeSnapper().addHandler(new AlignmentGuides()).addHandler(new ProportionalResizeHandler());
    }

    /** Returns the view's cached adapter of the type, made and cached on first use. */
    private static <T> T cached(ConnectableElement<?, ?> view, Class<T> type, java.util.function.Supplier<T> create) {
        // The adapter is made once per view and type; later lookups return the cached object.
        T adapter = view.getAdapter(type);
        if (adapter == null) {
            adapter = create.get();
            view.putAdapter(type, adapter);
        }
        return adapter;
    }

    /** Badge and mini icons of every element view. */
    static class ElementViewAdapters implements IAdapterFactory {

        @Override
        public <T> T getAdapter(Object adaptable, Class<T> type) {
            ConnectableElement<?, ?> view = (ConnectableElement<?, ?>) adaptable;
            // Views whose notifier is not an EObject get no adapters at all.
            if (!(view.getNotifier() instanceof EObject)) {
                return null;
            }
            EObject model = (EObject) view.getNotifier();
            if (type == BadgeHolder.class) {
                // Cached per view, so repeated lookups return the same decorator for that view.
                return type.cast(cached(view, BadgeHolder.class, () -> new BadgeDecorator(view, model)));
            } else if (type == MiniIconMap.class) {
                return type.cast(cached(view, MiniIconMap.class, () -> new MiniIconPresenter(view, model)));
            }
            return null;
        }

        @Override
        public Class<?>[] getAdapterList() {
            return new Class<?>[] {BadgeHolder.class, MiniIconMap.class};
        }
    }

    /** Drag and resize snapping and the label text of a shape view. */
    static class ShapeViewAdapters implements IAdapterFactory {

        /**
         * The adaptable is cast without a check, so the manager must pass only
         * BoundedShapeEditParts, as register() arranges. For TextControl, a CompositeShapeView's
         * notifier must also be a GraphicalShape.
         */
        @Override
        public <T> T getAdapter(Object adaptable, Class<T> type) {
            BoundedShapeEditPart<?, ?> view = (BoundedShapeEditPart<?, ?>) adaptable;
            if (type == DragResult.Factory.class) {
                // Each call of the factory builds a fresh drag snapping chain.
                DragResult.Factory factory = ViewAdapters::newDragResult;
                return type.cast(factory);
            } else if (type == Handle.SnapOwner.class) {
                // One resize snapper per view, cached under Handle.class and shared by every owner
                // returned for that view.
                Handle handle = cached(view, Handle.class, ViewAdapters::newResizeSnapper);
                Handle.SnapOwner owner = () -> handle;
                return type.cast(owner);
            } else if (type == TextControl.class) {
                // TextEditPartLabel reads the Text of a group; a plain Text shape keeps its own label.
                return type.cast(view instanceof CompositeShapeView
                        && ((GraphicalShape) view.getNotifier()).getGraphicalElement() instanceof Group
                        ? new TextEditPartLabel<>((CompositeShapeView) view) : new LabelTextAdapter<>(view));
            }
            return null;
        }

        @Override
        public Class<?>[] getAdapterList() {
            return new Class<?>[] {DragResult.Factory.class, Handle.SnapOwner.class, TextControl.class};
        }
    }

    /** The text of a label node. */
    static class NodeAdapters implements IAdapterFactory {

        @Override
        public <T> T getAdapter(Object adaptable, Class<T> type) {
            Node node = (Node) adaptable;
            // Only TextControl is served; every call makes a new, uncached wrapper that reads the
            // node at each use.
            if (type != TextControl.class) {
                return null;
            }
            TextControl text = new TextControl() {
                @Override
                public String getText() {
                    // A null label reads as an empty string.
                    return Strings.nullToEmpty(node.labelText);
                }

                @Override
                public boolean isEditable() {
                    return node.isTextEditable();
                }

                @Override
                public void setEditable(boolean editable) {
                    node.setTextEditable(editable);
                }
            };
            return type.cast(text);
        }

        @Override
        public Class<?>[] getAdapterList() {
            return new Class<?>[] {TextControl.class};
        }
    }
}
