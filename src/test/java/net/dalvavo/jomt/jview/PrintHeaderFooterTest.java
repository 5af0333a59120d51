/*
 * Checks the print header and footer: token expansion against a fixed project, diagram name and
 * page numbers, and where each of the three text columns lands when drawn into a bitmap. setUp
 * resets the values before every test because PrintHeaderFooter holds them through static setters
 * that persist between tests. ink() renders one column at a time and measures the dark pixels, so
 * alignment is checked from what is drawn rather than from layout arithmetic.
 */
package net.dalvavo.jomt.jview;

import static org.junit.jupiter.api.Assertions.*;

import app.diagram.AppContext;
import app.diagram.AppSettings;
import app.diagram.TextMetrics;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import net.dalvavo.golf.widget.IconImage;
import net.dalvavo.golf.widget.WidgetGraphics;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PrintHeaderFooterTest {

    private static final Font FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 12);

    @BeforeEach
    void setUp() {
        // The project token is the file name with only its last extension removed, so
        // orders.v2.xmi should appear as orders.v2.
        AppContext.projectManager.setCurrentProject(new AppContext.Project(new File("dir", "orders.v2.xmi")));
        // The $1 in the name must come through unchanged in the expanded text.
        PrintHeaderFooter.setDiagramName("Class $1");
        PrintHeaderFooter.setCurrentPage(3);
        // Override 0 leaves &<Page> at the current page 3; a non-zero override, as 12 below,
        // replaces it.
        PrintHeaderFooter.setPageOverride(0);
        PrintHeaderFooter.setTotalPages(7);
    }

    @Test
    void tokensExpandToPageDateTimeDiagramAndProject() {
        String day = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
        String text = PrintHeaderFooter.expandTokens("&<Page>/&<TotalPage> &<Date> &<Time> &<Diagram> - &<Project>");
        assertTrue(text.matches("3/7 \\S+ \\d\\d:\\d\\d:\\d\\d Class \\$1 - orders\\.v2"), text);
        assertEquals(day, text.split(" ")[1]);
        LocalTime time = LocalTime.parse(text.split(" ")[2]);
        int seconds = Math.abs(time.toSecondOfDay() - LocalTime.now().toSecondOfDay());
        // The gap may wrap past midnight, so a difference above 86395 of the 86400 seconds in a
        // day also counts as within five seconds.
        assertTrue(seconds < 5 || seconds > 86395, text);
        PrintHeaderFooter.setPageOverride(12);
        assertEquals("12", PrintHeaderFooter.expandTokens("&<Page>"));
    }

    /** Ink columns [min, max] of the footer (or header) drawn with only the text in the column. */
    private static int[] ink(boolean header, int column, String text) {
        // Only the chosen column gets text and the other block is blanked, so any ink found
        // belongs to that one text.
        String[] texts = {"", "", ""};
        texts[column] = text;
        PrintHeaderFooter.setHeaderTexts(header ? texts : new String[] {"", "", ""});
        PrintHeaderFooter.setFooterTexts(header ? new String[] {"", "", ""} : texts);
        BufferedImage image = new BufferedImage(400, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 400, 60);
        g.setColor(Color.BLACK);
        g.setFont(FONT);
        // The expected edges below, 5 and 395, are 5 pixels inside the 400-pixel width.
        PrintHeaderFooter.drawHeader(new WidgetGraphics(g), 0, 400, FONT, 5, 20);
        PrintHeaderFooter.drawFooter(new WidgetGraphics(g), 0, 0, 400, 50, FONT, 10);
        g.dispose();
        int min = Integer.MAX_VALUE, max = -1;
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 60; y++) {
                // The low byte is the blue channel; black text on white drops below 128 only where
                // glyphs are drawn, including antialiased edges darker than mid grey.
                if ((image.getRGB(x, y) & 0xFF) < 128) {
                    // Rows up to 24 belong to the header and rows 25 to 50 to the footer, so ink
                    // in the wrong band fails here.
                    assertTrue(header ? y <= 24 : y > 24 && y <= 50, "header or footer line");
                    min = Math.min(min, x);
                    max = Math.max(max, x);
                }
            }
        }
        // With no ink the result stays {Integer.MAX_VALUE, -1}, which fails every position check
        // that follows.
        return new int[] {min, max};
    }

    @Test
    void headerAndFooterDrawExpandedTextsLeftCentredAndRightAligned() {
        // Width of the expanded footer text; ink spans are compared to it with 3 pixels of slack
        // for antialiasing and glyph side bearings.
        double width = TextMetrics.stringWidth(FONT, "Page 3 of 7");
        int[] left = ink(false, 0, "Page &<Page> of &<TotalPage>");
        assertEquals(5, left[0], 2);
        assertEquals(width, left[1] - left[0], 3);
        int[] centre = ink(false, 1, "Page &<Page> of &<TotalPage>");
        // The centre column is checked by the midpoint of its ink, 200 on a 400-pixel page.
        assertEquals(200, (centre[0] + centre[1]) / 2.0, 2);
        assertEquals(width, centre[1] - centre[0], 3);
        int[] right = ink(false, 2, "&<Project>");
        assertEquals(395, right[1], 2);
        assertEquals(TextMetrics.stringWidth(FONT, "orders.v2"), right[1] - right[0], 3);
        int[] header = ink(true, 2, "&<Diagram>");
        assertEquals(395, header[1], 2);
        assertEquals(TextMetrics.stringWidth(FONT, "Class $1"), header[1] - header[0], 3);
        assertEquals(5, ink(true, 0, "&<Page>")[0], 2);

        // the logo-size setting with no logo image set still centres a text without logos
        IconImage image = PrintHeaderFooter.getPrintImage();
        PrintHeaderFooter.setPrintImage(null);
        AppSettings.settings.setBoolean("basic.print.print_config", true);
        try {
            int[] plain = ink(false, 1, "Page &<Page> of &<TotalPage>");
            assertEquals(200, (plain[0] + plain[1]) / 2.0, 2);
            // getFooterHeight is expected to equal the 10 given as drawFooter's last argument.
            assertEquals(10, PrintHeaderFooter.getFooterHeight());
        } finally {
            AppSettings.settings.setBoolean("basic.print.print_config", false);
            PrintHeaderFooter.setPrintImage(image);
        }
    }
}
