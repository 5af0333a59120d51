/*
 * An empty interface: it declares no methods and adds no behaviour.
 */
package net.dalvavo.jmodel;

public interface ToolItem {
}
