/*
 * Runs each job of the demo end to end through Swing and checks what its preview shows and what it
 * writes to the temporary folder. A daemon thread, started once for the class, answers every
 * option-pane dialog and records its message in the shared messages list. The static yes flag
 * picks that thread's answer to Yes/No questions. Each test builds and shows a fresh
 * VpeDemoProfessional on the event thread and ends by clicking its close button. Helpers poll for
 * windows and messages, find components by type, paint components into images and count pixels in
 * areas given in centimetres, while PDFBox rereads the PDFs and ZXing decodes the symbols.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.idealSoftware.vpe.Colors;
import com.idealSoftware.vpe.VpeControl;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each job from its button, as a user runs it: the program's dialogs are answered (Yes or No to
 * "Create PDF file?", OK to the rest) and their messages kept; previews are looked at and clicked.
 */
class VpeDemoProfessionalTest {
    /**
     * Files are read from here, and expected messages are built as this path followed by "/" and
     * the file name.
     */
    static final String TMP = System.getProperty("java.io.tmpdir");
    /** pixels per centimetre: the preview at 1:1 and the PDF pages */
    static final double SCREEN = 96 / 2.54, PDF = 150 / 2.54;
    /**
     * Written by the answering thread and read by the test thread, hence a copy-on-write list;
     * start() clears it so each test sees only its own dialogs.
     */
    static final List<String> messages = new CopyOnWriteArrayList<>();
    /**
     * Volatile so the answering thread sees each change a test makes: true answers Yes to Yes/No
     * questions, false answers No.
     */
    static volatile boolean yes;
    VpeDemoProfessional app;

    /**
     * Runs before any test, because a modal dialog that nobody answers would block the event
     * thread.
     */
    @BeforeAll
    static void answerDialogs() {
	Thread answer = new Thread(() -> {
	    while (true) {
		for (Window w : Window.getWindows()) {
		    JOptionPane pane = w instanceof JDialog && w.isShowing() ? find((JDialog) w, JOptionPane.class) : null;
		    if (pane != null) {
			// A pane stays visible over several polls, so only one still holding
			// UNINITIALIZED_VALUE is recorded and answered, once.
			SwingUtilities.invokeLater(() -> {
			    if (pane.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
				messages.add(String.valueOf(pane.getMessage()));
				// YES_OPTION equals OK_OPTION, so a dialog that is not a Yes/No question is
				// answered OK; setting the value closes the dialog.
				pane.setValue(yes || pane.getOptionType() != JOptionPane.YES_NO_OPTION ? JOptionPane.YES_OPTION : JOptionPane.NO_OPTION);
			    }
			});
		    }
		}
		sleep(100);
	    }
	});
	// A daemon thread does not keep the JVM alive after the tests end.
	answer.setDaemon(true);
	answer.start();
    }

    @BeforeEach
    void start() throws Exception {
	messages.clear();
	yes = true;
	// invokeAndWait returns only after app is assigned, so the test body never sees null.
	SwingUtilities.invokeAndWait(() -> {
	    app = new VpeDemoProfessional();
	    app.setVisible(true);
	});
    }

    @AfterEach
    void exit() throws Exception {
	// Closes the demo as a user would and waits for the close handler to return.
	SwingUtilities.invokeAndWait(app.jButtonClose::doClick);
    }

    static void sleep(long ms) {
	try {
	    Thread.sleep(ms);
	} catch (InterruptedException e) {
	    // Rethrown unchecked so lambdas can call sleep without declaring InterruptedException.
	    throw new RuntimeException(e);
	}
    }

    /**
     * Polls up to 600 times at 100 ms, about a minute. Because null and Boolean.FALSE both mean
     * "not yet", it serves lookups, which return the object, and conditions, which return
     * Boolean.TRUE. A timeout fails the test.
     */
    static <T> T waitFor(Supplier<T> found) {
	for (int i = 0; i < 600; i++) {
	    T t = found.get();
	    if (t != null && !Boolean.FALSE.equals(t)) {
		return t;
	    }
	    sleep(100);
	}
	throw new AssertionError("timed out");
    }

    /**
     * Searches depth first in component order and returns the first descendant of that type, never
     * c itself, or null when there is none.
     */
    static <T> T find(Container c, Class<T> type) {
	for (Component child : c.getComponents()) {
	    T t = type.isInstance(child) ? type.cast(child) : child instanceof Container ? find((Container) child, type) : null;
	    if (t != null) {
		return t;
	    }
	}
	return null;
    }

    /**
     * The title must match exactly, so "" finds a preview opened without a title.
     */
    static JFrame frame(String title) {
	return waitFor(() -> (JFrame) Arrays.stream(Window.getWindows()).filter(w -> w instanceof JFrame && w.isShowing() && ((JFrame) w).getTitle().equals(title)).findFirst().orElse(null));
    }

    /**
     * The click is posted rather than awaited, because its handler may show dialogs before the
     * window appears.
     */
    static JFrame open(JButton button, String title) {
	SwingUtilities.invokeLater(button::doClick);
	return frame(title);
    }

    /**
     * Matches by prefix against every message recorded since start(), including those recorded
     * before this call.
     */
    static void message(String start) {
	waitFor(() -> messages.stream().anyMatch(m -> m.startsWith(start)));
    }

    /**
     * A preview without a JViewport gives a NullPointerException here.
     */
    static Component page(JFrame preview) {
	return find(preview, JViewport.class).getView();
    }

    /**
     * The first label in the first toolbar, which holds "Page N of M".
     */
    static String pageInfo(JFrame preview) {
	return find(find(preview, JToolBar.class), JLabel.class).getText();
    }

    static void onScreen(Runnable r) {
	try {
	    SwingUtilities.invokeAndWait(r);
	} catch (Exception e) {
	    throw new RuntimeException(e);
	}
    }

    /**
     * Clicks every button whose text is the command and waits, so the page has changed by the time
     * it returns.
     */
    static void toolBar(JFrame preview, String command) {
	onScreen(() -> Arrays.stream(find(preview, JToolBar.class).getComponents()).filter(b -> b instanceof JButton && ((JButton) b).getText().equals(command)).forEach(b -> ((JButton) b).doClick()));
    }

    /**
     * A component of zero width or height makes the BufferedImage constructor throw.
     */
    static BufferedImage shot(Component c) {
	BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
	onScreen(() -> c.paint(image.getGraphics()));
	return image;
    }

    static void click(Component c, int x, int y) {
	// Dispatched straight to c at component coordinates without waiting, so callers poll for the
	// effect.
	SwingUtilities.invokeLater(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false)));
    }

    static void close(JFrame preview) {
	// Sends the event the close box would, so the window's own closing handling runs.
	onScreen(() -> preview.dispatchEvent(new WindowEvent(preview, WindowEvent.WINDOW_CLOSING)));
    }

    /** the first pixel of the colour, row by row */
    static Point first(BufferedImage image, Color color) {
	for (int y = 0; y < image.getHeight(); y++) {
	    for (int x = 0; x < image.getWidth(); x++) {
		if (image.getRGB(x, y) == color.getRGB()) {
		    return new Point(x, y);
		}
	    }
	}
	return null;
    }

    /** the pixels of the rectangle (centimetres) that are darker than mid grey */
    static int dark(BufferedImage image, double ppc, double x, double y, double w, double h) {
	int n = 0;
	// The rows and columns run from the start, rounded down, to just below the end. A pixel counts
	// when its blue byte is under 128. At PDF scale, x 13 and w 6 cover columns 767 to 1122.
	for (int j = (int) (y * ppc); j < (y + h) * ppc; j++) {
	    for (int i = (int) (x * ppc); i < (x + w) * ppc; i++) {
		n += (image.getRGB(i, j) & 255) < 128 ? 1 : 0;
	    }
	}
	return n;
    }

    static PDDocument pdf(String name) throws Exception {
	// The caller closes the document; the tests use try-with-resources for this.
	return Loader.loadPDF(new File(TMP, name));
    }

    static BufferedImage pdfPage(PDDocument pdf, int page) throws Exception {
	// Page numbers are zero based; at 150 DPI an A4 page is 1240 by 1754 pixels.
	return new PDFRenderer(pdf).renderImageWithDPI(page, 150);
    }

    @Test
    void exitClosesEveryDocumentAndWindow() {
	// Answering No skips every "Create PDF file?" step in this test.
	yes = false;
	JFrame barcodes = open(app.jButtBar2D, "");
	JFrame charts = open(app.jButtCharts, "Clickable Objects and Charts");
	// The light blue table; a click 5 pixels right of and below its first pixel opens "Apples".
	Point table = first(shot(page(charts)), Colors.COLOR_LTBLUE);
	click(page(charts), table.x + 5, table.y + 5);
	JFrame apples = frame("Apples");
	// One close must dispose the demo, both previews and the window opened from the chart page.
	onScreen(app.jButtonClose::doClick);
	assertFalse(barcodes.isDisplayable() || charts.isDisplayable() || apples.isDisplayable() || app.isDisplayable());
	// no window left: the program ends
	assertTrue(Arrays.stream(Window.getWindows()).noneMatch(Window::isDisplayable));
    }

    @Test
    void clickableObjectsAndCharts() throws Exception {
	JFrame preview = open(app.jButtCharts, "Clickable Objects and Charts");
	// The job's button stays disabled while its preview is open.
	assertFalse(app.jButtCharts.isEnabled());
	Component page = page(preview);
	// At 1:1, 17 cm by 2.5 cm is pixel 642, 94.
	click(page, (int) (17 * SCREEN), (int) (2.5 * SCREEN));
	message("Thank you for chosing");
	Point table = first(shot(page), Colors.COLOR_LTBLUE);
	click(page, table.x + 5, table.y + 5);
	JFrame apples = frame("Apples");
	// Clicking 0.6 cm (22 pixels) above the light yellow note opens "Overview"; clicking 5 pixels
	// inside it writes Charts.pdf and leaves the preview on page 2.
	Point note = first(shot(page), Colors.COLOR_LTYELLOW);
	click(page, note.x + 10, note.y - (int) (0.6 * SCREEN));
	JFrame overview = frame("Overview");
	click(page, note.x + 10, note.y + 5);
	message("PDF file \"" + TMP + "/Charts.pdf\" created");
	waitFor(() -> pageInfo(preview).equals("Page 2 of 3"));
	// After stepping back to page 1, a second click on the note must again end on page 2.
	toolBar(preview, "<");
	click(page, note.x + 10, note.y + 5);
	waitFor(() -> pageInfo(preview).equals("Page 2 of 3"));
	try (PDDocument pdf = pdf("Charts.pdf")) {
	    assertEquals(3, pdf.getNumberOfPages());
	    assertEquals(null, first(pdfPage(pdf, 0), Colors.COLOR_LTYELLOW), "the note is not printed");
	}
	close(preview);
	assertTrue(app.jButtCharts.isEnabled());
	assertFalse(apples.isDisplayable() || overview.isDisplayable());
    }

    @Test
    void richTextFormat() throws Exception {
	JFrame preview = open(app.jButtRTF, "");
	message("PDF file \"" + TMP + "/RTF.pdf\" created");
	try (PDDocument pdf = pdf("RTF.pdf")) {
	    int pages = pdf.getNumberOfPages();
	    assertTrue(pages >= 2);
	    assertEquals("Page 1 of " + pages, pageInfo(preview));
	    // "Page N of M" and its rule from page 2 on
	    assertEquals(0, dark(pdfPage(pdf, 0), PDF, 13, 1, 6, 1.4));
	    // The area from 13 to 19 cm across and 1 to 2.4 cm down covers columns 767 to 1122 and
	    // rows 59 to 141 at 150 DPI.
	    assertTrue(dark(pdfPage(pdf, pages - 1), PDF, 13, 1, 6, 1.4) > 0);
	}
	close(preview);
	assertTrue(app.jButtRTF.isEnabled());
    }

    @Test
    void textBlock() {
	JFrame preview = open(app.jButtTextBlock, "Text Block Demo");
	message("PDF file \"" + TMP + "/TextBlock.pdf\" created");
	BufferedImage page = shot(page(preview));
	// The centre of the circle at 10, 11 cm is pixel 377, 415 at 1:1.
	Color centre = new Color(page.getRGB((int) (10 * SCREEN), (int) (11 * SCREEN)));
	assertTrue(centre.getRed() == 255 && centre.getGreen() > 165 && centre.getBlue() < 60, "orange to yellow circle: " + centre);
	// text beside the circle, and in both columns of example 2
	assertTrue(dark(page, SCREEN, 1, 10, 4, 2) > 0 && dark(page, SCREEN, 15, 10, 4, 2) > 0);
	// The two columns of example 2 run from 1 to 9 cm and from 10.5 to 18.5 cm across.
	assertTrue(dark(page, SCREEN, 1, 19, 8, 1) > 0 && dark(page, SCREEN, 10.5, 19, 8, 1) > 0);
	close(preview);
	assertTrue(app.jButtTextBlock.isEnabled());
    }

    /** the symbol in the rectangle (centimetres) of a page rendered at 300 DPI, on a white border */
    static String decode(BufferedImage page, double x, double y, double w, double h) throws Exception {
	// About 118.1 pixels per centimetre, so callers must render the page at 300 DPI.
	double ppc = 300 / 2.54;
	// Forty extra pixels each way leave a 20-pixel white quiet zone on every side.
	BufferedImage symbol = new BufferedImage((int) (w * ppc) + 40, (int) (h * ppc) + 40, BufferedImage.TYPE_INT_RGB);
	Graphics g = symbol.getGraphics();
	g.setColor(Color.white);
	g.fillRect(0, 0, symbol.getWidth(), symbol.getHeight());
	// One pixel is cut from each edge. For 2, 4.25, 1, 1 the subimage starts at 237, 502 and is
	// 116 pixels square, inside an image 158 pixels square.
	g.drawImage(page.getSubimage((int) (x * ppc) + 1, (int) (y * ppc) + 1, (int) (w * ppc) - 2, (int) (h * ppc) - 2), 20, 20, null);
	int[] rgb = symbol.getRGB(0, 0, symbol.getWidth(), symbol.getHeight(), null, 0, symbol.getWidth());
	BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(symbol.getWidth(), symbol.getHeight(), rgb)));
	// When no symbol is found, decode throws NotFoundException, which fails the test.
	return new MultiFormatReader().decode(bitmap, Map.of(DecodeHintType.TRY_HARDER, true)).getText();
    }

    @Test
    void barcodes() throws Exception {
	assertEquals("2D-Barcodes", app.jButtBar2D.getText());
	JFrame preview = open(app.jButtBar2D, "");
	message("PDF file \"" + TMP + "/Bar2D.pdf\" created");
	try (PDDocument pdf = pdf("Bar2D.pdf")) {
	    // Rendered at 300 DPI, the scale that decode expects.
	    BufferedImage page = new PDFRenderer(pdf).renderImageWithDPI(0, 300);
	    assertEquals("This is a message", decode(page, 2, 4.25, 1, 1));
	    // contains accepts extra characters around the expected text.
	    assertTrue(decode(page, 2, 7.25, 3, 3).contains("Hello World"));
	    assertTrue(decode(page, 6, 7.25, 3, 3).contains("This is MaxiCode"));
	    assertEquals("This is a message", decode(page, 2, 12.25, 5.2, 2.7));
	    assertEquals("This is a message", decode(page, 2, 16.75, 1.5, 1.5));
	    assertEquals("Hello World", decode(page, 2, 20, 3, 3));
	}
	close(preview);
	assertTrue(app.jButtBar2D.isEnabled());
    }

    /** the grey levels between black and white in the page's form area */
    static long greys(BufferedImage page) {
	// At 1:1 this reads from row 302 down, 793 pixels wide and 680 high. It keeps pixels whose red
	// and blue bytes are equal and neither 0 nor 255, and counts their distinct values, so black
	// on white gives 0.
	return Arrays.stream(page.getRGB(0, (int) (8 * SCREEN), (int) (21 * SCREEN), (int) (18 * SCREEN), null, 0, (int) (21 * SCREEN))).filter(p -> (p >> 16 & 255) == (p & 255) && (p & 255) % 255 != 0).distinct().count();
    }

    @Test
    void scale2Gray() {
	JFrame preview = open(app.jButtScale2Gray, "Scale-to-Gray");
	Component page = page(preview);
	toolBar(preview, ">");
	assertEquals(0, greys(shot(page)), "page 2 is scaled plainly");
	toolBar(preview, ">");
	assertEquals("Page 3 of 4", pageInfo(preview));
	assertTrue(greys(shot(page)) > 10, "page 3 is scaled to grey");
	// The preferred width follows the zoom, so comparing it before and after "+" tests the upper
	// bound.
	int width = page.getPreferredSize().width;
	toolBar(preview, "+");
	assertEquals(width, page.getPreferredSize().width, "zoom stops at 1:1");
	close(preview);
	assertTrue(app.jButtScale2Gray.isEnabled());
    }

    /** the pages of a picture file and the resolution (DPI) of its first */
    static double[] picture(int n) throws Exception {
	try (ImageInputStream in = ImageIO.createImageInputStream(new File(TMP, "image." + n))) {
	    ImageReader reader = ImageIO.getImageReaders(in).next();
	    reader.setInput(in);
	    // HorizontalPixelSize is millimetres per pixel; a file without it throws here.
	    IIOMetadataNode size = (IIOMetadataNode) ((IIOMetadataNode) reader.getImageMetadata(0).getAsTree("javax_imageio_1.0")).getElementsByTagName("HorizontalPixelSize").item(0);
	    // 25.4 divided by that size, rounded, gives the DPI: 0.127 mm gives 200.
	    return new double[] {reader.getNumImages(true), Math.round(25.4 / Double.parseDouble(size.getAttribute("value")))};
	}
    }

    @Test
    void pictureExport() throws Exception {
	JFrame preview = open(app.jButtPicExp, "Picture Export");
	Component page = page(preview);
	// A click inside the note exports the pictures and opens them in an 8-page "Picture Import"
	// preview.
	Point note = first(shot(page), Colors.COLOR_LTYELLOW);
	click(page, note.x + 10, note.y + 5);
	JFrame imported = frame("Picture Import");
	assertEquals("Page 1 of 8", pageInfo(imported));
	BufferedImage page1 = ImageIO.read(new File(TMP, "image.1"));
	// A full A4 page at 96 DPI: 21 by 29.7 cm is 794 by 1123 pixels.
	assertEquals(794, page1.getWidth());
	assertEquals(1123, page1.getHeight());
	assertEquals(null, first(page1, Colors.COLOR_LTYELLOW), "the note is not exported");
	BufferedImage part = ImageIO.read(new File(TMP, "image.4"));
	// Part of a page: 567 by 378 pixels is 15 by 10 cm at 96 DPI.
	assertEquals(567, part.getWidth());
	assertEquals(378, part.getHeight());
	assertEquals(96, picture(4)[1]);
	assertTrue(Arrays.equals(new double[] {4, 200}, picture(5)));
	assertEquals(1, ImageIO.read(new File(TMP, "image.5")).getColorModel().getPixelSize());
	// While the import preview is open, a second click must show no new dialog within one second.
	int count = messages.size();
	click(page, note.x + 10, note.y + 5);
	sleep(1000);
	assertEquals(count, messages.size(), "brought to front, not exported again");
	close(imported);
	// After the import preview is closed, a click exports again, and image.5 must still hold 4
	// pages rather than gaining more.
	click(page, note.x + 10, note.y + 5);
	close(frame("Picture Import"));
	assertEquals(4, picture(5)[0]);
	close(preview);
	assertTrue(app.jButtPicExp.isEnabled());
    }

    @Test
    void exportDocumentAnswers() throws Exception {
	// A separate, empty one-page document, not the demo's own.
	VpeControl doc = new VpeControl();
	doc.openDoc();
	// Deleted first, so the check below reflects only this call.
	new File(TMP, "No.pdf").delete();
	yes = false;
	onScreen(() -> app.ExportDocument("No.pdf", doc));
	assertFalse(new File(TMP, "No.pdf").exists());
	yes = true;
	// An empty name, answered Yes, must end in the error message.
	onScreen(() -> app.ExportDocument("", doc));
	message("Error creating PDF file");
    }
}
