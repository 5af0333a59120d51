/*
 * Button with a second, icon-only arrow button placed over its right edge, whose command text
 * pairs a localized label with the current mode name. Location, size and hit testing combine both
 * buttons, so commandAt returns the arrow's command for points over the arrow and the main command
 * elsewhere.
 */
package app.diagram;

import java.util.Objects;

import javax.swing.ImageIcon;

import net.dalvavo.golf.control.Command;
import net.dalvavo.golf.geom2D.GPoint;
import net.dalvavo.golf.geom2D.Rectangle2D;
import net.dalvavo.golf.widget.Painter;
import net.dalvavo.golf.widget.WidgetContainer;
import net.dalvavo.golf.widget.WidgetListener;
import net.dalvavo.jomt.jview.ViewIcons;

public class DropDownButton extends ButtonWidget {

	private ButtonWidget arrowButton;
	private String modeName;
	public static final double ARROW_WIDTH = 5.0;

	public DropDownButton(WidgetContainer parent, String label, int modifiers, String modeName) {

		super(parent, label, modifiers);
		this.modeName = modeName;

		ImageIcon icon = (ImageIcon) ViewIcons.getDropDownIcon();
		// The command string is the localized label, a percent sign and the mode name; setModeName
		// builds it the same way.
		arrowButton = new ButtonWidget(new ImageFigure(icon), modeCommandLabel() + "%" + modeName, 1);
	}

	private static String modeCommandLabel() {
		MessageBundle bundle = MessageBundles.getBundle();
		if (bundle != null) {
			return bundle.getString("jude.set_drop_down_button_mode_command");
		}
		return "";
	}

	public void paintBackground(Graphics g) {
	}

	void paintArrow(Painter g, WidgetListener renderScale, WidgetListener trackScale) {

		int iconCount = getIconCount();
		for (int i = 0; i < iconCount; i++) {
			g.drawImage(getIconAt(i).getImage(),
				(int) Math.round(super.getX()),
				(int) Math.round(super.getY()),
				(int) Math.round(super.getWidth()),
				(int) Math.round(super.getHeight()), null);
		}
	}

	@Override
	public void draw(final Graphics g) {
		// Nothing is drawn while printing.
		if (g.printing) {
			return;
		}
		//Draw button
		super.draw(g);
		//Draw arrow
		arrowButton.draw(g);
	}

	@Override
	public void setLocation(double x, double y) {
		super.setLocation(x, y);
		// The arrow starts ARROW_WIDTH before the main button's right edge, so the two buttons
		// overlap by that much.
		arrowButton.setLocation(x + super.getWidth() - ARROW_WIDTH, y);
	}

	public Command commandAt(final GPoint viewPoint) {
		// The overlapping strip of width ARROW_WIDTH is left out. With the arrow's left edge at 95
		// and a width of 20, hits count from x=100 over 15 units.
		Rectangle2D arrow = new Rectangle2D(
				arrowButton.left + ARROW_WIDTH,
				arrowButton.top,
				arrowButton.getWidth() - ARROW_WIDTH,
				arrowButton.getHeight());
		if (arrow.contains(viewPoint)) {
			return arrowButton.getCommand();
		}
		return getCommand();
	}

	public boolean matchesCommand(Command command) {
		return Objects.equals(arrowButton.getCommand(), command);
	}

	public double getArrowWidth() {
		return arrowButton.getWidth() - ARROW_WIDTH;
	}

	public double getArrowHeight() {
		return arrowButton.getHeight();
	}

	/**
	 * Width runs from the main button's left edge to the arrow's right edge, for example 100 + 20
	 * - 5 = 115.
	 */
	@Override
	public double getWidth() {
		return super.getWidth() + getArrowWidth();
	}

	@Override
	public double getHeight() {
		return Math.max(super.getHeight(), getArrowHeight());
	}

	public void setModeName(String newModeName) {
		// modeName must be non-null, and the command is rebuilt only when the name actually
		// changes.
		if (!this.modeName.equals(newModeName)) {
			this.modeName = newModeName;
			arrowButton.setCommand(new Command(modeCommandLabel() + "%" + newModeName));
		}
	}
}
