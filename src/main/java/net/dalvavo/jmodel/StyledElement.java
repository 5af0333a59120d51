/*
 * Declares no methods; implementing it adds no behaviour to a class.
 */
package net.dalvavo.jmodel;

public interface StyledElement {
}
