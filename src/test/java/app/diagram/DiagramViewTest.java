/*
 * Drives the opened sample diagram through the editor and its controller and checks what the views
 * show. The views should carry the model's bounds and routes, and selection should add and remove
 * handles. Decorations follow model changes, labels can be edited in place and found, and printing
 * places the diagram between a header and a footer. Every test starts from the fresh copy
 * EditorFixture opens, addresses elements by their sample index and reads results from the view
 * tree or the model.
 */
package app.diagram;

import static java.awt.event.InputEvent.ALT_DOWN_MASK;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import core.RectangleWidget;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JTextField;

import net.dalvavo.dd.dg.DGPackage;
import net.dalvavo.dd.dg.Group;
import net.dalvavo.dd.dg.Text;
import net.dalvavo.golf.control.TextControl;
import net.dalvavo.golf.control.TextSource;
import net.dalvavo.jomt.jview.BadgeHolder;
import net.dalvavo.jomt.jview.MiniIconMap;
import net.dalvavo.jomt.jview.PrintHeaderFooter;
import net.dalvavo.model.extension.ExtensionPackage;
import net.dalvavo.notation.GraphicalShape;
import net.dalvavo.notation.NotationPackage;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.emf.edit.command.RemoveCommand;
import org.eclipse.emf.edit.command.SetCommand;
import org.junit.jupiter.api.Test;

/** Opening, line jumps, selection, decorations, labels and printing of the sample. */
class DiagramViewTest extends EditorFixture {

    @Test
    void openBuildsViewsWithBoundsAndRoutes() {
        // Both the text (5) and the group (6) get a CompositeShapeView; the container (7) gets the
        // same view kind as the plain rectangle (0).
        Class<?>[] kinds = {RectangleEditPart.class, EllipseEditPart.class, LineEditPart.class, PolylineEditPart.class,
                ImageEditPart.class, CompositeShapeView.class, CompositeShapeView.class, RectangleEditPart.class};
        for (int i = 0; i < kinds.length; i++) {
            assertEquals(kinds[i], view(el(i)).getClass(), "view of element " + i);
        }
        // Figures carry the model bounds as x, y, width, height: the ellipse at 320,40 sized 120
        // by 70.
        assertArrayEquals(new double[] {320, 40, 120, 70}, figure(nodes((DiagramNode) view(el(1)), EllipseFigure.class).get(0)));
        assertArrayEquals(new double[] {40, 200, 64, 64}, figure(nodes((DiagramNode) view(el(4)), ImageFigure.class).get(0)));
        // the contained shape's view lies in its container's, its figure at the absolute place
        DiagramNode inner = (DiagramNode) view(el(7).getChildren().get(0));
        // The nesting of views follows the model's containment, while the figure below keeps
        // absolute diagram coordinates.
        assertSame(view(el(7)), inner.getParent());
        assertArrayEquals(new double[] {80, 400, 130, 60}, figure(nodes(inner, BoundsRect.class).get(0)));
        // For each edge 9 to 16, only the shown start point and the last y value are compared with
        // the model, since bends may be computed by the router.
        for (int i = 9; i < 17; i++) {
            double[] shown = xy(((EdgeView<?, ?>) view(el(i))).getRouter().getFigure().getPoints());
            double[] model = route(edge(i));
            assertArrayEquals(new double[] {model[0], model[1]}, new double[] {shown[0], shown[1]}, 1e-9, "edge " + i);
            assertEquals(model[model.length - 1], shown[shown.length - 1], 1e-9, "edge " + i);
        }
        // Edge 11's right-angle route goes down from 110,110 to 110,235, then right to the group's
        // border at x 380.
        assertArrayEquals(new double[] {110, 110, 110, 235, 380, 235},
                xy(((EdgeView<?, ?>) view(el(11))).getRouter().getFigure().getPoints()));
        assertEquals(new Dimension(910, 850), editor.getCanvas().getPreferredSize());
    }

    @Test
    void missingImageOpensEmptyWithItsBoundsAndStillMovesAndResizes() throws Exception {
        Files.delete(dir.resolve("picture.png"));
        // The fixture opened the diagram before the file was deleted, so it is opened again to
        // load without the picture.
        editor = DiagramEditor.open(dir.resolve("sample.xmi").toFile());
        ctl = editor.getController();
        editor.refresh();
        ImageFigure image = nodes((DiagramNode) view(el(4)), ImageFigure.class).get(0);
        assertNull(image.getImage());
        assertArrayEquals(new double[] {40, 200, 64, 64}, figure(image));
        // Pressing inside the image at 72,232 and dropping at 102,252 moves it by 30,20: 40,200
        // becomes 70,220.
        drag(p(72, 232), p(102, 252), ALT_DOWN_MASK);
        assertArrayEquals(new double[] {70, 220, 64, 64}, bounds(shape(4)));
        click(p(100, 250));
        assertSame(view(el(4)), ctl.getSelection());
        // 134,284 is the moved image's bottom-right corner, 70 + 64 and 220 + 64; dragging it by
        // 16,6 resizes it to 80 by 70 and keeps the origin.
        drag(p(134, 284), p(150, 290), ALT_DOWN_MASK);
        assertArrayEquals(new double[] {70, 220, 80, 70}, bounds(shape(4)));
    }

    @Test
    void shapesLosingTheirGraphicOrGroupTextStayLaidOutAndTakeLayers() {
        Group group = (Group) ((GraphicalShape) el(6)).getGraphicalElement();
        // Removes the group's first member, the element that later tests read as the group's label
        // text.
        editor.execute(RemoveCommand.create(editor.getDomain(), group, DGPackage.Literals.GROUP__MEMBERS,
                group.getElements().get(0)));
        // Elements 0 to 4 lose their graphic and their views are moved to layer index 3, so that
        // refreshing the group below runs with those changes in place.
        for (int i = 0; i < 5; i++) {
            editor.execute(SetCommand.create(editor.getDomain(), el(i),
                    NotationPackage.Literals.GRAPHICAL_SHAPE__GRAPHICAL_ELEMENT, null));
            view(el(i)).setIndex(3);
        }
        ElementView labelless = view(el(6));
        labelless.setSelected(true);
        labelless.refreshView();
        // The group without its label keeps its bounds 380,190 sized 160 by 90.
        assertArrayEquals(new double[] {380, 190, 160, 90}, figure(nodes((DiagramNode) labelless, BoundsRect.class).get(0)));
    }

    @Test
    void crossingEdgesGetOneJumpUntilTheSettingIsOff() {
        // Only edges 14 and 15 cross, so the layout holds exactly one jump arc, placed in edge
        // 14's view.
        List<LabelView> arcs = nodes(editor.getLayout(), LabelView.class);
        assertEquals(1, arcs.size());
        LabelView arc = arcs.get(0);
        assertSame(view(el(14)), arc.getParent());
        double[] a = route(edge(14));
        double[] b = route(edge(15));
        // where the two straight edges cross
        double t = ((b[0] - a[0]) * (b[3] - b[1]) - (b[1] - a[1]) * (b[2] - b[0]))
                / ((a[2] - a[0]) * (b[3] - b[1]) - (a[3] - a[1]) * (b[2] - b[0]));
        assertEquals(a[0] + t * (a[2] - a[0]), arc.getX() + arc.getWidth() / 2, 0.5);
        assertEquals(a[1] + t * (a[3] - a[1]), arc.getY() + arc.getHeight() / 2, 0.5);
        // The setting is a shared singleton, so it is turned back on in finally to keep it from
        // leaking into later tests even when an assert fails.
        Settings.INSTANCE.setBoolean("diagram.editor.jump_line", false);
        try {
            editor.refresh();
            assertTrue(nodes(editor.getLayout(), LabelView.class).isEmpty());
        } finally {
            Settings.INSTANCE.setBoolean("diagram.editor.jump_line", true);
        }
    }

    @Test
    void clickSelectsAndHighlightsShapeThenEdge() {
        // 100,60 falls inside the rectangle; selecting it adds one outline widget at 35,35 sized
        // 150 by 80 and marks its box selected.
        click(p(100, 60));
        DiagramNode rect = (DiagramNode) view(el(0));
        assertSame(rect, ctl.getSelection());
        List<RectangleWidget> outline = nodes(rect, RectangleWidget.class);
        assertEquals(1, outline.size());
        assertArrayEquals(new double[] {35, 35, 150, 80}, figure(outline.get(0)));
        assertTrue(nodes(rect, BoundsRect.class).get(0).isSelected());

        // 250,75 lies on edge 9; selecting it drops the rectangle's outline and selection and
        // gives the edge a second line whose points are exactly its route.
        click(p(250, 75));
        DiagramNode edge = (DiagramNode) view(el(9));
        assertSame(edge, ctl.getSelection());
        assertTrue(nodes(rect, RectangleWidget.class).isEmpty());
        assertFalse(nodes(rect, BoundsRect.class).get(0).isSelected());
        List<LineModel> lines = nodes(edge, LineModel.class);
        assertEquals(2, lines.size());
        assertArrayEquals(route(edge(9)), xy(lines.get(1).getPoints()));

        // 900,700 is empty canvas, so the click clears the selection and the edge falls back to
        // its single line.
        click(p(900, 700));
        assertNull(ctl.getSelection());
        assertEquals(1, nodes(edge, LineModel.class).size());

        // a group shows the handles of its inner box, and deselecting it leaves none
        DiagramNode group = (DiagramNode) view(el(6));
        // 500,260 lies inside the group's bounds.
        click(p(500, 260));
        assertSame(group, ctl.getSelection());
        assertTrue(nodes(group, DiagramNode.class).stream().anyMatch(DiagramNode::isSelected));
        click(p(900, 700));
        assertTrue(nodes(group, DiagramNode.class).stream().noneMatch(DiagramNode::isSelected));
        assertTrue(nodes(group, RectangleWidget.class).isEmpty());

        // rounding the selected rectangle's corners swaps its box for a plain figure; the outline stays
        click(p(100, 60));
        // The rectangle is still selected while its corner radius changes, so its outline must
        // stay at 35,35 sized 150 by 80.
        editor.execute(SetCommand.create(editor.getDomain(), ((GraphicalShape) el(0)).getGraphicalElement(),
                net.dalvavo.dd.dg.DGPackage.Literals.RECTANGLE__CORNER_RADIUS, 10.0));
        assertArrayEquals(new double[] {35, 35, 150, 80}, figure(nodes(rect, RectangleWidget.class).get(0)));
        click(p(900, 700));
        // After a deselect, clicking again must still reach the same view object.
        click(p(100, 60));
        assertSame(rect, ctl.getSelection());
    }

    @Test
    void extendedElementShowsBadgeAndMiniIcons() {
        DiagramNode extended = (DiagramNode) view(el(8));
        DiagramNode badge = Adapters.adapt(extended, BadgeHolder.class).getShape();
        assertSame(extended, badge.getParent());
        // The badge is a child of the extended element's view, a 16 by 16 image at 710,364.
        assertArrayEquals(new double[] {710, 364, 16, 16}, figure(nodes(badge, ImageFigure.class).get(0)));
        List<double[]> icons = Adapters.adapt(extended, MiniIconMap.class).getIconMap().values().stream()
                .map(EditorFixture::figure).collect(Collectors.toList());
        // two outer icons right of the badge, one inner icon centred below the label offset
        assertArrayEquals(new double[] {730, 364, 16, 16}, icons.get(0));
        assertArrayEquals(new double[] {750, 364, 16, 16}, icons.get(1));
        assertArrayEquals(new double[] {627, 400, 16, 16}, icons.get(2));
        assertNull(Adapters.adapt(view(el(0)), BadgeHolder.class).getShape());

        // Turning the extension off removes the badge but leaves three image figures for the mini
        // icons; removing the first icon leaves two.
        editor.execute(SetCommand.create(editor.getDomain(), el(8), ExtensionPackage.eINSTANCE.extensibleExtended, false));
        extended = (DiagramNode) view(el(8));
        assertNull(Adapters.adapt(extended, BadgeHolder.class).getShape());
        assertEquals(3, nodes(extended, ImageFigure.class).size());
        Object first = ((List<?>) el(8).eGet(ExtensionPackage.eINSTANCE.extensibleMiniIcons)).get(0);
        editor.execute(RemoveCommand.create(editor.getDomain(), el(8), ExtensionPackage.eINSTANCE.extensibleMiniIcons, first));
        assertEquals(2, nodes((DiagramNode) view(el(8)), ImageFigure.class).size());
    }

    @Test
    void doubleClickEditsLabelInPlaceAndFindMarksIt() {
        DiagramCanvas canvas = editor.getCanvas();
        // A click count of 2 at 470,205 opens an in-place field on the group's label, added as the
        // canvas's first component.
        ctl.mouseClicked(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, 0, 0, 470, 205, 2, false, MouseEvent.BUTTON1));
        JTextField field = (JTextField) canvas.getComponent(0);
        assertEquals("Group", field.getText());
        field.setText("Quarterly report");
        // Firing the field's action commits the text and removes the field, so both the model Text
        // and the view's TextControl show the new label.
        field.postActionEvent();
        assertEquals(0, canvas.getComponentCount());
        Text text = (Text) ((Group) ((GraphicalShape) el(6)).getGraphicalElement()).getElements().get(0);
        assertEquals("Quarterly report", text.getText());
        assertEquals("Quarterly report", Adapters.adapt(view(el(6)), TextControl.class).getText());
        // the edit selects the group's label node, which selects no part and so paints no handles
        BufferedImage overlay = new BufferedImage(910, 850, BufferedImage.TYPE_INT_ARGB);
        List<AbstractWidget> selected = nodes((DiagramNode) view(el(6)), AbstractWidget.class).stream()
                .filter(DiagramNode::isSelected).collect(Collectors.toList());
        assertFalse(selected.isEmpty());
        selected.forEach(widget -> widget.paintOverlay(new Graphics(overlay.createGraphics())));
        assertTrue(Arrays.stream(overlay.getRGB(0, 0, 910, 850, null, 0, 910)).allMatch(pixel -> pixel == 0));
        click(p(900, 700));
        assertTrue(nodes((DiagramNode) view(el(6)), DiagramNode.class).stream().noneMatch(DiagramNode::isSelected));

        // Label nodes are searched through their TextSource adapter; only the group's label
        // contains "report".
        List<TextSource> found = nodes(editor.getLayout(), Node.class).stream()
                .map(label -> Adapters.adapt(label, TextSource.class))
                .filter(source -> source.getText().contains("report")).collect(Collectors.toList());
        assertEquals(1, found.size());
        found.get(0).setMarked(true);
        assertTrue(nodes((DiagramNode) view(el(6)), Header.class).get(0).isMarked());
        // Element 0's view has no editable label, so editLabel reports false.
        assertFalse(ctl.editLabel(view(el(0)), "no label"));
    }

    @Test
    void printPaintsPageBetweenHeaderAndFooter() {
        // The header and footer texts are static, so they are saved here and put back in finally.
        String[] header = PrintHeaderFooter.getHeaderTexts();
        String[] footer = PrintHeaderFooter.getFooterTexts();
        PrintHeaderFooter.setHeaderTexts(new String[] {"&<Diagram>", "", ""});
        PrintHeaderFooter.setFooterTexts(new String[] {"", "&<Page>/&<TotalPage>", ""});
        try {
            DiagramPrinter printer = new DiagramPrinter(editor.getCanvas());
            PageFormat format = new PageFormat();
            // A 612 by 792 white page, the size of the default PageFormat, so any dark pixel comes
            // from the printer.
            BufferedImage page = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = page.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 612, 792);
            // Indices 0 to 3 exist, so index 4 is the first that yields NO_SUCH_PAGE.
            assertEquals(4, printer.getPageCount(format));
            assertEquals(Printable.PAGE_EXISTS, printer.print(g, format, 0));
            assertEquals(Printable.NO_SUCH_PAGE, printer.print(g, format, 4));
            // imageable area 72..540 x 72..720: header on top, footer at the bottom
            assertTrue(ink(page, 72, 72, 300, 86));
            assertTrue(ink(page, 72, 706, 540, 720));
            // the rectangle's fill below the header, at its diagram place
            assertEquals(new Color(210, 228, 250).getRGB(), page.getRGB(72 + 110, 72 + 14 + 6 + 75));
        } finally {
            PrintHeaderFooter.setHeaderTexts(header);
            PrintHeaderFooter.setFooterTexts(footer);
        }
    }

    /**
     * True as soon as one pixel in the half-open box x0..x1, y0..y1 has red, green and blue all
     * below 128.
     */
    private static boolean ink(BufferedImage image, int x0, int y0, int x1, int y1) {
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                Color c = new Color(image.getRGB(x, y));
                if (c.getRed() < 128 && c.getGreen() < 128 && c.getBlue() < 128) {
                    return true;
                }
            }
        }
        return false;
    }
}
