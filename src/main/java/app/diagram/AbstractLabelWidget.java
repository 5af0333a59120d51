/*
 * Base for label widgets that keep highlight, enable, resize and edit flags and a font as plain
 * fields, read and set by the owning node. Painting resets the inherited cache flag and then hands
 * off to the superclass, while the resize and move hooks do nothing here.
 */
package app.diagram;

import java.awt.Font;

import net.dalvavo.golf.geom2D.Rectangle2D;
import net.dalvavo.golf.widget.TextWidget;
import net.dalvavo.golf.widget.WidgetHost;

public abstract class AbstractLabelWidget extends AbstractWidget {

	protected boolean highlighted = false;
	protected boolean enabled = true;
	protected boolean resizable = false;
	protected boolean editable = false;
	protected Font font;

	public AbstractLabelWidget() {
	}

	public AbstractLabelWidget(TextWidget newParent, Rectangle2D newBounds) {
		super(newParent, newBounds);
	}

	@Override
	public void install(WidgetHost newHost) {
		super.install(newHost);
	}

	@Override
	public void paint(Graphics newGraphics) {
		// Cleared on every paint before the superclass runs.
		cached = false;
		super.paint(newGraphics);
	}

	@Override
	public void paintHandles(Graphics newGraphics) {
		super.paintHandles(newGraphics);
	}

	public void setHighlighted(boolean newHighlighted) {
		highlighted = newHighlighted;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public void setEnabled(boolean newEnabled) {
		enabled = newEnabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Node.setTextZone calls this, as Node.setLocation and setRect call onMove; both are empty
	 * here, so a subclass that must react overrides them.
	 */
	public void onResize(int newZone) {
	}

	public void setFont(Font newFont) {
		font = newFont;
	}

	public void onMove(double newX, double newY) {
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean newIsEditable) {
		editable = newIsEditable;
	}
}
