/*
 * An interface with no methods, so it adds no behaviour.
 */
package net.dalvavo.jmodel;

public interface RectPresentation {
}
