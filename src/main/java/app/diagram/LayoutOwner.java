/*
 * A selection that also exposes the knob being dragged.
 */
package app.diagram;

public interface LayoutOwner extends Selection {
	Enum<?> getKnob();
}
