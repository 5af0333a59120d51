package app.diagram;

import java.awt.Font;

import net.dalvavo.dd.dc.Color;
import net.dalvavo.dd.dc.DCFactory;
import net.dalvavo.dd.dc.provider.ColorUris;
import net.dalvavo.dd.dg.GraphicalElement;
import net.dalvavo.dd.dg.Text;
import net.dalvavo.emf.edit.provider.swing.FontUriConverter;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * The style adapter of a model element: it resolves the style values of graphical elements for
 * ViewBuilder and answers StyleSource queries for any EObject. A value is read by feature name
 * (the features of the dd.dg Style class) from the element itself, else from its style object
 * (feature "style"), else, for a dd.dg graphic, from its group in the same way. Queries read the
 * element they are given, so one adapter serves a whole tree of graphics.
 */
public class StyleAdapter extends AdapterImpl implements StyleSource {

    public static final double DEFAULT_FONT_SIZE = 12;
    public static final String DEFAULT_FONT_NAME = Font.DIALOG;

    /** The element's adapter, attached on first use. */
    public static StyleAdapter adapt(EObject element) {
        // The first StyleAdapter already attached is reused, so repeated calls never stack
        // adapters.
        for (Adapter adapter : element.eAdapters()) {
            if (adapter instanceof StyleAdapter) {
                return (StyleAdapter) adapter;
            }
        }
        StyleAdapter adapter = new StyleAdapter();
        element.eAdapters().add(adapter);
        return adapter;
    }

    @Override
    public boolean isAdapterForType(Object type) {
        // Answering StyleSource as well lets an adapter lookup by that type find this adapter.
        return type == StyleAdapter.class || type == StyleSource.class;
    }

    /** The named style value of the element, its style or its groups; null when none sets it. */
    public static Object lookup(EObject element, String name) {
        // The chain climbs only while the current object is a GraphicalElement. The element's own
        // value beats its style's value, and both beat any group's value.
        for (EObject current = element; current != null; current = current instanceof GraphicalElement ? ((GraphicalElement) current).getGroup() : null) {
            Object value = valueOf(current, name);
            if (value == null) {
                // An element with no style set gives null here, which valueOf passes back as null.
                value = valueOf((EObject) valueOf(current, "style"), name);
            }
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    private static Object valueOf(EObject object, String name) {
        if (object == null) {
            return null;
        }
        EStructuralFeature feature = object.eClass().getEStructuralFeature(name);
        // An unset feature counts as absent, so its default never hides a value set on the style
        // or a group.
        return feature != null && object.eIsSet(feature) ? object.eGet(feature) : null;
    }

    private static double number(EObject element, String name, double defaultValue) {
        Object value = lookup(element, name);
        // A value that is not a Number falls back to the default, just like an absent value.
        return value instanceof Number ? ((Number) value).doubleValue() : defaultValue;
    }

    public boolean isBold(Text text) {
        return Boolean.TRUE.equals(lookup(text, "fontBold"));
    }

    public boolean isItalic(Text text) {
        return Boolean.TRUE.equals(lookup(text, "fontItalic"));
    }

    public String getFontName(Text text) {
        Object name = lookup(text, "fontName");
        return name != null ? (String) name : DEFAULT_FONT_NAME;
    }

    public double getFontSize(Text text) {
        return number(text, "fontSize", DEFAULT_FONT_SIZE);
    }

    /** The font colour; black when none is set. */
    public Color getFontColor(Text text) {
        Color color = (Color) lookup(text, "fontColor");
        // A new black Color is created on each call when none is set.
        return color != null ? color : DCFactory.eINSTANCE.createColor(0, 0, 0);
    }

    public double getFontAlpha(Text text) {
        return number(text, "fontOpacity", 1.0);
    }

    /** The fill colour, or null for no fill. */
    public Color getFillColor(GraphicalElement element) {
        return (Color) lookup(element, "fill");
    }

    public double getFillAlpha(GraphicalElement element) {
        return number(element, "fillOpacity", 1.0);
    }

    public double getStrokeWidth(GraphicalElement element) {
        return number(element, "strokeWidth", 1.0);
    }

    /** The stroke colour, or null for the figure's default. */
    public Color getStrokeColor(GraphicalElement element) {
        return (Color) lookup(element, "strokeColor");
    }

    public double getStrokeAlpha(GraphicalElement element) {
        return number(element, "strokeOpacity", 1.0);
    }

    /** The holder of the element's dash pattern: the element, whose DASH_PATTERN value it is. */
    public Object getLineStyle(GraphicalElement element) {
        return element;
    }

    @Override
    public Object getValue(Object model, Object key) {
        if (!(model instanceof EObject)) {
            return null;
        }
        EObject element = (EObject) model;
        if (key instanceof Palette.Role) {
            Palette.Role role = (Palette.Role) key;
            // SELECTION reads selectionColor; every other role reads highlightColor.
            URI uri = colorUri(element, role == Palette.Role.SELECTION ? "selectionColor" : "highlightColor", null);
            java.awt.Color c = role.getDefaultColor();
            // When the style sets no colour, the role's default colour is used, with its own
            // alpha.
            return uri != null ? uri : ColorUris.toUri(c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha());
        }
        if (!(key instanceof StyleKey)) {
            return null;
        }
        switch ((StyleKey) key) {
        case LINE_COLOR:
            return colorUri(element, "strokeColor", "strokeOpacity");
        case FILL_COLOR:
            return colorUri(element, "fill", "fillOpacity");
        case FONT_COLOR:
            return colorUri(element, "fontColor", "fontOpacity");
        case LINE_WIDTH:
            return lookup(element, "strokeWidth");
        case DASH_PATTERN:
            return lookup(element, "strokeDashLength");
        case LABEL_OFFSET:
            return lookup(element, "labelOffset");
        case FONT:
            return fontUri(element);
        default:
            // The style has no boolean feature.
            return null;
        }
    }

    /** The colour as an rgba URI with the opacity as its alpha; null when no colour is set. */
    private static URI colorUri(EObject element, String colorName, String opacityName) {
        Color color = (Color) lookup(element, colorName);
        if (color == null) {
            return null;
        }
        // When there is no opacity feature the colour is fully opaque (255). Otherwise the
        // opacity, 1.0 when unset, is converted by AlphaUtil.
        int alpha = opacityName == null ? 255 : AlphaUtil.toChannel(number(element, opacityName, 1.0));
        return ColorUris.toUri(color.getRed(), color.getGreen(), color.getBlue(), alpha);
    }

    /** The font URI; null when the style sets no font property. */
    private static URI fontUri(EObject element) {
        Object name = lookup(element, "fontName");
        Object size = lookup(element, "fontSize");
        Object bold = lookup(element, "fontBold");
        Object italic = lookup(element, "fontItalic");
        // If even one property is set, a full font is built, with defaults for the rest.
        if (name == null && size == null && bold == null && italic == null) {
            return null;
        }
        int style = (Boolean.TRUE.equals(bold) ? Font.BOLD : 0) | (Boolean.TRUE.equals(italic) ? Font.ITALIC : 0);
        // The cast truncates the size, so 10.5 becomes 10.
        return FontUriConverter.toUri(new Font(name != null ? (String) name : DEFAULT_FONT_NAME, style,
                (int) (size != null ? ((Number) size).doubleValue() : DEFAULT_FONT_SIZE)));
    }
}
