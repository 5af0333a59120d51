/*
 * Static lookups that reach EMF notifiers through the ElementView adapters attached to a widget,
 * plus an unwrap from GraphicalShape to its graphical element. The type is deprecated.
 */
package net.dalvavo.golf.widget;

import app.diagram.Adapters;
import app.diagram.ElementStreams;
import app.diagram.ElementView;

import com.google.common.collect.Iterables;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.dalvavo.dd.dg.GraphicalElement;
import net.dalvavo.notation.GraphicalShape;

import org.eclipse.emf.common.notify.Notifier;

@Deprecated
public class ElementLookup {

    public static Notifier findNotifier(Widget element) {
        // Null when the widget has no ElementView adapter.
        ElementView elementView = Adapters.findAdapter(element, ElementView.class);
        return elementView != null ? elementView.getNotifier() : null;
    }

    public static <T extends Notifier> T findFirst(Widget element, Class<T> notifierType) {
        // The whole stream is collected before the first element is taken, so every adapter is
        // visited; the result is null when none matches.
        List<T> allNotifier = findAllOfType(element, notifierType).collect(Collectors.toList());
        return Iterables.getFirst(allNotifier, null);
    }

    public static Stream<Notifier> findNotifiers(Widget element) {
        return findAllOfType(element, Notifier.class);
    }

    public static <T extends Notifier> Stream<T> findAllOfType(Widget element, Class<T> notifierType) {
        // Every ElementView adapter is mapped to its notifier, then ElementStreams keeps those of
        // the requested type.
        return ElementStreams.filterByType(Adapters.streamAdapters(element, ElementView.class)
                .map(ElementView::getNotifier), notifierType);
    }

    public static GraphicalElement toGraphicalElement(Object obj) {
        // Any other object, including null, yields null, since instanceof is false for null.
        if (obj instanceof GraphicalShape) {
            return ((GraphicalShape) obj).getGraphicalElement();
        }
        return null;
    }

}
