/*
 * Declares no methods, so implementing it adds no behaviour at all.
 */
package net.dalvavo.jmodel;

public interface MenuModel {
}
