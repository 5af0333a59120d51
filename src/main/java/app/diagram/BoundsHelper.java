/*
 * Static geometry helpers for corner-knob resizing. They read the target's current bounds, compute
 * the bounds after a delta is applied at a corner, and return the position of that corner. Each
 * overload taking an Enum knob accepts only Corner and throws IllegalArgumentException for any
 * other knob.
 */
package app.diagram;

import java.util.Objects;

import net.dalvavo.dd.dc.Bounds;
import net.dalvavo.dd.dc.DCFactory;
import net.dalvavo.dd.dc.Point;
import net.dalvavo.notation.Vector;

public class BoundsHelper {

	/**
	 * Returns the bounds of the target's first element only, or null when the target has no
	 * elements.
	 */
	public static Bounds boundsOf(LayoutOwner target) {
		Objects.requireNonNull(target, "target");
		for(ElementView e: target.getElements()) {
			return new LayoutCalculator().getBounds(e.getNotifier());
		}
		return null;
	}
	
	/**
	 * Resizes the target's current bounds by delta at its own knob.
	 */
	public static Bounds movedBounds(LayoutOwner target, Vector delta) {
		return resizedBounds(boundsOf(target), delta, target.getKnob());
	}
	
	public static Bounds resizedBounds(Bounds oldBounds, Vector delta, Enum<?> knob) {
		if (knob instanceof Corner) {
			return resizedBounds(oldBounds, delta, (Corner) knob);
		} else {
			throw new IllegalArgumentException("doesn't support knob");
		}
	}
	
	public static Bounds resizedBounds(Bounds source, Vector vector, Corner knob) {
		Objects.requireNonNull(source, "source");
		Objects.requireNonNull(vector, "vector");
		Objects.requireNonNull(knob, "knob");
		
		// The two edges meeting at the chosen corner move with the vector, and the opposite edges
		// stay fixed. With TOP_LEFT, bounds (10,10,50,40) and vector (5,-3), the result is
		// (15,7,45,43).
		switch (knob) {
		case TOP_LEFT:
			return DCFactory.eINSTANCE.createBounds(
					source.getX() + vector.getX(),
					source.getY() + vector.getY(),
					source.getWidth() - vector.getX(), 
					source.getHeight()- vector.getY()
					);
		case TOP_RIGHT:
			return DCFactory.eINSTANCE.createBounds(
					source.getX(),
					source.getY() + vector.getY(),
					source.getWidth() + vector.getX(), 
					source.getHeight()- vector.getY()
					);
		case BOTTOM_LEFT:
			return DCFactory.eINSTANCE.createBounds(
					source.getX() + vector.getX(),
					source.getY(),
					source.getWidth() - vector.getX(), 
					source.getHeight()+ vector.getY()
					);
		// BOTTOM_RIGHT, and any corner not listed, keeps the origin and only grows the size.
		case BOTTOM_RIGHT:
		default:
			return DCFactory.eINSTANCE.createBounds(
					source.getX(),
					source.getY(),
					source.getWidth() + vector.getX(), 
					source.getHeight()+ vector.getY()
					);
		}
	}

	public static Point knobPoint(LayoutOwner target) {
		return knobPoint(boundsOf(target), target.getKnob());
	}
	
	public static Point knobPoint(Bounds source, Enum<?> knob) {
		if (knob instanceof Corner) {
			return knobPoint(source, (Corner) knob);
		} else {
			throw new IllegalArgumentException("doesn't support knob");
		}
	}
	
	/**
	 * Returns the chosen corner's coordinates; bounds (10,10,50,40) with TOP_RIGHT give (60,10).
	 */
	public static Point knobPoint(Bounds source, Corner knob) {
		Objects.requireNonNull(source, "source");
		Objects.requireNonNull(knob, "knob");
		
		switch (knob) {
		case TOP_LEFT:
			return DCFactory.eINSTANCE.createPoint(
					source.getX(),
					source.getY());
		case TOP_RIGHT:
			return DCFactory.eINSTANCE.createPoint(
					source.getX() + source.getWidth(),
					source.getY()            
					);
		case BOTTOM_LEFT:
			return DCFactory.eINSTANCE.createPoint(source.getX(), source.getY() + source.getHeight()	);
		case BOTTOM_RIGHT:
		default:
			return DCFactory.eINSTANCE.createPoint(
					source.getX() + source.getWidth(),
					source.getY() + source.getHeight()
					);
		}	
	}

}
