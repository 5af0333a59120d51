package app.diagram;

import java.util.HashMap;
import java.util.Map;

import net.dalvavo.dd.di.Diagram;
import net.dalvavo.dd.di.DiagramElement;
import net.dalvavo.golf.geom2D.e;

/**
 * What a command is built in: the diagram, the drop location and target, and typed values such as
 * the {@link EditKey} of the layout calculation that should see the command's effect at once.
 */
public class CommandContext {
    private final Diagram diagram;
    private final e location;
    private final DiagramElement dropTarget;
    private final Map<Class<?>, Object> values = new HashMap<>();

    public CommandContext(Diagram diagram) {
        this(diagram, null, null, null);
    }

    /**
     * @param request not used; callers pass null
     * @param dropTarget the element dropped on, or null for the shape's own container
     */
    public CommandContext(Diagram diagram, Object request, e location, DiagramElement dropTarget) {
        this.diagram = diagram;
        this.location = location;
        this.dropTarget = dropTarget;
    }

    public Diagram getDiagram() {
        return diagram;
    }

    public e getLocation() {
        return location;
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
        return context == null ? null : key.cast(context.values.get(key));
    }
}
