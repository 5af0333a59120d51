package app.diagram;

/**
 * Gives the style values of model elements. It is an adapter: ModelUpdater obtains it with
 * AdapterFactories.adapt(model, StyleSource.class). Colours and fonts are URIs, widths and offsets
 * Numbers, dash patterns Lists of Double; null means the model sets no value for the key.
 */
public interface StyleSource {

    /**
     * The keys getValue accepts besides Palette roles; each key's value type is the one the
     * interface comment gives.
     */
    enum StyleKey {
        BOOLEAN_FEATURE, LINE_COLOR, FILL_COLOR, DASH_PATTERN, FONT_COLOR, LINE_WIDTH, FONT, LABEL_OFFSET
    }

    /**
     * @param key a StyleKey or a Palette.Role
     */
    Object getValue(Object model, Object key);
}
