/*
 * Supplies Swing widgets to the view layer through ViewFactory: colours wrapped as ColorStyle,
 * text nodes as LabelNode, and save and message dialogs owned by the current parent component. The
 * parent is read at each dialog call, so setParent changes only dialogs created later. install
 * creates a parentless factory only when ViewFactory.getInstance fails with a
 * NullPointerException. LabelNode hides its own box and paints a white, gray-bordered text field
 * only while editing, with its text offset raised to fit the label font's ascent.
 */
package app.diagram;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Graphics2D;
import java.awt.Image;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import net.dalvavo.dd.di.Diagram;
import net.dalvavo.golf.widget.FileChooserDialog;
import net.dalvavo.golf.widget.IconImage;
import net.dalvavo.golf.widget.ListView;
import net.dalvavo.golf.widget.ScrollPanel;
import net.dalvavo.golf.widget.TextWidget;
import net.dalvavo.golf.widget.ToolbarItem;
import net.dalvavo.golf.widget.TreeView;
import net.dalvavo.golf.widget.WidgetColor;
import net.dalvavo.golf.widget.WidgetContainer;
import net.dalvavo.golf.widget.WidgetFont;
import net.dalvavo.golf.widget.WidgetLabel;
import net.dalvavo.golf.widget.WidgetMenuItem;
import net.dalvavo.golf.widget.WidgetPanel;
import net.dalvavo.golf.widget.WidgetPoint;
import net.dalvavo.jmodel.MenuModel;
import net.dalvavo.jmodel.Presentation;
import net.dalvavo.jmodel.RectPresentation;
import net.dalvavo.jmodel.StyledElement;
import net.dalvavo.jmodel.ToolItem;
import net.dalvavo.jomt.jutil.ViewFactory;
import net.dalvavo.jomt.jview.DocumentView;
import net.dalvavo.jomt.jview.IconLayoutHost;
import net.dalvavo.jomt.jview.Dialogs;
import net.dalvavo.jomt.jview.MessageDialogs;
import net.dalvavo.jomt.jview.ToolIconMarker;
import net.dalvavo.notation.mindmap.MMDiagram;

import org.eclipse.uml2.uml.Element;

/**
 * The Swing view factory: colours, text nodes, the save dialog and the message dialogs, shown
 * over the parent component. Members that nothing in the program calls return null.
 */
public class SwingViewFactory extends ViewFactory {

    /**
     * May be null, as install leaves it; every dialog made while it is null is passed a null
     * owner.
     */
    private Component parent;

    public SwingViewFactory(Component parent) {
        this.parent = parent;
    }

    /** Makes a factory unless one is set already. */
    public static void install() {
        // getInstance is called only to probe; a NullPointerException is taken to mean no factory
        // is set yet, and any other exception propagates.
        try {
            ViewFactory.getInstance();
        } catch (NullPointerException notInitialized) {
            // Nothing here keeps a reference to the new instance; it starts with a null parent.
            new SwingViewFactory(null);
        }
    }

    /**
     * Takes effect for dialogs created after the call; dialogs already made keep the owner they
     * were given.
     */
    public void setParent(Component parent) {
        this.parent = parent;
    }

    @Override
    public Node createTextNode() {
        return new LabelNode();
    }

    @Override
    public WidgetColor createRgbColor(int red, int green, int blue) {
        // java.awt.Color makes it opaque (alpha 255); each channel must be 0 to 255, else the
        // Color constructor throws IllegalArgumentException.
        return new ColorStyle(new Color(red, green, blue));
    }

    @Override
    public WidgetColor createArgbColor(int alpha, int red, int green, int blue) {
        // The alpha comes first here but is passed last, as java.awt.Color orders it;
        // createArgbColor(128, 255, 0, 0) gives half-transparent red.
        return new ColorStyle(new Color(red, green, blue, alpha));
    }

    @Override
    public WidgetColor createColor(Color color) {
        return new ColorStyle(color);
    }

    @Override
    public FileChooserDialog createSaveDialog(String dir, String title) {
        return new FileChooserDialog(parent, dir, title);
    }

    @Override
    public Dialogs createMessageDialogs() {
        return new MessageDialogs(parent);
    }

    /**
     * A text node: its label inside the top of its box, which is not drawn; its text field is
     * shown, boxed, only while it is being edited.
     */
    public static class LabelNode extends Node {

        /** The label's baseline lies one ascent below the top of the box. */
        @Override
        public int getTextOffset() {
            // Uses the larger of the inherited offset and the label font's ascent rounded up, or
            // 13 when no label font is set; for an ascent of 11.3 and an inherited 5 the offset is
            // 12.
            return Math.max(super.getTextOffset(), labelFont != null ? (int) Math.ceil(TextMetrics.ascent(labelFont)) : 13);
        }

        @Override
        protected void initChildren() {
            // A zero line width and no fill leave the node's own box invisible, so only the label
            // and the editing field show.
            shapeWidget.setLineWidth(0);
            shapeWidget.setFilled(false);
            textField = new TextWidget();
            textWidget = new AbstractLabelWidget(textField, null) {
                @Override
                protected void paintContent(Graphics2D g, int w, int h) {
                    // Outside editing nothing is painted, not even the text, so the field is
                    // invisible.
                    if (!isEditable()) {
                        return;
                    }
                    g.setColor(Color.WHITE);
                    g.fillRect(0, 0, w, h);
                    g.setColor(Color.GRAY);
                    // Inset by one pixel because drawRect covers width plus one pixels; with w =
                    // 50 the border spans x 0 to 49 and stays inside the widget.
                    g.drawRect(0, 0, w - 1, h - 1);
                    // With no font set, the graphics context keeps the font it already had.
                    if (font != null) {
                        g.setFont(font);
                    }
                    super.paintContent(g, w, h);
                }
            };
            textWidget.setModel(getModel());
            addChild(textWidget);
        }
    }

    /**
     * Every override from here to the end of the class returns null, so a caller gets no view,
     * widget, dialog, icon or stream from them.
     */
    @Override public DocumentView createDiagramView() { return null; }
    @Override public DocumentView createViewWithProperties(Map<String, String> properties) { return null; }
    @Override public DocumentView createNamedView(String name, boolean isEditable) { return null; }
    @Override public DocumentView createTitledView(String title) { return null; }
    @Override public DocumentView createPrintView() { return null; }
    @Override public DocumentView createPageView() { return null; }
    @Override public DocumentView createPreviewView() { return null; }
    @Override public ToolbarItem createToolbarItem(WidgetContainer toolbar, String messageLabel, boolean z) { return null; }
    @Override public WidgetContainer createToolbar() { return null; }
    /**
     * Owned and confirmation dialogs are not built, unlike createSaveDialog and
     * createMessageDialogs, which use the parent.
     */
    @Override public FileChooserDialog createOwnedDialog(Dialog ownerDialog, String title, String message) { return null; }
    @Override public FileChooserDialog createConfirmDialog(String title, String message) { return null; }
    @Override public WidgetLabel createLabel(String label) { return null; }
    @Override public WidgetMenuItem createMenuItem(MenuModel rootMenu) { return null; }
    @Override public WidgetPanel createDiagramPanel(Diagram diagramView) { return null; }
    @Override public WidgetPoint createPoint(int w, int h) { return null; }
    @Override public IconLayoutHost createFrame(WidgetContainer content) { return null; }
    @Override public WidgetColor createRectWidget(RectPresentation rectShape) { return null; }
    @Override public IconImage createIcon(String activityNodeIcon) { return null; }
    @Override public IconImage createImageIcon(Image b) { return null; }
    @Override public IconImage createByteImageIcon(byte[] image) { return null; }
    @Override public TreeView createTreeView() { return null; }
    @Override public WidgetColor createTextField(String spec) { return null; }
    /**
     * Gives no stream at all, not an empty one; reading from the result would throw
     * NullPointerException.
     */
    @Override public InputStream readResource(WidgetFont font, String windowTitle, InputStream url) { return null; }
    @Override public ScrollPanel createScrollPane(WidgetContainer diagramView) { return null; }
    @Override public WidgetColor createSlot1() { return null; }
    @Override public WidgetColor createSlot2() { return null; }
    @Override public WidgetColor createSlot3() { return null; }
    @Override public WidgetColor createSlot4() { return null; }
    @Override public WidgetColor createSlot5() { return null; }
    @Override public WidgetColor createSlot6() { return null; }
    @Override public WidgetColor createSlot7() { return null; }
    @Override public WidgetColor createSlot8() { return null; }
    @Override public WidgetColor createSlot9() { return null; }
    @Override public WidgetColor createSlot10() { return null; }
    @Override public WidgetColor createSlot11() { return null; }
    @Override public ListView createListView(Graphics g2) { return null; }
    @Override public WidgetColor createMarginWidget(int left, int down, int selectionBg, int m) { return null; }
    @Override public IconImage createNamedIcon(String path) { return null; }
    @Override public FileChooser createFileChooser() { return null; }
    @Override public WidgetColor createScaledBounds(WidgetColor regionSize, float baseHeight, float ratio) { return null; }
    /**
     * None of the style nodes is built here; a caller needing a default, highlight, presentation,
     * selection, element or border style gets null.
     */
    @Override public Node createDefaultStyle() { return null; }
    @Override public Node createHighlightStyle() { return null; }
    @Override public Node createPresentationStyle(Presentation aPresentation) { return null; }
    @Override public Node createSelectionStyle(Presentation aPresentation) { return null; }
    @Override public Node createElementStyle(StyledElement element) { return null; }
    @Override public Node createBorderStyle(StyledElement element) { return null; }
    /**
     * Mind-map views and layouts come back null too, whatever diagram or tool list is passed.
     */
    @Override public DocumentView createMindMapView(MMDiagram diagram) { return null; }
    @Override public ToolIconMarker createMindMapLayout(WidgetContainer bar, List<ToolItem> tools, ToolItem currentTool, MMDiagram diagram) { return null; }
    @Override public WidgetPanel createElementPanel(Element nodeElement, String markerName) { return null; }
    @Override public DocumentView createPrintDialogView(WidgetContainer printPageRenderer) { return null; }
    @Override public DocumentView createExportDialogView(WidgetContainer renderable) { return null; }
    @Override public DocumentView createSettingsView() { return null; }
}
