package app.diagram;

import com.google.common.collect.Iterables;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.emf.common.notify.Notifier;

public class ElementUtil {

	/**
	 * The result is null when the object adapts to no ElementLayouter.
	 */
	public static DiagramNode resolve(Object object, ElementView owner) {
		ElementLayouter resolver = AdapterFactories.adapt(object, ElementLayouter.class);
		if (resolver != null) {
			return resolver.layoutElement(object, owner);
		}
		return null;
	}

	/**
	 * A node counts as its own ancestor; a null child never has one.
	 */
	public static boolean isAncestor(DiagramNode potentialAncestor, DiagramNode potentialChild) {
		if (potentialChild == null) {
			return false;
		}
		if (potentialChild == potentialAncestor) {
			return true;
		}
		int i = 0;
		DiagramNode parent = potentialChild.getParent();
		// The walk also stops if the chain loops straight back to the starting child.
		while (parent != null && parent != potentialChild) {
			// Prevent infinite loop.
			if (++i > 100000) {
				// After 100000 steps the walk restarts from the current parent with a fresh
				// counter, so a parent cycle that never reaches the child keeps recursing.
				return isAncestor(potentialAncestor, parent);
			}
			if (parent == potentialAncestor) {
				return true;
			}
			parent = parent.getParent();
		}
		return false;
	}

	/**
	 * Walks up from the node itself, so the node counts when it already has the type; the cast
	 * always succeeds because the predicate used isInstance.
	 */
	public static <T> T findOfType(DiagramNode node, Class<T> type) {
		return type.cast(findFirst(node, type::isInstance));
	}

	public static DiagramNode findFirst(DiagramNode node, Predicate<DiagramNode> predicate) {
		int i = 0;
		// At most 100000 nodes are tested, so a cycle in the parent chain ends with null rather
		// than looping.
		while (node != null && i < 100000) {
			if (predicate.test(node)) {
				return node;
			}
			node = node.getParent();
			i++;
		}
		return null;
	}

	/**
	 * @return descendant node of given {@code ancestor} node on the given
	 *         {@code node}
	 */
	public static DiagramNode findChildUnder(DiagramNode node, DiagramNode ancestor) {
		// If the node sits anywhere below the ancestor, the child directly under the ancestor on
		// its chain is returned.
		DiagramNode child = findPredecessor(ancestor, node);
		if (child != null) {
			return child;
		}
		DiagramNode nodeParent = node;
		int i = 0;
		do {
			// Reaching the ancestor on the way up returns the ancestor itself.
			if (nodeParent == ancestor) {
				return ancestor;
			}
			nodeParent = nodeParent.getParent();
			if (nodeParent == null) {
				return null;
			}
			DiagramNode predecessor = findPredecessor(nodeParent, ancestor);
			if (predecessor != null) {
				assert (nodeParent == predecessor.getParent());
				return nodeParent;
			}
		} while (++i <= 100000);
		return null;
	}

	/**
	 * @return the first predecessor of given {@code parent} from the given
	 *         {@code node}
	 */
	static DiagramNode findPredecessor(DiagramNode parent, DiagramNode node) {
		// Returns the node on the chain whose direct parent is the given parent, or null when the
		// chain never reaches it.
		int i = 0;
		while (node != null) {
			DiagramNode next = node.getParent();
			if (next == parent) {
				return node;
			}
			node = next;
			// In case there is a cycle in the parent-child relation.
			if (++i > 100000) {
				break;
			}
		}
		return null;
	}

	public static <T extends Notifier> T findModel(DiagramNode node, Class<T> type) {
		int i = 0;
		// The pre-increment makes the cap 99999 nodes, not 100000.
		while (++i < 100000 && node != null) {
			Object n = node.getModel();
			if (type.isInstance(n)) {
				return type.cast(n);
			}
			node = node.getParent();
		}
		return null;
	}

	public static List<ElementView> toElementViews(List<DiagramNode> allNodes) {
		return allNodes.stream()
				.map(v -> findOfType(v, ElementView.class))
				.filter(Objects::nonNull)
				.distinct()
				.collect(Collectors.toList());
	}

	/**
	 * Returns the non-null element views registered for the given notifier.
	 *
	 * @param notifier
	 *            Notifier to look up
	 * @return Iterable of the element views, empty if there are none
	 */
	public static Iterable<ElementView> getElements(Notifier notifier) {
		List<ElementView> elementViews = ElementAdapter.getElements(notifier);
		if (elementViews.isEmpty()) {
			return Collections.emptyList();
		}
		// Returns a lazy filtered view over the adapter's list, so later changes to that list show
		// through.
		return Iterables.filter(elementViews, given -> given instanceof ElementView);
	}

	public static <T extends Notifier> Function<Object, T> modelFunction(Class<T> type) {
		Objects.requireNonNull(type, "type");
		// Yields null for anything that is not an ElementView or whose model has the wrong type.
		return o -> {
			if (o instanceof ElementView) {
				Notifier model = ((ElementView) o).getNotifier();
				if (type.isInstance(model)) {
					return type.cast(model);
				}
			}
			return null;
		};
	}

}
