/*
 * Builds and updates DiagramNode view trees from graphical elements, reusing existing nodes where
 * it can. rootNode is the shared working node. convert sets it to the old node when that node
 * shows the same element, or to null otherwise. doSwitch then reaches a build method that reuses
 * rootNode if it is the right figure class and replaces it if not, and convert returns the result.
 * updateChildren reconciles rootNode's children against a list of elements and assigns depths, and
 * groups recurse through it. Colours, fonts and strokes come from the StyleAdapter.
 */
package app.diagram;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

import net.dalvavo.dd.dc.AlignmentKind;
import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.dc.Color;
import net.dalvavo.dd.dc.Point;
import net.dalvavo.dd.dg.Ellipse;
import net.dalvavo.dd.dg.GraphicalElement;
import net.dalvavo.dd.dg.Group;
import net.dalvavo.dd.dg.Image;
import net.dalvavo.dd.dg.Line;
import net.dalvavo.dd.dg.Polyline;
import net.dalvavo.dd.dg.Rectangle;
import net.dalvavo.dd.dg.Text;
import net.dalvavo.golf.geom2D.GPoint;
import net.dalvavo.golf.geom2D.Rectangle2D;
import net.dalvavo.golf.widget.IconImage;
import net.dalvavo.golf.widget.WidgetColor;
import net.dalvavo.jomt.jutil.ViewFactory;

/**
 * Utility for the view side creation.
 */
public class ViewBuilder extends GraphicalSwitch<DiagramNode> {
	/** resolves the style values of graphical elements */
	protected final StyleAdapter styleResolver;
	/** a node for the given graphical elment */
	protected DiagramNode rootNode;

	/**
	 * Both arguments are required; null throws NullPointerException.
	 */
	public ViewBuilder(StyleAdapter styleResolver, DiagramNode rootNode) {
		Objects.requireNonNull(styleResolver, "styleResolver");
		Objects.requireNonNull(rootNode, "rootNode");
		this.styleResolver = styleResolver;
		this.rootNode = rootNode;
	}
	
	public void addElement(GraphicalElement graphicalElement) {
		// Reconciles against a one-element list, so any other children showing graphical elements
		// are removed.
		updateChildren(Collections.<GraphicalElement>singletonList(graphicalElement));
	}

	public void updateChildren(List<? extends GraphicalElement> graphicalElements) {
		// Remembered because each convert call below overwrites rootNode; it is restored at the
		// end.
		DiagramNode node = rootNode;
		int index = 0;
		// Copied because children are removed and added while the loop walks this list.
		List<DiagramNode> oldChildren = new ArrayList<DiagramNode>(node.getChildren());
		
		// Elements are consumed last to first, while old children are read from index 0 upward.
		ListIterator<? extends GraphicalElement> it = 
				graphicalElements.listIterator(graphicalElements.size());
		// Depths count down from the first old child's depth. With a top depth of 5 and elements
		// e1, e2, e3, e3 gets 5, e2 gets 4 and e1 gets 3; with no old children they start at 0.
		int topDepth = topDepth(oldChildren);

		while (it.hasPrevious() && index < oldChildren.size()) {
			DiagramNode oldDiagramNode = oldChildren.get(index);
			// Children not showing a graphical element stay in place and are only renumbered; they
			// take an index but no element.
			if (!(oldDiagramNode.getModel() instanceof GraphicalElement)) {
				oldDiagramNode.setDepth(topDepth - (index ++));
				continue;
			}
			// reuse the old node when it still shows the same element
			GraphicalElement originalElement = it.previous();
			DiagramNode newDiagramNode = convert(originalElement, oldDiagramNode);
			// The old child is consumed even when no node was produced, so the next element is paired
			// with the next old child.
			int depth = topDepth - (index ++);
			if (newDiagramNode != null) {
				newDiagramNode.setDepth(depth);
			}
			// A different node means the element changed or needed another figure class, so the
			// old node is swapped out; a reused node stays attached.
			if (oldDiagramNode != newDiagramNode) {
				if (oldDiagramNode != null) {
					node.removeChild(oldDiagramNode);
				}
				if (newDiagramNode != null) {
					node.addChild(newDiagramNode);
				}
			}
		}
		// Elements left over after the old children run out get new nodes; an element converting
		// to null takes no depth.
		while (it.hasPrevious()) {
			GraphicalElement geToAdd = it.previous();
			DiagramNode newDiagramNode = convert(geToAdd, null);
			if (newDiagramNode != null) {
				newDiagramNode.setDepth(topDepth - (index ++));
				node.addChild(newDiagramNode);
			}
		}
		// Remaining old children showing graphical elements are removed; the others are kept and
		// renumbered.
		while (index < oldChildren.size()) {
			DiagramNode oldNode = oldChildren.get(index);
			if (oldNode.getModel() instanceof GraphicalElement) {
				node.removeChild(oldNode);
				index ++;
			} else {
				oldNode.setDepth(topDepth - (index ++));
			}
		}
		// Restores the node saved at the start, since convert replaced rootNode during the loops.
		rootNode = node;
	}

	public DiagramNode buildElement(GraphicalElement graphicalElement) {
		assert rootNode != null :"Unexpected GraphicalElement: " + graphicalElement;
		// The model set here is what convert compares by identity to decide whether this node can
		// be reused.
		rootNode.setModel(graphicalElement);
		return super.caseGraphicalElement(graphicalElement);
	}
	
	public DiagramNode buildGroup(Group group) {
		// A group with no reusable node starts from an empty node, whose children are then
		// reconciled against the group's members.
		if (rootNode == null) {
			rootNode = new DiagramNode();
		}
		updateChildren(group.getMembers());
		return super.caseGroup(group);
	}

	public DiagramNode buildEllipse(Ellipse ellipse) {
		EllipseFigure figure;
		if (rootNode instanceof EllipseFigure) {
			figure = (EllipseFigure) rootNode;
		} else {
			rootNode = figure = new EllipseFigure();
		}
		
		applyFill(ellipse, figure);
		applyStroke(ellipse, figure);
		
		// Position and size come from BoundsResolver rather than directly from the ellipse.
		Bounds b = BoundsResolver.INSTANCE.resolve(ellipse);
		figure.setLocation(b.getX(), b.getY());
		figure.setWidth(b.getWidth());
		figure.setHeight(b.getHeight());

		return super.caseEllipse(ellipse);
	}

	public DiagramNode buildImage(Image image) {
		IconImage img =
		ImageResolver.forImage(image).loadImage();
		// If no image loads, rootNode is left as it was, or an empty image figure stands in for the image.
		if (img != null || rootNode == null) {
			ImageFigure f;
			if (rootNode instanceof ImageFigure) {
				f = (ImageFigure) rootNode;
				f.setImage(img);
			} else {
				f = new ImageFigure(img);
				rootNode = f;
			}
			
			// Reached when an image loaded or no node existed yet; the figure is always placed at
			// the element's own bounds.
			Bounds b = image.getBounds();
			f.setLocation(b.getX(), b.getY());
			f.setWidth(b.getWidth());
			f.setHeight(b.getHeight());
		}

		return super.caseImage(image);
	}

	public DiagramNode buildLine(Line line) {
		LineView l;
		if (rootNode instanceof LineView) {
			l = (LineView) rootNode;
		}else {
			rootNode = l = new LineView();
		}
		applyStroke(line, l);
		Point p = line.getStart();
		Point r = line.getEnd();
		// Only the two end points are used; arrow type 1 marks a present arrowhead and 0 its
		// absence, index 0 being the start and 1 the end.
		l.setPoints(new GPoint[] { GeometryUtil.toGeomPoint(p),
				GeometryUtil.toGeomPoint(r)});
		l.setArrowType(
				0, GraphicMarkers.hasStartArrowhead(line, "Arrowhead-Start") ? 1 : 0);
		l.setArrowType(
				1, GraphicMarkers.hasEndArrowhead(line, "Arrowhead-End") ? 1 : 0);
		return super.caseLine(line);
	}

	public DiagramNode buildPolyline(Polyline polyline) {
		PolygonFigure f;
		if (rootNode instanceof PolygonFigure) {
			f = (PolygonFigure) rootNode;
		} else { 
			f = new PolygonFigure();
			rootNode = f;
		}
		applyStroke(polyline, f);
		// Polylines are drawn with a PolygonFigure; arrowheads follow the same 0 and 1 rule as
		// lines.
		f.setPoints(GeometryUtil.toPoints(polyline.getPoints()));
		f.setArrowType(
				0, GraphicMarkers.hasStartArrowhead(polyline, "Arrowhead-Start") ? 1 : 0);
		f.setArrowType(
				1, GraphicMarkers.hasEndArrowhead(polyline, "Arrowhead-End") ? 1 : 0);
		return super.casePolyline(polyline);
	}

	public DiagramNode buildRectangle(Rectangle rectangle) {
		Bounds b = rectangle.getBounds();
		double rx = b.getX();
		double ry = b.getY();
		double rw = b.getWidth();
		double rh = b.getHeight();
		double cornerRadius = rectangle.getCornerRadius();
		// A positive corner radius gives a ShapeFigure with equal radii on both axes; zero or
		// negative gives a plain BoundsRect.
		if (cornerRadius > 0) {
			ShapeFigure figure;
			if (rootNode instanceof ShapeFigure) {
				figure = (ShapeFigure) rootNode;
			} else {
				figure = new ShapeFigure();
				rootNode = figure;
			}
			this.applyFill(rectangle, figure);
			this.applyStroke(rectangle, figure);
			figure.setRoundRect(
					rx, 
					ry, 
					rw, 
					rh,
					cornerRadius, 
					cornerRadius);
		} else {
			BoundsRect item;
			if (rootNode instanceof BoundsRect) {
				item = (BoundsRect) this.rootNode;
			} else {
				item = new BoundsRect();
				rootNode = item;
			}
			this.applyFill(rectangle, item);
			this.applyStroke(rectangle, item);
			item.setBounds(
					rx, 
					ry,
					rw, 
					rh
					);
		}

		return super.caseRectangle(rectangle);
	}

	public DiagramNode buildText(Text text) {
		Node item;
		if (rootNode instanceof Node) {
			item = (Node) rootNode;
		} else {
			item = ViewFactory.getInstance().createTextNode();
			rootNode = item;
		}
		final boolean bold = styleResolver.isBold(text);
		final boolean italic = styleResolver.isItalic(text);
		final String fontName = styleResolver.getFontName(text);
		final double fontSize = styleResolver.getFontSize(text);
		
		// The size is truncated to an int (11.8 becomes 11), and bold and italic are combined as
		// style bits.
		Font f = new Font(fontName, (bold ? Font.BOLD:0) | (italic ? Font.ITALIC:0), (int)fontSize);   
	
		Color color = styleResolver.getFontColor(text);
		double alpha = styleResolver.getFontAlpha(text);
		// A null text is shown as the empty string.
		String str = Objects.toString(text.getText(), "");
		item.setLabelText(str);
		item.setPendingText(str);
		item.setFont(f);
		item.setRotation(0.0f);
		item.setLabelListener(
				toAlphaColor(color, alpha)
				);
		// Horizontal placement follows the text's alignment; null is passed for vertical
		// alignment, so the vertical position stays at the top.
		item.applyBounds(
				alignedBounds(text.getBounds(), text.getAlignment(), null, TextMetrics.stringWidth(f, str), TextMetrics.stringHeight(f, str)));
		return super.caseText(text);
	}

	/** bounds moved according to the given alignments */
	protected Rectangle2D alignedBounds(Bounds b, 
			AlignmentKind hA, 
			AlignmentKind vA, 
			double width, double height) {
		double newX, newY, newWidth, newHeight;
		newWidth = width;
		newHeight = height;
		newX = alignCoordinate(b.getX(), b.getWidth(), newWidth, hA);
		newY = alignCoordinate(b.getY(), b.getHeight(), newHeight, vA);
		
		// The returned rectangle keeps b's width and height; width and height only shift the
		// origin.
		return new Rectangle2D(newX, newY, b.getWidth(), b.getHeight());
	}

	/**
	 * When the box is no wider than the content, the start is kept. Otherwise, for bVal 10, bLen
	 * 100 and len 40, END gives 70 and CENTER gives 40.
	 */
	protected double alignCoordinate(double bVal, double bLen, double len, AlignmentKind al) {
		if (bLen <= len) {
			return bVal;
		}
		if (al == AlignmentKind.END) {
			return bVal + bLen - len;
		} else if (al == AlignmentKind.CENTER) {
			return bVal + (bLen - len) / 2.0;
		}
		// Any other alignment, including null, keeps the start.
		return bVal; // left aligned case
	}

	protected void applyFill(GraphicalElement origin, ModelHolder dest) {
		Color fill = styleResolver.getFillColor(origin);
		double alpha = styleResolver.getFillAlpha(origin);
		// The filled flag follows the alpha alone; the colour is set only when visible and
		// non-null, so a reused node otherwise keeps its previous fill colour.
		boolean visible = AlphaUtil.isVisible(alpha);
		dest.setFilled(visible);
		if (visible && fill != null) {
			dest.setFillColor(toAlphaColor(fill, alpha));
		}
	}
	
	/** apply style , color alpha */
	protected void applyStroke(GraphicalElement origin, ModelHolder dest) {
		// The width is truncated to an int; a width of 0 makes the stroke colour fully
		// transparent.
		int strokeWidth = (int)styleResolver.getStrokeWidth(origin);
		dest.setLineWidth(strokeWidth);
		Color strokeColor = styleResolver.getStrokeColor(origin);
		// A null stroke colour leaves the node's colour as it was; the dash pattern is applied
		// regardless.
		if (strokeColor != null) {
			double strokeAlpha = styleResolver.getStrokeAlpha(origin);
			if (strokeWidth == 0) {
				dest.setColor(toAlphaColor(strokeColor, 0.0));
			} else {
				dest.setColor(toAlphaColor(strokeColor, strokeAlpha));
			}
		}
		ModelUpdater.applyDashPattern(dest, styleResolver.getLineStyle(origin));
	}
	
	protected int topDepth(List<DiagramNode> children) {
		// An empty child list gives depth 0.
		return children.isEmpty() ? 0 : children.get(0).getDepth();
	}

	/** alpha color creation */
	protected WidgetColor toAlphaColor(Color color, double alpha) {
		int r = color.getRed();
		int g = color.getGreen();
		int b = color.getBlue();
		
		// Alpha is scaled by 256 and clamped to 0..255: 1.0 gives 255, 0.5 gives 128 and negative
		// values give 0.
		int a = Math.max(Math.min((int)(256 * alpha), 255), 0);
		java.awt.Color javaColor = 
				new java.awt.Color(r, g, b, a);
		
		return new ColorStyle(javaColor);
	}
	
	/** opaque color */
	protected WidgetColor toOpaqueColor(Color color) {
		int r = color.getRed();
		int g = color.getGreen();
		int b = color.getBlue();
		
		java.awt.Color javaColor = 
		new java.awt.Color(r, g, b);
		
		return new ColorStyle(javaColor);
	}
	
	protected DiagramNode convert(GraphicalElement graphicalElement, 
			DiagramNode anOldDiagramNode) {
		// The old node is reused only when its model is this same element object; otherwise the
		// build methods start from null and create a fresh figure.
		rootNode = 
		(anOldDiagramNode == null
				|| anOldDiagramNode.getModel() != graphicalElement) ? null : anOldDiagramNode;
		this.doSwitch(graphicalElement);
		// May be null when no build method produced a node.
		return rootNode;
	}

	@Override
	public DiagramNode caseImage(Image object) {
		// Each case override forwards to the matching build method, which returns the superclass
		// case method's result.
		return buildImage(object);
	}
	
	@Override
	public DiagramNode casePolyline(Polyline object) {
		return buildPolyline(object);
	}
	
	@Override
	public DiagramNode caseLine(Line object) {
		return buildLine(object);
	}
	
	@Override
	public DiagramNode caseText(Text object) {
		return buildText(object);
	}
	
	@Override
	public DiagramNode caseEllipse(Ellipse object) {
		return buildEllipse(object);
	}

	@Override
	public DiagramNode caseRectangle(Rectangle object) {
		return buildRectangle(object);
	}

	@Override
	public DiagramNode caseGraphicalElement(GraphicalElement object) {
		return buildElement(object);
	}
	@Override
	public DiagramNode caseGroup(Group object) {
		return buildGroup(object);
	}

}
