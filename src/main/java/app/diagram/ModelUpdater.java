/*
 * Reads style values for a model object from a StyleSource adapter. It either copies them onto
 * figures or returns them as AWT colours, fonts, numbers and lists. Each lookup first adapts the
 * model to StyleSource; when that gives null, the apply methods leave the figure unchanged and the
 * getters return null. Colours and fonts are stored as URIs and converted by converter objects
 * created on each call. The toColorUri methods build colour URIs back from colour components, and
 * several apply methods fall back to a caller-supplied default when the style has no value.
 */
package app.diagram;

import java.awt.Color;
import java.awt.Font;
import java.util.List;

import net.dalvavo.dd.dc.provider.ColorUris;
import net.dalvavo.emf.edit.provider.swing.FontUriConverter;
import net.dalvavo.golf.widget.RgbColor;
import net.dalvavo.jomt.jutil.ColorValue;

import org.eclipse.emf.common.util.URI;

/**
 * Utility methods to read style values of a model and apply them to figures.
 */
public class ModelUpdater {

    /**
     * Returns null both when there is no style source and when the stored value is missing or not
     * a Boolean, so callers must read null as unknown rather than false.
     */
    public static Boolean getBooleanFeature(Object object) {
        StyleSource styleSource = getStyleSource(object);
        if (styleSource == null) {
            return null;
        }

        Object value = styleSource.getValue(object, StyleSource.StyleKey.BOOLEAN_FEATURE);
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        return null;
    }

    /**
     * Resolution order: a stored colour wins, then a non-negative default flag, then, for
     * ModelHolder figures only, a cleared colour that hides the figure. Any other figure with a
     * negative default is left as it was.
     */
    public static void applyLineColor(LineBase lineBase, Object model,
            byte defaultLineColor) {
        StyleSource styleSource = getStyleSource(model);
        if (styleSource == null) {
            return;
        }

        URI uri = (URI) styleSource.getValue(model, StyleSource.StyleKey.LINE_COLOR);
        if (uri != null) {
            java.awt.Color lineColor = toColor(uri);
            lineBase.setColor(new ColorStyle(lineColor));
            // Alpha drives both opacity and visibility. Alpha 128 gives opacity about 0.502 and a
            // shown figure, while alpha 0 gives opacity 0 and hides a ModelHolder.
            int alpha = lineColor.getAlpha();
            lineBase.setOpacity(alpha / 255.0f);
            setVisible(lineBase, alpha > 0);
            return;
        }

        if (defaultLineColor >= 0) {
            lineBase.setLineFlag(defaultLineColor);
            lineBase.setOpacity(1.0f);
            setVisible(lineBase, true);
            return;
        }

        if (lineBase instanceof ModelHolder) {
            lineBase.setColor(new ColorStyle(null));
            lineBase.setOpacity(1.0f);
            setVisible(lineBase, false);
            return;
        }
    }

    /**
     * This also works with no style source, since getLineWidth then returns null and the default
     * is used. Fractional widths are truncated, so 2.7 becomes 2.
     */
    public static void applyLineWidth(ModelHolder shape, Object model,
            int defaultWidth) {
        Number lineWidth = getLineWidth(model);
        if (lineWidth != null) {
            shape.setLineWidth(lineWidth.intValue());
            return;
        }

        shape.setLineWidth(defaultWidth);
    }

    /**
     * Unlike applyLineColor, a stored fill colour does not change opacity or visibility. Without
     * one, the fill colour is cleared and the default flag is applied even when it is negative.
     */
    public static void applyFillColor(LineBase lineBase, Object model,
            byte defaultFillColor) {
        StyleSource styleSource = getStyleSource(model);
        if (styleSource == null) {
            return;
        }

        URI uri = (URI) styleSource.getValue(model, StyleSource.StyleKey.FILL_COLOR);
        if (uri != null) {
            java.awt.Color fillColor = toColor(uri);
            lineBase.setFillColor(new ColorStyle(fillColor));
        } else {
            lineBase.setFillColor(new ColorStyle(null));
            lineBase.setFillFlag(defaultFillColor);

        }

    }

    /**
     * The style value is expected to be a List of Double or null; null and empty lists reset the
     * dash style to 0.
     */
    public static void applyDashPattern(ModelHolder shape, Object model) {
        StyleSource styleSource = getStyleSource(model);
        if (styleSource == null) {
            return;
        }

        List<Double> pattern = (List<Double>) styleSource.getValue(model, StyleSource.StyleKey.DASH_PATTERN);
        applyDashPatternList(shape, pattern);

    }

    /**
     * Two-entry patterns are matched by ratio, with spacing set before the test: (4,4) gives style
     * 1 with spacing 4, (8,4) gives style 2 with spacing 4, and (5,3) gives style 0 with spacing
     * 3. Any other non-empty length gives style 1 and keeps the current spacing.
     */
    public static void applyDashPatternList(ModelHolder lineBase, List<Double> pattern) {
        if (pattern == null || pattern.isEmpty()) {
            lineBase.setDashStyle((byte) 0);
            return;
        }
        if (pattern.size() == 2) {
            double dash = pattern.get(0);
            double space = pattern.get(1);
            lineBase.setDashSpacing((int) space);
            if (dash == space) {
                lineBase.setDashStyle((byte) 1);
            } else if (dash == space * 2) {
                lineBase.setDashStyle((byte) 2);
            } else {
                lineBase.setDashStyle((byte) 0);
            }
        } else {
            lineBase.setDashStyle((byte) 1);
        }
    }

    /**
     * Only Node figures take a font colour, and the check happens after the style source lookup.
     */
    public static void applyFontColor(LineBase lineBase, Object model,
            byte defaultFontColor) {
        StyleSource styleSource = getStyleSource(model);
        if (styleSource == null) {
            return;
        }
        if (!(lineBase instanceof Node)) {
            return;
        }
        Node node = (Node) lineBase;

        URI uri = (URI) styleSource.getValue(model, StyleSource.StyleKey.FONT_COLOR);
        if (uri != null) {
            java.awt.Color fontColor = toColor(uri);
            // The font colour is set through setLabelListener. Without a stored colour, it is
            // cleared and the default font flag is applied.
            node.setLabelListener(new ColorStyle(fontColor));
        } else {
            node.setLabelListener(new ColorStyle(null));
            node.setFontFlag(defaultFontColor);
        }
    }

    /**
     * The figure keeps its current font when the style has none, and only Node figures take a
     * font.
     */
    public static void applyFont(LineBase lineBase, Object model) {
        java.awt.Font font = getFont(model);
        if (font == null) {
            return;
        }
        if (!(lineBase instanceof Node)) {
            return;
        }
        Node node = (Node) lineBase;
        node.setFont(font);
    }

    /**
     * All four channels, alpha included, are passed to ColorUris.toUri.
     */
    public static URI toColorUri(ColorValue color) {
        return ColorUris.toUri(color.getRed(),
                color.getGreen(),
                color.getBlue(),
                color.getAlpha());
    }

    public static java.awt.Color getLineColor(Object model) {
        return getColor(model, StyleSource.StyleKey.LINE_COLOR);
    }

    /**
     * Any Number type is returned as stored, and other value types give null.
     */
    public static Number getLineWidth(Object model) {
        StyleSource styleSource = getStyleSource(model);
        if (styleSource == null) {
            return null;
        }

        Object lineWidth = styleSource.getValue(model, StyleSource.StyleKey.LINE_WIDTH);
        if (lineWidth instanceof Number) {
            return (Number) lineWidth;
        }
        return null;
    }

    public static java.awt.Color getFillColor(Object model) {
        return getColor(model, StyleSource.StyleKey.FILL_COLOR);
    }

    /**
     * Only the fact that the value is a List is checked, not its element type; non-list values
     * give null.
     */
    public static List<? extends Number> getDashPattern(Object model) {
        StyleSource styleSource = getStyleSource(model);
        if (styleSource == null) {
            return null;
        }
        Object pattern = styleSource.getValue(model, StyleSource.StyleKey.DASH_PATTERN);
        if (pattern instanceof List) {
            return (List) ListCopies.copy(pattern);
        }
        return null;
    }

    public static java.awt.Color getFontColor(Object model) {
        return getColor(model, StyleSource.StyleKey.FONT_COLOR);
    }

    public static java.awt.Font getFont(Object model) {
        StyleSource styleSource = getStyleSource(model);
        if (styleSource == null) {
            return null;
        }
        URI fontUri = (URI) styleSource.getValue(model, StyleSource.StyleKey.FONT);
        if (fontUri != null) {
            return toFont(fontUri);
        }
        return null;
    }

    /**
     * Shared by the line, fill and font colour getters; feature is the style key to read.
     */
    public static java.awt.Color getColor(Object model, Object feature) {
        StyleSource styleSource = getStyleSource(model);
        if (styleSource == null) {
            return null;
        }

        URI colorUri = (URI) styleSource.getValue(model, feature);
        if (colorUri != null) {
            return toColor(colorUri);
        }
        return null;
    }

    private static StyleSource getStyleSource(Object model) {
        return AdapterFactories.adapt(model, StyleSource.class);
    }

    private static java.awt.Color toColor(URI uri) {
        return new net.dalvavo.emf.edit.provider.swing.ColorUriConverter(null, null).toColor(uri);
    }

    private static java.awt.Font toFont(URI uri) {
        return new FontUriConverter(null).toFont(uri);
    }

    /**
     * The fourth argument is 255 unless color is a ColorStyle.
     */
    public static URI toColorUri(RgbColor color) {
        return ColorUris.toUri(
                color.getRed(),
                color.getGreen(),
                color.getBlue(),
                getAlpha(color));
    }

    /**
     * Reads alpha from the AWT colour that a ColorStyle wraps.
     */
    static int getAlpha(RgbColor color) {
        if (color instanceof ColorStyle) {
            ColorStyle fillColor = (ColorStyle) color;
            return fillColor.getColor().getAlpha();
        }

        return 255;
    }

    /**
     * Derives a highlight by shifting the stored colour's hue back by one sixth, raising
     * saturation to at least 0.1 and keeping brightness. Pure blue (hue 2/3) becomes hue 1/2, a
     * cyan, and red's hue of -1/6 wraps to 5/6 in Color.getHSBColor. Without a style source or a
     * URI value, magenta is returned.
     */
    public static RgbColor getHighlightColor(Object model, Object highlight) {
        StyleSource styleSource = getStyleSource(model);
        if (styleSource != null) {
            Object color = styleSource.getValue(model, highlight);
            if (color instanceof URI) {
                java.awt.Color colorSwing = new net.dalvavo.emf.edit.provider.swing.ColorUriConverter(null, null).toColor((URI) color);
                float[] hsb = java.awt.Color.RGBtoHSB(
                        colorSwing.getRed(), colorSwing.getGreen(), colorSwing.getBlue(), null);
                float hue = hsb[0] - 1.f / 6.f;
                final float MIN_SATURATION = 0.1f;
                float saturation = Math.max(MIN_SATURATION, hsb[1]);
                float brightness = hsb[2];
                return new ColorStyle(java.awt.Color.getHSBColor(hue, saturation, brightness));
            }
        }
        return new ColorStyle(java.awt.Color.MAGENTA);
    }

    /**
     * Only ModelHolder figures have a shown flag; other LineBase figures ignore visibility
     * changes.
     */
    private static void setVisible(LineBase line, boolean isVisible) {
        if (!(line instanceof ModelHolder)) {
            return;
        }
        ((ModelHolder) line).setShown(isVisible);
    }

}
