package net.dalvavo.jomt.jview;

import app.diagram.AppContext;
import app.diagram.AppSettings;
import app.diagram.TextRenderer;
import app.diagram.TextMetrics;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.MediaTracker;
import java.io.File;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;

import net.dalvavo.golf.widget.IconImage;
import net.dalvavo.golf.widget.WidgetGraphics;

/**
 * Static, process-wide print settings and header/footer drawing. Callers set texts, page numbers
 * and names before drawing, and every print shares these values.
 */
public class PrintHeaderFooter {

	private static boolean printLogo = true;

	// left, center and right texts
	private static String[] headerTexts = new String[3];
	private static String[] footerTexts = new String[3];

	private static int totalPages = 0;

	private static boolean printHeader = true;
	private static boolean printFooter = true;
	private static boolean printDate = true;
	private static boolean printPageNumber = true;

	private static IconImage printImage;

	private static int pageMode;

	private static double scale;

	private static int pageColumns;

	private static int pageRows;

	private static int printMargin;

	public static final double MARGIN_LEFT = 0.0;

	public static final double MARGIN_TOP_OFFSET = 3.0;
	public static final double MARGIN_SMALL = 10.0;

	public static final double MARGIN_GAP = 4.0;
	public static final double PAD_X = 0.0;
	public static final double PAD_Y = 0.0;
	public static final double SPACING_X = 5.0;
	public static final double SPACING_Y = 5.0;
	private static String diagramName = "";
	private static String diagramType = "";

	/** Current page number, indexed from 1 */
	private static int currentPage;
	/**
	 * Values below 1 mean no override; &<Page> then shows currentPage.
	 */
	private static int pageOverride;

	public static final int MIN_PAGE = 1;

	public static void setPrintLogo(boolean enabled) {
		printLogo = enabled;
	}

	public static void setFooterTexts(String[] texts) {
		footerTexts = texts;
	}

	public static void setHeaderTexts(String[] texts) {
		headerTexts = texts;
	}

	public static void setPrintImage(IconImage image) {
		printImage = image;
	}

	public static void setTotalPages(int tp) {
		totalPages = tp;
	}

	public static boolean isPrintLogo() {
		return printLogo;
	}

	public static String[] getFooterTexts() {
		return footerTexts;
	}

	public static String[] getHeaderTexts() {
		return headerTexts;
	}

	public static IconImage getPrintImage() {
		return printImage;
	}

	public static int getTotalPages() {
		return totalPages;
	}

	/**
	 * Draws the text and footer logo.
	 *
	 * @param g object in which to draw the footer text
	 */
	public static void drawFooter(WidgetGraphics g, double xOff,
			double yOffset, double printLength, double height, Font font, double margins) {

		// The logo top is measured up from the bottom by margins, and the text baseline sits 4
		// above the bottom. With height 500, yOffset 20 and margins 10: logo at 510, text at 516.
		double logoY = height + yOffset - margins;

		double x;
		double y = height + yOffset - MARGIN_GAP;

		x = xOff + SPACING_X;
		drawTextWithLogo(g, x, y, logoY, footerTexts[0]);

		// Centred on printLength, with the right text ending 5 before the edge. With xOff 0,
		// printLength 400 and text width 60: centre x 170, right x 335.
		x = xOff + printLength / 2
				- (measureText(font, expandTokens(footerTexts[1])) / 2);
		drawTextWithLogo(g, x, y, logoY, footerTexts[1]);

		x = xOff + printLength
				- measureText(font, expandTokens(footerTexts[2])) - SPACING_X;
		drawTextWithLogo(g, x, y, logoY, footerTexts[2]);
	}

	/**
	 * Draws the header texts and logos.
	 *
	 * @param g object in which to draw the text
	 */
	public static void drawHeader(WidgetGraphics g, double xOff, double printLength,
			Font font, double leftX, double y) {
		// The left header text starts at leftX as given, while the left footer text starts at xOff
		// + SPACING_X.
		double x = leftX;
		// The logo top sits MARGIN_TEXT (6) above the text baseline.
		double logoY = y - MARGIN_TEXT;
		drawTextWithLogo(g, x, y, logoY, headerTexts[0]);

		x = xOff + printLength / 2
				- (measureText(font, expandTokens(headerTexts[1])) / 2);
		drawTextWithLogo(g, x, y, logoY, headerTexts[1]);

		x = xOff + printLength - measureText(font, expandTokens(headerTexts[2]))
				- SPACING_X;
		drawTextWithLogo(g, x, y, logoY, headerTexts[2]);
	}

	/**
	 * Fits the logo into 100 by 75, keeping its aspect ratio. 200x100 gives 100x50, 80x150 gives
	 * 40x75, and smaller images keep their size. A negative dimension gives 0x0. printImage must
	 * be non-null.
	 */
	public static Dimension getPrintSize() {
		double actualWidth = printImage.getWidth();
		double actualHeight = printImage.getHeight();

		if (actualWidth < 0 || actualHeight < 0) {
			return new Dimension(0, 0);
		}

		double targetHeight = MAX_HEIGHT;
		double targetWidth = MAX_WIDTH;

		double widthRatio = actualWidth / targetWidth;
		double heightRatio = actualHeight / targetHeight;

		if (widthRatio > 1 && widthRatio >= heightRatio) {
			actualWidth = targetWidth;
			// The scaled side is truncated to an int.
			actualHeight = (int) (actualHeight / widthRatio);
		} else if (heightRatio > 1 && widthRatio < heightRatio) {
			actualWidth = (int) (actualWidth / heightRatio);
			actualHeight = targetHeight;
		}
		Dimension rDim = new Dimension((int) actualWidth, (int) actualHeight);
		return rDim;
	}

	/**
	 * Checks whether logos are printed, the logo image has type 8 and one of
	 * the texts contains the logo placeholder.
	 *
	 * @param texts left, center and right texts
	 * @return true if a logo is drawn for the texts
	 */
	public static boolean hasLogo(String[] texts) {
		boolean logo = false;
		if (printLogo) {
			// When printLogo is true, all three texts must be non-null; with no printImage there is
			// no logo.
			if (printImage != null && printImage.getImageLoadStatus() == MediaTracker.COMPLETE
					&& (texts[0].indexOf("&<Logo>") != -1
							|| texts[1].indexOf("&<Logo>") != -1 ||
							texts[2].indexOf("&<Logo>") != -1)) {
				logo = true;
			}
		}
		return logo;
	}

	/**
	 * Measures the width of a text including the space taken by its logos.
	 *
	 * @param font font of the text
	 * @param text text with logo placeholders
	 * @return width of the text
	 */
	public static double measureText(Font font, String text) {
		// String.split drops trailing empty tokens. Each logo adds fontSize (or the scaled logo
		// width under print_config when a logo image is set), and each gap between the logos and
		// texts adds the 3 units drawTextWithLogo and drawLogo leave.
		String[] tokens = text.split("&<Logo>");
		double textWidth = 0.0;
		int logoCount = countLogos(text);
		int textCount = 0;
		for (int k = 0; k < tokens.length; k++) {
			if (!tokens[k].equals("")) {
				textCount++;
			}
		}
		for (int k = 0; k < tokens.length; k++) {
			textWidth += TextMetrics.stringWidth(font, tokens[k]);
		}
		double fontSize = font.getSize();
		if(printImage != null && AppSettings.settings.getBoolean("basic.print.print_config")) {
			fontSize = getPrintSize().getWidth();
		}

		double scaledLogoSpace = 3.0 * (logoCount + textCount - 1);
		return textWidth + fontSize * logoCount + scaledLogoSpace;

	}

	/**
	 * Counts the number of times `&<Logo>` occurs in a string.
	 *
	 * @param text text with logo placeholders
	 * @return number of times `&<Logo>` occurs in the string
	 */
	public static int countLogos(String text) {
		int counter = 0;
		String remaining = text;
		while ((remaining.indexOf("&<Logo>")) != -1) {
			counter++;
			// Moves one character past each match. "&<Logo>" cannot overlap itself, so
			// "a&<Logo>b&<Logo>" counts 2.
			remaining = remaining.substring(remaining.indexOf("&<Logo>") + 1);
		}
		return counter;
	}

	/**
	 * Draws the logo image where appropriate.
	 *
	 * @param g      graphics object in which to draw the logo
	 * @param xStart x position at which the drawing begins
	 * @param yStart y position at which the drawing begins
	 * @return x position after the logo
	 */
	public static double drawLogo(WidgetGraphics g, double xStart,
			double yStart) {
		// Returns xStart unchanged when there is no image or its type is not 8.
		double dx = xStart;
		if (printImage != null && printImage.getImageLoadStatus() == MediaTracker.COMPLETE) {
			if(AppSettings.settings.getBoolean("basic.print.print_config")) {
				Dimension dim = getPrintSize();
				g.drawImage(printImage.getImage(), (int) dx,
						(int) yStart, (int) dim.getWidth(),
						(int) dim.getHeight(), null);

				// Advances past the logo plus a 3-unit gap. Without print_config the logo is a
				// square the size of the current font.
				dx += dim.getWidth() + 3.0;
			}else{
				int size = g.getFont().getSize();

				g.drawImage(printImage.getImage(),
						(int) dx, (int) yStart, size, size, null);

				dx += size + 3.0;
			}

		}
		return dx;
	}

	/**
	 * Draws a header or footer text, replacing each logo placeholder with the
	 * logo image.
	 *
	 * @param g     graphics object in which to draw the text
	 * @param x     x position at which to begin drawing the text
	 * @param y     y position at which the text will be drawn
	 * @param logoY y position of the logo, if any
	 * @param text  the text of a single header/footer column
	 */
	public static void drawTextWithLogo(WidgetGraphics g, double x, double y,
			double logoY, String text) {

		// An empty text draws nothing; a null text throws.
		if (text.equals("")) {
			return;
		}
		// Expansion leaves "&<Logo>" untouched, so placeholders are still present for the split
		// below.
		text = expandTokens(text);
		// With printLogo false, "&<Logo>" is drawn as literal text.
		if (printLogo) {
			// Limit 2 splits only at the first placeholder; the loop consumes one logo per pass.
			String[] logoTokens = text.split("&<Logo>", 2);

			while (logoTokens.length == 2) {
				if (!logoTokens[0].equals("")) {
					g.drawString(logoTokens[0],
							(int) x, (int) y);
					x += TextMetrics.stringWidth(g.getFont(), logoTokens[0])
							+ 3.0;
				}
				x = drawLogo(g, x, logoY);

				text = logoTokens[1];

				logoTokens = text.split("&<Logo>", 2);

			}
		}

		if (!text.equals("")) {
			// The graphics renderer must be a TextRenderer, or this cast fails.
			TextRenderer tr = (TextRenderer) g.getRenderer();
			tr.drawText(text, (int) x, (int) y);
		}
	}

	/**
	 * Replaces the placeholders of a header/footer text with their values.
	 *
	 * @param text textual representation of a single header/footer column
	 */
	public static String expandTokens(String text) {
		String fmtDate = getDateText();
		String fmtTime = getTimeText();
		String name = getProjectName();
		int indexOfLastSep = name.lastIndexOf(File.separator);
		if (indexOfLastSep >= 0) {
			name = name.substring(indexOfLastSep + 1);
		}
		// Names go through quoteReplacement so '$' and '\' in them are inserted literally. Date,
		// time and page values contain only digits and separators.
		text = text.replaceAll("&<Project>", Matcher.quoteReplacement(name));
		text = text.replaceAll("&<Diagram>", Matcher.quoteReplacement(getDiagramName()));
		text = text.replaceAll("&<DiagramType>", Matcher.quoteReplacement(getDiagramType()));
		text = text.replaceAll("&<Date>", fmtDate);
		text = text.replaceAll("&<Time>", fmtTime);
		String pageText = "";
		if (pageOverride < 1) {
			pageText = Integer.toString(currentPage);
		} else {
			pageText = Integer.toString(pageOverride);
		}
		// "&<Page>" does not match "&<PageMatrix>", because the closing '>' must follow directly,
		// so the order of these two replacements does not matter.
		text = text.replaceAll("&<Page>", pageText);
		text = text.replaceAll("&<PageMatrix>", getPageMatrixText());
		text = text.replaceAll("&<TotalPage>", Integer.toString(totalPages));

		return text;

	}

	/**
	 * Page mode 0 always gives "(1,1)". Otherwise pages fill rows of pageColumns: with 3 columns,
	 * page 5 is "(2,2)". Zero columns gives "" to avoid dividing by zero.
	 */
	private static String getPageMatrixText() {
		String pm = "";
		if (pageMode == 0) {
			pm = "(1,1)";
		} else if (pageColumns != 0) {
			pm = "("
					+ (((currentPage - 1) % pageColumns) + 1)
					+ ","
					+ (((currentPage - 1) / pageColumns) + 1)
					+ ")";
		}
		return pm;
	}

	public static String getProjectName() {
		String name = AppContext.projectManager.getCurrentProject().file.getName();
		// Only the last extension is removed: "model.v2.asta" gives "model.v2", and a name without
		// a dot is kept whole.
		int i = name.lastIndexOf(".");
		if (i == -1) {
			return name;
		} else {
			return name.substring(0, i);
		}
	}

	/**
	 * Returns the current date with padded month and day.
	 */
	public static String getDateText() {

		Calendar today = Calendar.getInstance(Locale.ENGLISH);
		StringBuffer rtn = new StringBuffer();
		rtn.append(Integer.toString(today.get(Calendar.YEAR)) + "/");
		// Calendar.MONTH counts from 0, hence the +1.
		rtn.append(padTwoDigits(Integer.toString(today.get(Calendar.MONTH) + 1))
				+ "/");
		rtn.append(padTwoDigits(Integer.toString(today.get(Calendar.DATE))));
		return rtn.toString();
	}

	/**
	 * Returns the current time with padded values.
	 */
	public static String getTimeText() {

		// 24-hour HH:mm:ss in the default time zone.
		Calendar today = Calendar.getInstance(Locale.ENGLISH);

		StringBuffer rtn = new StringBuffer();
		rtn.append(padTwoDigits(
				Integer.toString(today.get(Calendar.HOUR_OF_DAY))) + ":");
		rtn.append(padTwoDigits(Integer.toString(today.get(Calendar.MINUTE)))
				+ ":");
		rtn.append(padTwoDigits(Integer.toString(today.get(Calendar.SECOND))));
		return rtn.toString();
	}

	/**
	 * Pads a single digit value with a leading zero.
	 *
	 * @param text value to pad
	 */
	public static String padTwoDigits(String text) {
		// Only single-character values are padded: "7" gives "07", "12" stays as is.
		if (text.length() == 1) {
			text = "0" + text;
		}
		return text;
	}

	public static int getCurrentPage() {
		return currentPage;
	}

	public static String getDiagramName() {
		return diagramName;
	}

	public static String getDiagramType() {
		return diagramType;
	}

	public static void setCurrentPage(int pg) {
		currentPage = pg;
	}

	public static void setPageOverride(int pg) {
		pageOverride = pg;
	}

	public static void setDiagramName(String name) {
		diagramName = name;
	}

	public static void setDiagramType(String tipe) {
		diagramType = tipe;
	}

	public static boolean isPrintHeader() {
		return printHeader;
	}

	public static void setPrintHeader(boolean enabled) {
		printHeader = enabled;
	}

	public static void setPrintFooter(boolean enabled) {
		printFooter = enabled;
	}

	public static boolean isPrintFooter() {
		return printFooter;
	}

	public static void setPrintDate(boolean enabled) {
		printDate = enabled;
	}

	public static boolean isPrintDate() {
		return printDate;
	}

	public static double getLogoHeight() {
		return Math.ceil(getPrintSize().getHeight());
	}

	/**
	 * At least 10, growing to the rounded-up logo height when a footer text shows a logo.
	 */
	public static double getFooterHeight() {
		double height = MARGIN_SMALL;
		if (hasLogo(getFooterTexts())) {
			height = Math.max(height, getLogoHeight());
		}
		return Math.ceil(height);
	}

	public static double getHeaderHeight() {
		// At least 14. The logo height counts only when basic.print.print_config is on.
		double height = 14.0;
		if (AppSettings.settings.getBoolean("basic.print.print_config")) {
			if (hasLogo(getHeaderTexts())) {
				height = Math.max(height, getLogoHeight());
			}
		}
		return Math.ceil(height);
	}

	public static double getScale() {
		return scale;
	}

	public static void setScale(double scale) {
		PrintHeaderFooter.scale = scale;
	}

	public static int getPageMode() {
		return pageMode;
	}

	public static void setPageMode(int pageMode) {
		PrintHeaderFooter.pageMode = pageMode;
	}

	public static int getPageColumns() {
		return pageColumns;
	}

	public static int getPageRows() {
		return pageRows;
	}

	public static void setPageColumns(int pageColumns) {
		PrintHeaderFooter.pageColumns = pageColumns;
	}

	public static void setPageRows(int pageRows) {
		PrintHeaderFooter.pageRows = pageRows;
	}

	public static int getPrintMargin() {
		return printMargin;
	}

	public static void setPrintMargin(int printMargin) {
		PrintHeaderFooter.printMargin = printMargin;
	}

	public static void setPrintPageNumber(boolean printPageNumber) {
		PrintHeaderFooter.printPageNumber = printPageNumber;
	}

	public static boolean isPrintPageNumber() {
		return printPageNumber;
	}

	/**
	 * A compile-time constant (6.0), so the earlier uses above read its value despite the later
	 * declaration.
	 */
	public static final double MARGIN_TEXT = MARGIN_TOP_OFFSET + 3.0;
	public static final double MAX_WIDTH = 100.0;
	public static final double MAX_HEIGHT = 75.0;
	public static final double FONT_SIZE_HEADER = 24.0;
}
