package net.dalvavo.notation.mindmap;

import net.dalvavo.dd.di.Diagram;

/** A mind-map diagram. */
public interface MMDiagram extends Diagram {
}
