/*
 * Abstract diagram node made of a header label, a rectangle shape widget and a text widget, all
 * kept in step from one origin and size. setRect, setLocation and the width and height setters
 * move the shape and text widgets, then place the label through updateTextPosition according to
 * textAlign. Selection is routed by zone, and model, font, visibility and depth changes are passed
 * on to the children. Each constructor sets the flags, builds the widgets, and then lets the
 * subclass add its own children through initChildren.
 */
package app.diagram;

import java.awt.Font;

import net.dalvavo.golf.control.ToolAdapter;
import net.dalvavo.golf.geom2D.GPoint;
import net.dalvavo.golf.geom2D.Rectangle2D;
import net.dalvavo.golf.widget.RenderContext;
import net.dalvavo.golf.widget.TextWidget;
import net.dalvavo.golf.widget.WidgetListener;
import net.dalvavo.jmodel.Presentation;
import net.dalvavo.jmodel.PresentationRef;
import net.dalvavo.jomt.jutil.FontMetricsUtil;

import org.eclipse.core.internal.runtime.AdapterManager;
import org.eclipse.core.runtime.IAdaptable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Node extends LineBase implements IAdaptable {

	private static final Logger LOG = LoggerFactory.getLogger(Node.class);

	public static final byte ALIGN_LEFT = 0;
	public static final byte ALIGN_CENTER = 1;
	public static final byte ALIGN_RIGHT = 2;

	/**
	 * The zone decides which child setSelected also selects: ZONE_SHAPE the shape widget,
	 * ZONE_LABEL the label, and ZONE_NONE neither.
	 */
	public static final byte ZONE_NONE = 100;
	public static final byte ZONE_SHAPE = 101;
	public static final byte ZONE_LABEL = 102;

	protected boolean autoSize = true;

	protected Header labelWidget;
	protected ToolAdapter toolAdapter;
	public BoundsRect shapeWidget;
	protected AbstractLabelWidget textWidget;

	protected TextWidget textField;
	public double originX = 0;
	public double originY = 0;
	public double nodeWidth = 0;
	public double nodeHeight = 0;
	protected String labelText = "";
	protected String pendingText = "";

	protected Font labelFont;
	protected byte textAlign = Node.ALIGN_LEFT;
	private byte zone = Node.ZONE_SHAPE;
	private boolean dragging;

	public Node() {
		setFlags(64);
		initWidgets();
	}

	public Node(Presentation model) {
		setModel(new PresentationRef(model.getModelElement(), model));
		setFlags(64);
		initWidgets();
	}

	public Node(PresentationRef model) {
		setModel(model);
		setFlags(64);
		initWidgets();
	}

	/**
	 * Only the label and shape widgets are made here. textWidget and textField are not assigned in
	 * this class, so they must be set before methods such as setVisible, setFont or refreshText
	 * run. initChildren is called during construction, before any subclass field initializers have
	 * run.
	 */
	private void initWidgets() {
		if (labelWidget == null) {
			labelWidget = new Header();
			labelWidget.setText("");
			labelWidget.setTextAlignment(TextRenderer.ALIGN_CENTER);
			labelWidget.setModel(getModel());
			labelWidget.setTextPosition((byte) 2);
			labelWidget.setResizable(false);
			addChild(labelWidget);
		}

		if (shapeWidget == null) {
			shapeWidget = new BoundsRect();
			shapeWidget.setModel(getModel());
			shapeWidget.setAlignment((byte) 2);
			shapeWidget.setSelectionFigure(shapeWidget);

			addSelectable(shapeWidget);
			addChild(shapeWidget);
		}

		initChildren();

		createAdapter();
	}

	private void createAdapter() {
		toolAdapter = new DiagramTextAdapter(this);
	}

	protected abstract void initChildren();

	@Override
	public void setBoxStyle(byte newStyle) {
		setShapeStyle(newStyle);
	}

	@Override
	public void setTextPosition(byte newZone) {
		setTextZone(newZone);
	}

	public void setAlignment(byte newAlignment) {
		setWidgetAlignment(newAlignment);
	}

	public void setShapeStyle(byte newStyle) {
		shapeWidget.setBoxStyle(newStyle);
	}

	public void setWidgetAlignment(byte newAlignment) {
		shapeWidget.setAlignment(newAlignment);
	}

	public void setTextZone(byte newZone) {
		labelWidget.setTextPosition(newZone);
		textWidget.onResize(newZone);
	}

	/**
	 * The label gets this depth minus 3 and the shape this depth minus 2.
	 */
	@Override
	public void setDepth(int newDepth) {
		super.setDepth(newDepth);

		labelWidget.setDepth(newDepth - 3);
		shapeWidget.setDepth(newDepth - 2);
	}

	/**
	 * Only the shape widget is scaled; the superclass is not called.
	 */
	@Override
	public void setScale(float newScale) {
		shapeWidget.setScale(newScale);
	}

	/**
	 * The null checks cover the constructors that set the model before initWidgets has created the
	 * children.
	 */
	@Override
	public void setModel(Object newModel) {
		super.setModel(newModel);
		if (shapeWidget != null) {
			shapeWidget.setModel(newModel);
		}
		if (labelWidget != null) {
			labelWidget.setModel(newModel);
		}
		if (textWidget != null) {
			textWidget.setModel(newModel);
		}
	}

	public void setAutoSize(boolean isAutoSize) {
		autoSize = isAutoSize;
	}

	public boolean isAutoSize() {
		return autoSize;
	}

	@Override
	public void setVisible(boolean newIsVisible) {
		super.setVisible(newIsVisible);

		shapeWidget.setVisible(newIsVisible);
		labelWidget.setVisible(newIsVisible);
		textWidget.setVisible(newIsVisible);
	}

	/**
	 * The text widget always follows the new state, and the shape or label follows it according to
	 * zone. Deselecting a highlighted node unlocks it before the superclass records the change.
	 */
	@Override
	public void setSelected(boolean newIsSelected) {

		textWidget.setSelected(newIsSelected);

		if (zone == ZONE_SHAPE) {
			shapeWidget.setSelected(newIsSelected);
		} else if (zone == ZONE_LABEL) {
			labelWidget.setSelected(newIsSelected);
		}

		if (!newIsSelected && hasHighlight()) {
			setLocked(false);
		}

		super.setSelected(newIsSelected);
	}

	public void setLabelText(String newLabelText) {
		labelText = newLabelText;

		labelWidget.setText(labelText);
	}

	public void refreshText() {
		textField.setText(pendingText);
	}

	public void setPendingText(String newPendingText) {
		pendingText = newPendingText;
	}

	public void setFont(Font newFont) {
		labelFont = newFont;

		labelWidget.setFont(labelFont);
		textWidget.setFont(labelFont);
	}

	public Font getFont() {
		return labelFont;
	}

	public void setPoint(GPoint newPoint) {
		setLocation(newPoint.x, newPoint.y);
	}

	/**
	 * Unchanged coordinates return early, so none of the repositioning below runs.
	 */
	@Override
	public void setLocation(double newFx, double newFy) {

		if ((originX == newFx) && (originY == newFy)) {
			return;
		}

		originX = newFx;
		originY = newFy;

		shapeWidget.setLocation(newFx, newFy);
		textWidget.setBounds(originX, originY, nodeWidth, nodeHeight);
		textWidget.onMove(originX, originY + getTextOffset());

		updateTextPosition();
	}

	/**
	 * For ALIGN_CENTER with nodeWidth 100 and a string 40 wide, gap is 60 and the label starts at
	 * originX+30. A string wider than the node gives a gap of 0, the same as left alignment.
	 * ALIGN_RIGHT leaves the label where it is.
	 */
	protected void updateTextPosition() {

		switch (textAlign) {

			case ALIGN_LEFT:
				labelWidget.setLocation(originX, originY + getTextOffset());
				break;

			case ALIGN_CENTER:
				if (labelFont == null || labelText == null) {
					labelWidget.setLocation(originX, originY + getTextOffset());
					break;
				}

				double strWidth = FontMetricsUtil.getStringWidth(labelFont, labelText);

				double gap = 0;

				if ((nodeWidth - strWidth) > 0) {
					gap = nodeWidth - strWidth;
				}

				labelWidget.setLocation(originX + gap / 2, originY + getTextOffset());
				break;

			case ALIGN_RIGHT:
				LOG.trace("setPoint : case RIGHT hasn't implemented");
				break;

			default:
				ErrorUtil.unreachable();
		}
	}

	public void setRect(double newFx, double newFy, double newWidth, double newHeight) {

		// Unlike setLocation there is no early return, so every call resizes and repositions all
		// the children.
		nodeWidth = newWidth;
		nodeHeight = newHeight;

		originX = newFx;
		originY = newFy;

		shapeWidget.setBounds(originX, originY, nodeWidth, nodeHeight);
		// The text widget gets 4 more than the node height, as in setHeight.
		textWidget.setBounds(originX, originY, nodeWidth, nodeHeight + 4.0);
		textWidget.onMove(originX, originY + getTextOffset());

		updateTextPosition();
	}

	/**
	 * Vertical label offset: 0 when the label is compact, otherwise 0.8 of the 'm' height,
	 * truncated, plus one. For example, a height of 15 gives 12+1=13, the same as the fallback
	 * used when there is no font.
	 */
	public int getTextOffset() {
		if (labelWidget.isCompact()) {
			return 0;
		} else if (labelFont != null) {
			return (int) (FontMetricsUtil.getTextHeight(labelFont, "m") * 0.8) + 1;
		} else {
			return 13;
		}
	}

	public void setWidth(double newWidth) {

		nodeWidth = newWidth;

		shapeWidget.setWidth(nodeWidth);
		textWidget.setBounds(originX, originY, nodeWidth, nodeHeight);
	}

	public void setHeight(double newHeight) {

		nodeHeight = newHeight;

		shapeWidget.setHeight(nodeHeight);
		textWidget.setBounds(originX, originY, nodeWidth, nodeHeight + 4.0);
	}

	public void applyBounds(Rectangle2D outRect) {
		setRect(outRect.x, outRect.y, outRect.width, outRect.height);
	}

	@Override
	public void setResizable(boolean newIsResizable) {
		super.setResizable(newIsResizable);
	}

	public TextWidget getTextField() {
		return textField;
	}

	/**
	 * Diagonal of the node size times the graphics scale, rounded; 30 by 40 at scale 2 gives 100.
	 */
	public int scaledDiagonal(Graphics g) {
		return (int) Math.round(Math.sqrt(nodeWidth*nodeWidth + nodeHeight*nodeHeight)*g.getTransform().getScale());
	}

	public void setLocked(boolean newLocked) {
	}

	public boolean hasHighlight() {
		return textWidget.isHighlighted();
	}

	public void setTextAlign(byte newAlign) {
		textAlign = newAlign;
	}

	public void setZone(byte newZone) {
		zone = newZone;
	}

	public byte getZone() {
		return zone;
	}

	public void setTextEnabled(boolean newEnabled) {
		textWidget.setEnabled(newEnabled);
	}

	public boolean isTextEnabled() {
		return textWidget.isEnabled();
	}

	public void setLabelVisible(boolean newVisible) {
		// The visible flag is stored as the label's compact state, which getTextOffset reads.
		// Repositioning runs only when that state changes.
		if (newVisible != labelWidget.isCompact()) {
			labelWidget.setCompact(newVisible);
			updateTextPosition();
		}
	}

	public boolean isLabelVisible() {
		return labelWidget.isCompact();
	}

	public boolean isTextEditable() {
		return textWidget.isEditable();
	}

	public void setTextEditable(boolean newIsEditable) {
		textWidget.setEditable(newIsEditable);
	}

	public boolean isLabelEditing() {
		return labelWidget.isEditing();
	}

	public void setLabelEditable(boolean newEditMode) {
		labelWidget.setEditing(newEditMode);
	}

	public void setShapeFlags(int newFlags) {
		shapeWidget.setFlags(newFlags);
	}

	public void setLabelListener(WidgetListener newListener) {
		labelWidget.setListener(newListener);
	}

	public boolean isDragging() {
		return dragging;
	}

	public void setDragging(boolean newDragging) {
		dragging = newDragging;
	}

	@Override
	public void setFlags(int newFlags) {

		// a change of the 0x20000000 flag is passed on to the shape widget
		if ((newFlags & 0x20000000) != (getFlags() & 0x20000000)) {

			// The old flags are compared before super.setFlags stores the new ones. Only that one
			// bit is set or cleared on the shape widget, and its other flags stay as they were.
			if ((newFlags & 0x20000000) != 0) {
				shapeWidget.setFlags(shapeWidget.getFlags() | 0x20000000);
			} else {
				shapeWidget.setFlags(shapeWidget.getFlags() & 0xdfffffff);
			}
		}
		super.setFlags(newFlags);
	}

	/**
	 * Built fresh from the shape widget's bounds. The renderer plays no part in the result, so
	 * null is accepted.
	 */
	public Rectangle2D getBoundsFor(RenderContext renderer) {
		return new Rectangle2D(shapeWidget.getX(), shapeWidget.getY(), shapeWidget.getWidth(), shapeWidget.getHeight());
	}

	/**
	 * {@inheritDoc}
	 */
	public <T> T getAdapter(Class<T> adapter) {
		// The node's own tool adapter is returned when it matches the requested type; any other
		// type goes to the platform's default adapter manager.
		if (adapter.isInstance(toolAdapter)) {
			return adapter.cast(toolAdapter);
		}
		return AdapterManager.getDefault().getAdapter(this, adapter);
	}

	@Override
	public void paintOverlay(Graphics newGraphics) {

		// nothing is painted while selected and highlighted
		if (isSelected() && hasHighlight()) {
			return;
		}

		super.paintOverlay(newGraphics);
	}
}
