package app.diagram;

import java.util.HashMap;
import java.util.Map;

import net.dalvavo.dd.di.Diagram;
import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.golf.geom2D.GPoint;

/**
 * What a command is built in: the drop target, and typed values such as the {@link EditKey} of
 * the layout calculation that should see the command's effect at once.
 */
public class CommandContext {
    private final DiagramElement dropTarget;
    /**
     * One value per key class; a second put with the same class replaces the first.
     */
    private final Map<Class<?>, Object> values = new HashMap<>();

    public CommandContext(Diagram diagram) {
        this(diagram, null, null, null);
    }

    /**
     * The diagram, request and location are not kept: nothing reads them.
     *
     * @param dropTarget the element dropped on, or null for the shape's own container
     */
    public CommandContext(Diagram diagram, Object request, GPoint location, DiagramElement dropTarget) {
        this.dropTarget = dropTarget;
    }

    public DiagramElement getDropTarget() {
        return dropTarget;
    }

    public <T> void put(Class<T> key, T value) {
        values.put(key, value);
    }

    /**
     * The value stored under the key, or null when the context is null or holds none.
     */
    public static <T> T lookup(CommandContext context, Class<T> key) {
        // key.cast keeps the result typed; put's signature ensures a stored value matches its key
        // class.
        return context == null ? null : key.cast(context.values.get(key));
    }
}
