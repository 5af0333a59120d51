/*
 * Prints a diagram through the Printable interface by cutting it into a grid of page-sized slices,
 * each drawn between the shared PrintHeaderFooter header and footer. The constructor fills in
 * default header texts, footer texts and print image only where none are set yet. getPageGrid uses
 * contentArea, the imageable area minus header, footer and gaps, to divide the canvas's preferred
 * size into columns and rows. print first sets the page numbers and grid in PrintHeaderFooter,
 * then draws header, footer and one clipped, shifted slice. writeImages calls print for each page
 * on an image and writes it as PNG.
 */
package app.diagram;

import core.SwingWidgetImage;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import net.dalvavo.golf.widget.WidgetGraphics;
import net.dalvavo.jomt.jview.Icons;
import net.dalvavo.jomt.jview.PrintHeaderFooter;

/**
 * Prints a diagram at its own size, cut into pages row by row; each page shows its part of the
 * diagram between the PrintHeaderFooter header and footer.
 */
public class DiagramPrinter implements Printable {

    private static final Font FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 10);
    /** Space between the header or footer and the diagram. */
    private static final double GAP = 6;

    private final DiagramCanvas canvas;

    public DiagramPrinter(DiagramCanvas canvas) {
        this.canvas = canvas;
        // Each default applies only when the first entry is null, so texts set elsewhere are kept.
        if (PrintHeaderFooter.getHeaderTexts()[0] == null) {
            PrintHeaderFooter.setHeaderTexts(new String[] {"&<Logo> &<Project>", "&<Diagram>", "&<Date> &<Time>"});
        }
        if (PrintHeaderFooter.getFooterTexts()[0] == null) {
            PrintHeaderFooter.setFooterTexts(new String[] {"", "Page &<Page> of &<TotalPage> &<PageMatrix>", ""});
        }
        if (PrintHeaderFooter.getPrintImage() == null) {
            PrintHeaderFooter.setPrintImage(new SwingWidgetImage((ImageIcon) Icons.defaultIcon()));
        }
    }

    /** Columns and rows of pages the diagram takes on the page format. */
    public int[] getPageGrid(PageFormat format) {
        double[] area = contentArea(format);
        // Example: a diagram 1000 wide on a content area 400 wide gives ceil(2.5) = 3 columns; the
        // max keeps a zero-size diagram at one page.
        int columns = Math.max(1, (int) Math.ceil(canvas.getPreferredSize().getWidth() / area[2]));
        int rows = Math.max(1, (int) Math.ceil(canvas.getPreferredSize().getHeight() / area[3]));
        return new int[] {columns, rows};
    }

    public int getPageCount(PageFormat format) {
        int[] grid = getPageGrid(format);
        return grid[0] * grid[1];
    }

    @Override
    public int print(Graphics graphics, PageFormat format, int pageIndex) {
        int[] grid = getPageGrid(format);
        // The index is checked against the grid, so any page past rows times columns reports
        // NO_SUCH_PAGE and ends the job.
        if (pageIndex < 0 || pageIndex >= grid[0] * grid[1]) {
            return NO_SUCH_PAGE;
        }
        // These values are set before drawHeader and drawFooter run, so the header and footer show
        // this page's number, the total and the grid.
        PrintHeaderFooter.setDiagramName(canvas.getEditor().getFile().getName());
        PrintHeaderFooter.setPageMode(1);
        PrintHeaderFooter.setPageColumns(grid[0]);
        PrintHeaderFooter.setPageRows(grid[1]);
        PrintHeaderFooter.setTotalPages(grid[0] * grid[1]);
        PrintHeaderFooter.setCurrentPage(pageIndex + 1);

        Graphics2D g = (Graphics2D) graphics.create();
        try {
            g.setFont(FONT);
            g.setColor(Color.BLACK);
            double x = format.getImageableX();
            double y = format.getImageableY();
            double width = format.getImageableWidth();
            WidgetGraphics wg = new WidgetGraphics(g);
            PrintHeaderFooter.drawHeader(wg, x, width, FONT, x + PrintHeaderFooter.SPACING_X,
                    y + PrintHeaderFooter.getHeaderHeight() - PrintHeaderFooter.MARGIN_GAP);
            PrintHeaderFooter.drawFooter(wg, x, y, width, format.getImageableHeight(), FONT, PrintHeaderFooter.getFooterHeight());

            double[] area = contentArea(format);
            // Pages go row by row: with 3 columns, index 4 is column 1 of row 1.
            int column = pageIndex % grid[0];
            int row = pageIndex / grid[0];
            g.clip(new java.awt.geom.Rectangle2D.Double(area[0], area[1], area[2], area[3]));
            // The shift moves the slice starting at column times width and row times height to the
            // content area's corner; the clip set just before hides the neighbouring slices.
            g.translate(area[0] - column * area[2], area[1] - row * area[3]);
            canvas.paintDiagram(g, true);
        } finally {
            g.dispose();
        }
        return PAGE_EXISTS;
    }

    /**
     * Renders every page into a PNG file: the first into {@code first}, the others beside it with
     * "-2", "-3", ... before the extension. Returns the files written.
     */
    public List<File> writeImages(File first, PageFormat format, double scale) throws IOException {
        List<File> files = new ArrayList<>();
        String name = first.getName().replaceFirst("\\.png$", "");
        int count = getPageCount(format);
        for (int i = 0; i < count; i++) {
            // Each image covers the whole page at the given scale; the white fill happens before
            // scaling, and the later scale call lets print draw in page units.
            BufferedImage image = new BufferedImage((int) Math.ceil(format.getWidth() * scale),
                    (int) Math.ceil(format.getHeight() * scale), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.scale(scale, scale);
            print(g, format, i);
            g.dispose();
            // Only a trailing ".png" is stripped, so "plan.png" gives "plan-2.png", while
            // "plan.img" gives "plan.img-2.png".
            File file = i == 0 ? first : new File(first.getParentFile(), name + "-" + (i + 1) + ".png");
            ImageIO.write(image, "png", file);
            files.add(file);
        }
        return files;
    }

    /** x, y, width and height of the diagram part of a page. */
    private static double[] contentArea(PageFormat format) {
        // The diagram starts one GAP below the header and stops one GAP above the footer.
        double top = PrintHeaderFooter.getHeaderHeight() + GAP;
        double bottom = PrintHeaderFooter.getFooterHeight() + GAP;
        return new double[] {format.getImageableX(), format.getImageableY() + top, format.getImageableWidth(),
                format.getImageableHeight() - top - bottom};
    }
}
