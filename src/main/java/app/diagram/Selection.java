/*
 * Exposes the selected element views and a layout that can give bounds.
 */
package app.diagram;

import java.util.List;

public interface Selection {

	List<ElementView> getElements();

	ShapeBounds getLayout();
}
