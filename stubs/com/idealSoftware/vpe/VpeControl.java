/*
 * Stand-in for the document engine's control (not the engine itself), written from what the demo
 * calls. A document is a list of A4 pages, each a list of drawn objects in centimetres from the top
 * left; the preview is a Swing window. Charts go to JFreeChart, barcodes to okapibarcode, PDF to
 * PDFBox, pictures to ImageIO and rich text to the JDK's RTF kit.
 */
package com.idealSoftware.vpe;

import com.idealSoftware.vpe.events.ObjectClickedEvent;
import com.idealSoftware.vpe.events.VpeEventAdapter;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.w3c.dom.Element;

import uk.org.okapibarcode.backend.AztecCode;
import uk.org.okapibarcode.backend.DataMatrix;
import uk.org.okapibarcode.backend.MaxiCode;
import uk.org.okapibarcode.backend.Pdf417;
import uk.org.okapibarcode.backend.QrCode;
import uk.org.okapibarcode.backend.Symbol;
import uk.org.okapibarcode.output.Java2DRenderer;

public class VpeControl {
    private static final double PAGE_WIDTH = 21;
    private static final double PAGE_HEIGHT = 29.7;
    /** setTiffExportOptions: fax compression, black and white (CCITT T.4: the JDK's T.6 writer overflows on dithered pages) */
    private static final long TIFF_FAX = 0x2000;
    private static final int BOX = 1;
    private static final int RTF = 2;
    private static final int MEASURE = 4;

    /** draws an object, in centimetres */
    private interface Painter extends Serializable {
	void paint(Graphics2D g);
    }

    private record Obj(double x, double y, double x2, double y2, int id, boolean print, boolean view, boolean stream, boolean shadow, Painter painter) implements Serializable {
    }

    // the preview
    private String text = "";
    private VpeEventAdapter listener;
    private boolean toolBar = true;
    private boolean statusBar = true;
    private boolean scrollers = true;
    private double scale = 1;
    private double maxScale = 8;
    private int visual = 1;
    private JFrame window;
    private JPanel view;
    private final JLabel pageInfo = new JLabel();
    private final JLabel status = new JLabel(" ");

    // the document and its settings
    private List<List<Obj>> pages;
    private int page;
    private int lastError;
    private int objectID;
    private double left, top, right, bottom, nBottom, nRight, renderHeight, penSize;
    private Color penColor, bkgColor, gradientStart, gradientEnd, textColor;
    private int bkgMode, align;
    private String fontName;
    private float fontSize;
    private boolean bold, italic, underline, printable, viewable, streamable, shadowed, scale2Gray, scale2GrayFloat;
    private String chartTitle;
    private int picturePage = 1;
    private int dpi = 96;
    private long pictureType;
    private long tiffOptions;
    private boolean dither;
    private int docExportType = 1;
    /** the pages exported in a row to the TIFF file tiffFile */
    private final List<BufferedImage> tiff = new ArrayList<>();
    private String tiffFile;

    /** starts an empty one-page document */
    public void openDoc() {
	pages = new ArrayList<>();
	pages.add(new ArrayList<>());
	page = lastError = objectID = 0;
	setDefOutRect(2, 2, 19, 27.7);
	nBottom = nRight = 0;
	penSize = 0.03;
	penColor = Color.black;
	bkgColor = Color.white;
	gradientStart = Color.white;
	gradientEnd = Color.black;
	codes("[N]");
	printable = viewable = streamable = true;
	shadowed = scale2Gray = scale2GrayFloat = false;
	visual = 1;
	changed();
    }

    public boolean getIsOpen() {
	return pages != null;
    }

    public int getLastError() {
	return lastError;
    }

    /** closes the document and its window; false would mean it is still printing */
    public boolean closeDoc() {
	pages = null;
	if (window != null) {
	    window.dispose();
	    window = null;
	    if (listener != null) {
		listener.AfterDestroyWindow(new EventObject(this));
	    }
	}
	return true;
    }

    /** the full edition the demo is written for, not the Community Edition (500) */
    public int getEdition() {
	return 3000;
    }

    public void setVpeListener(VpeEventAdapter listener) {
	this.listener = listener;
    }

    /** appends a page and writes to it */
    public void pageBreak() {
	pages.add(new ArrayList<>());
	page = pages.size() - 1;
	changed();
    }

    public void setCurrentPage(int page) {
	this.page = Math.max(0, Math.min(page, pages.size()) - 1);
    }

    public int getPageCount() {
	return pages.size();
    }

    public double getPageWidth() {
	return PAGE_WIDTH;
    }

    /** the size sentinel: a text's height, a picture's size */
    public double getNFree() {
	return Double.NaN;
    }

    public double getNBottom() {
	return nBottom;
    }

    public void setNBottom(double bottom) {
	nBottom = bottom;
    }

    public double getNRight() {
	return nRight;
    }

    public double getNLeftMargin() {
	return left;
    }

    public void setNLeftMargin(double margin) {
	left = margin;
    }

    public double getNTopMargin() {
	return top;
    }

    public void setNTopMargin(double margin) {
	top = margin;
    }

    public double getNRightMargin() {
	return right;
    }

    public void setNRightMargin(double margin) {
	right = margin;
    }

    public void setNBottomMargin(double margin) {
	bottom = margin;
    }

    public void setDefOutRect(double left, double top, double right, double bottom) {
	this.left = left;
	this.top = top;
	this.right = right;
	this.bottom = bottom;
    }

    /**
     * The mode is ignored in this stub, which breaks pages only for RTF written with a free
     * bottom, whereas in the engine it controls automatic page breaks of text.
     */
    public void setAutoBreakMode(int mode) {
    }

    public void setObjectID(int id) {
	objectID = id;
    }

    public void setPrintable(boolean printable) {
	this.printable = printable;
    }

    public void setViewable(boolean viewable) {
	this.viewable = viewable;
    }

    public void setStreamable(boolean streamable) {
	this.streamable = streamable;
    }

    public void setShadowed(boolean shadowed) {
	this.shadowed = shadowed;
    }

    /** a coordinate: v itself, v's size from base when negative, free from base when free */
    private static double at(double base, double v, double free) {
	return Double.isNaN(v) ? base + free : v < 0 ? base - v : v;
    }

    private void add(double x, double y, double x2, double y2, Painter painter) {
	pages.get(page).add(new Obj(Math.min(x, x2), Math.min(y, y2), Math.max(x, x2), Math.max(y, y2), objectID, printable, viewable, streamable, shadowed, painter));
	nRight = x2;
	nBottom = y2;
	changed();
    }

    // drawing

    public void setPenSize(double size) {
	penSize = size;
    }

    public double getPenSize() {
	return penSize;
    }

    public void setPenColor(Color color) {
	penColor = color;
    }

    public void noPen() {
	penSize = 0;
    }

    /** 0 solid, 1 transparent, 2 and 4 a gradient */
    public void setBkgMode(int mode) {
	bkgMode = mode;
    }

    public void setBkgColor(Color color) {
	bkgColor = color;
    }

    public void setBkgGradientStartColor(Color color) {
	gradientStart = color;
    }

    public void setBkgGradientEndColor(Color color) {
	gradientEnd = color;
    }

    /** fills the shape with the background and frames it with a pen of that size */
    private Painter shape(Shape shape, double pen) {
	Color frame = penColor, fill = bkgColor, from = gradientStart, to = gradientEnd;
	int mode = bkgMode;
	Rectangle2D b = shape.getBounds2D();
	return g -> {
	    if (mode != 1) {
		g.setPaint(mode == 0 ? fill : new GradientPaint(0, (float) b.getY(), from, 0, (float) b.getMaxY(), to));
		g.fill(shape);
	    }
	    if (pen > 0) {
		g.setColor(frame);
		g.setStroke(new BasicStroke((float) pen));
		g.draw(shape);
	    }
	};
    }

    public void line(double x, double y, double x2, double y2) {
	add(x, y, x2, y2, shape(new Line2D.Double(x, y, x2, y2), penSize));
    }

    public void box(double x, double y, double x2, double y2) {
	x2 = at(x, x2, 0);
	y2 = at(y, y2, 0);
	add(x, y, x2, y2, shape(new Rectangle2D.Double(x, y, x2 - x, y2 - y), penSize));
    }

    public void ellipse(double x, double y, double x2, double y2) {
	x2 = at(x, x2, 0);
	y2 = at(y, y2, 0);
	add(x, y, x2, y2, shape(new Ellipse2D.Double(x, y, x2 - x, y2 - y), penSize));
    }

    // text

    public void setFont(String name, int size) {
	fontName = name;
	fontSize = size;
    }

    public void setTextBold(boolean bold) {
	this.bold = bold;
    }

    public void setTextItalic(boolean italic) {
	this.italic = italic;
    }

    public void setTextColor(Color color) {
	textColor = color;
    }

    /** 0 left, 1 right, 2 centre, 3 justified */
    public void setTextAlignment(int align) {
	this.align = align;
    }

    private Font font() {
	return Text.font(fontName, (bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0), fontSize);
    }

    private static Color color(String name) {
	try {
	    return (Color) Colors.class.getField("COLOR_" + name.toUpperCase()).get(null);
	} catch (ReflectiveOperationException e) {
	    return Color.black;
	}
    }

    /** applies the embedded codes in [...] at the start of s to the current style; returns the rest */
    private String codes(String s) {
	int end = s.startsWith("[") ? s.indexOf(']') : -1;
	if (end < 0) {
	    return s;
	}
	Matcher m = Pattern.compile("'([^']*)'|\\S+").matcher(s.substring(1, end));
	while (m.find()) {
	    switch (m.group(1) != null ? "'" : m.group().toUpperCase()) {
	    case "'" -> fontName = m.group(1);
	    case "N" -> {
		fontName = "Arial";
		fontSize = 10;
		bold = italic = underline = false;
		textColor = Color.black;
		align = 0;
		bkgMode = 1;
	    }
	    case "S" -> fontSize = Float.parseFloat(next(m));
	    case "B" -> bold = true;
	    case "I" -> italic = true;
	    case "U" -> underline = true;
	    case "C" -> textColor = color(next(m));
	    case "BC" -> bkgColor = color(next(m));
	    case "PC" -> penColor = color(next(m));
	    case "TO" -> bkgMode = 0;
	    case "L" -> align = 0;
	    case "R" -> align = 1;
	    case "CE" -> align = 2;
	    case "J" -> align = 3;
	    default -> {
	    }
	    }
	}
	return s.substring(end + 1);
    }

    private static String next(Matcher m) {
	return m.find() ? m.group() : "";
    }

    /**
     * Writes text (plain with codes, or RTF) into x..x2 from y; a free x2 is the natural width,
     * wrapped at the right margin, a free y2 the text's height, over new pages for RTF.
     */
    private double text(double x, double y, double x2, double y2, String s, int how) {
	List<Text.Para> paras;
	try {
	    paras = (how & RTF) != 0 ? Text.rtf(s, font()) : Text.plain(codes(s), font(), textColor, underline, align);
	} catch (Exception e) {
	    lastError = 1;
	    return y;
	}
	// from (nearly) at the right margin on, text is not wrapped
	double w = Double.isNaN(x2) ? (right - x > 1 ? right - x : 30) : at(x, x2, 0) - x;
	List<Text.Line> lines = Text.layout(paras, 0, (float) (w / Text.PT), Integer.MAX_VALUE);
	if (Double.isNaN(x2)) {
	    w = Text.width(lines);
	}
	if ((how & MEASURE) != 0) {
	    renderHeight = Text.height(lines);
	    return y + renderHeight;
	}
	return place(lines, x, y, w, y2, (how & BOX) != 0, (how & RTF) != 0 && Double.isNaN(y2));
    }

    /** puts the lines at x, y, going on from the top margin of a new page at the bottom margin when flow is set */
    private double place(List<Text.Line> lines, double x, double y, double w, double y2, boolean boxed, boolean flow) {
	int first = 0;
	double h = 0;
	for (int i = 0; i < lines.size(); i++) {
	    double lineHeight = lines.get(i).height() * Text.PT;
	    if (flow && i > first && y + h + lineHeight > bottom) {
		put(lines.subList(first, i), x, y, w, h, boxed);
		pageBreak();
		y = top;
		h = 0;
		first = i;
	    }
	    h += lineHeight;
	}
	put(lines.subList(first, lines.size()), x, y, w, Double.isNaN(y2) ? h : at(y, y2, 0) - y, boxed);
	return nBottom;
    }

    private void put(List<Text.Line> lines, double x, double y, double w, double h, boolean boxed) {
	List<Text.Line> copy = new ArrayList<>(lines);
	Painter background = shape(new Rectangle2D.Double(x, y, w, h), boxed ? penSize : 0);
	add(x, y, x + w, y + h, g -> {
	    background.paint(g);
	    Text.draw(g, copy, x, y, w);
	});
    }

    /** writes text at its natural width, wrapped at the right margin; returns its bottom */
    public double print(double x, double y, String text) {
	return text(x, y, Double.NaN, Double.NaN, text, 0);
    }

    public double printBox(double x, double y, String text) {
	return text(x, y, Double.NaN, Double.NaN, text, BOX);
    }

    public double write(double x, double y, double x2, double y2, String text) {
	return text(x, y, x2, y2, text, 0);
    }

    public double writeBox(double x, double y, double x2, double y2, String text) {
	return text(x, y, x2, y2, text, BOX);
    }

    /** measures text as printBox would write it */
    public void renderPrintBox(double x, double y, String text) {
	text(x, y, Double.NaN, Double.NaN, text, BOX | MEASURE);
    }

    public double getNRenderHeight() {
	return renderHeight;
    }

    public void writeRTF(double x, double y, double x2, double y2, String rtf) {
	text(x, y, x2, y2, rtf, RTF);
    }

    public void writeRTFFile(double x, double y, double x2, double y2, String file) {
	try {
	    writeRTF(x, y, x2, y2, Files.readString(Path.of(file), StandardCharsets.ISO_8859_1));
	} catch (IOException e) {
	    lastError = 1;
	}
    }

    public TVPETextBlock createTextBlockRTF(String rtf) {
	try {
	    return new TVPETextBlock(Text.rtf(rtf, font()));
	} catch (Exception e) {
	    lastError = 1;
	    return new TVPETextBlock(List.of());
	}
    }

    /** writes the block's next lines at its width and removes them from it */
    public void writeTextBlock(TVPETextBlock block, double x, double y, int lines) {
	place(block.take(lines), x, y, block.width * Text.PT, Double.NaN, false, false);
    }

    // pictures

    /** a picture, drawn plainly or smoothly downscaled to the pixels it covers */
    private static final class Picture implements Painter {
	private final ImageIcon icon;
	private final Rectangle2D.Double r;
	private final boolean smooth;
	private transient Image small;

	Picture(BufferedImage image, Rectangle2D.Double r, boolean smooth) {
	    this.icon = new ImageIcon(image);
	    this.r = r;
	    this.smooth = smooth;
	}

	public void paint(Graphics2D g) {
	    Image image = icon.getImage();
	    if (smooth) {
		int w = (int) Math.round(r.width * g.getTransform().getScaleX());
		int h = (int) Math.round(r.height * g.getTransform().getScaleY());
		if (small == null || small.getWidth(null) != w || small.getHeight(null) != h) {
		    small = new ImageIcon(image.getScaledInstance(w, h, Image.SCALE_AREA_AVERAGING)).getImage();
		}
		image = small;
	    }
	    AffineTransform t = AffineTransform.getTranslateInstance(r.x, r.y);
	    t.scale(r.width / image.getWidth(null), r.height / image.getHeight(null));
	    g.drawImage(image, t, null);
	}
    }

    /** free sizes come from the image's resolution */
    private void image(double x, double y, double x2, double y2, BufferedImage image, double dpi) {
	x2 = at(x, x2, image.getWidth() * 2.54 / dpi);
	y2 = at(y, y2, image.getHeight() * 2.54 / dpi);
	add(x, y, x2, y2, new Picture(image, new Rectangle2D.Double(x, y, x2 - x, y2 - y), scale2Gray || scale2GrayFloat));
    }

    /** any format ImageIO reads, as its content says; the page set by setPicturePage */
    private void picture(double x, double y, double x2, double y2, InputStream in) throws IOException {
	try (ImageInputStream s = ImageIO.createImageInputStream(in)) {
	    Iterator<ImageReader> readers = ImageIO.getImageReaders(s);
	    if (!readers.hasNext()) {
		throw new IOException("not a picture");
	    }
	    ImageReader reader = readers.next();
	    reader.setInput(s);
	    double resolution = 96;
	    try {
		IIOMetadataNode tree = (IIOMetadataNode) reader.getImageMetadata(picturePage - 1).getAsTree("javax_imageio_1.0");
		resolution = 25.4 / Double.parseDouble(((Element) tree.getElementsByTagName("HorizontalPixelSize").item(0)).getAttribute("value"));
	    } catch (RuntimeException e) {
		// no resolution recorded
	    }
	    image(x, y, x2, y2, reader.read(picturePage - 1), resolution);
	    reader.dispose();
	}
    }

    public void picture(double x, double y, double x2, double y2, String file) {
	try (InputStream in = new FileInputStream(file)) {
	    picture(x, y, x2, y2, in);
	} catch (IOException | RuntimeException e) {
	    lastError = 1;
	}
    }

    public void pictureStream(TVPEStream stream, double x, double y, double x2, double y2, String name) {
	try {
	    picture(x, y, x2, y2, stream.in());
	} catch (IOException | RuntimeException e) {
	    lastError = 1;
	}
    }

    public void setPicturePage(int page) {
	picturePage = page;
    }

    public void setPictureScale2Gray(boolean on) {
	scale2Gray = on;
    }

    public void setPictureScale2GrayFloat(boolean on) {
	scale2GrayFloat = on;
    }

    /** 64 TIFF, 68 JPEG, 69 PNG; starts a new TIFF file */
    public void setPictureType(long type) {
	pictureType = type;
	tiff.clear();
	tiffFile = null;
    }

    /**
     * In this stub y is ignored and x serves both axes, while the engine keeps the two resolutions
     * apart.
     */
    public void setPictureDefaultDPI(int x, int y) {
	dpi = x;
    }

    /**
     * Ignored in this stub, which exports RGB, or one bit per pixel for fax TIFF, whereas the
     * engine exports at the depth given.
     */
    public void setPictureExportColorDepth(int depth) {
    }

    public void setPictureExportDither(int dither) {
	this.dither = dither != 0;
    }

    public void setTiffExportOptions(long options) {
	tiffOptions = options;
    }

    /** the page (or the part from x, y to x2, y2) as printed, at ppc pixels per centimetre */
    private BufferedImage pageImage(int page, double ppc, double x, double y, double x2, double y2) {
	BufferedImage image = new BufferedImage((int) Math.round((x2 - x) * ppc), (int) Math.round((y2 - y) * ppc), BufferedImage.TYPE_INT_RGB);
	Graphics2D g = image.createGraphics();
	// white to the last pixel, which the page may cover only in part
	g.setColor(Color.white);
	g.fillRect(0, 0, image.getWidth(), image.getHeight());
	g.scale(ppc, ppc);
	g.translate(-x, -y);
	render(g, page, false);
	g.dispose();
	return image;
    }

    /** black and white, Floyd-Steinberg dithered when dither is set */
    private static BufferedImage blackWhite(BufferedImage image, boolean dither) {
	int w = image.getWidth();
	int n = w * image.getHeight();
	int[] rgb = image.getRGB(0, 0, w, image.getHeight(), null, 0, w);
	float[] v = new float[n + w + 1];
	for (int i = 0; i < n; i++) {
	    v[i] = ((rgb[i] >> 16 & 255) * 299 + (rgb[i] >> 8 & 255) * 587 + (rgb[i] & 255) * 114) / 1000f;
	}
	BufferedImage bw = new BufferedImage(w, image.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
	for (int i = 0; i < n; i++) {
	    boolean white = v[i] >= 128;
	    if (white) {
		bw.setRGB(i % w, i / w, -1);
	    }
	    float e = white ? v[i] - 255 : v[i];
	    if (dither) {
		boolean right = i % w < w - 1;
		boolean left = i % w > 0;
		v[i + 1] += right ? e * 7 / 16 : 0;
		v[i + w - 1] += left ? e * 3 / 16 : 0;
		v[i + w] += e * 5 / 16;
		v[i + w + 1] += right ? e / 16 : 0;
	    }
	}
	return bw;
    }

    /** the image with its resolution recorded */
    private IIOImage withDpi(ImageWriter writer, ImageWriteParam param, BufferedImage image) throws IOException {
	IIOMetadata data = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), param);
	IIOMetadataNode root;
	if (data.getNativeMetadataFormatName().equals("javax_imageio_png_1.0")) {
	    // the PNG writer's standard tree takes the pixel size the wrong way round: pHYs itself
	    root = new IIOMetadataNode("javax_imageio_png_1.0");
	    IIOMetadataNode phys = new IIOMetadataNode("pHYs");
	    phys.setAttribute("pixelsPerUnitXAxis", "" + Math.round(dpi / 0.0254));
	    phys.setAttribute("pixelsPerUnitYAxis", "" + Math.round(dpi / 0.0254));
	    phys.setAttribute("unitSpecifier", "meter");
	    root.appendChild(phys);
	} else {
	    root = new IIOMetadataNode("javax_imageio_1.0");
	    IIOMetadataNode dimension = new IIOMetadataNode("Dimension");
	    for (String name : new String[] {"HorizontalPixelSize", "VerticalPixelSize"}) {
		IIOMetadataNode size = new IIOMetadataNode(name);
		size.setAttribute("value", "" + 25.4 / dpi);
		dimension.appendChild(size);
	    }
	    root.appendChild(dimension);
	}
	data.mergeTree(root.getNodeName(), root);
	return new IIOImage(image, null, data);
    }

    /** the picture file's bytes; a TIFF file exported to in a row gets all those pages */
    private byte[] export(String file, int page, double x, double y, double x2, double y2) throws IOException {
	String format = Map.of(64L, "tiff", 68L, "jpeg", 69L, "png").get(pictureType);
	if (format == null) {
	    throw new IOException("unknown picture type " + pictureType);
	}
	boolean fax = format.equals("tiff") && (tiffOptions & TIFF_FAX) != 0;
	BufferedImage image = pageImage(page, dpi / 2.54, x, y, at(x, x2, 0), at(y, y2, 0));
	List<BufferedImage> images = List.of(fax ? blackWhite(image, dither) : image);
	if (format.equals("tiff") && file != null) {
	    if (!file.equals(tiffFile)) {
		tiff.clear();
	    }
	    tiffFile = file;
	    tiff.addAll(images);
	    images = tiff;
	}
	ImageWriter writer = ImageIO.getImageWritersByFormatName(format).next();
	ImageWriteParam param = writer.getDefaultWriteParam();
	if (format.equals("tiff")) {
	    param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
	    param.setCompressionType(fax ? "CCITT T.4" : "LZW");
	}
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	try (ImageOutputStream o = ImageIO.createImageOutputStream(out)) {
	    writer.setOutput(o);
	    if (images.size() == 1) {
		writer.write(null, withDpi(writer, param, images.get(0)), param);
	    } else {
		writer.prepareWriteSequence(null);
		for (BufferedImage i : images) {
		    writer.writeToSequence(withDpi(writer, param, i), param);
		}
		writer.endWriteSequence();
	    }
	}
	return out.toByteArray();
    }

    /** exports the part of the page from x, y to x2, y2 as a picture file */
    public boolean pictureExport(String file, int page, double x, double y, double x2, double y2) {
	try {
	    Files.write(Path.of(file), export(file, page, x, y, x2, y2));
	    return true;
	} catch (IOException | RuntimeException e) {
	    return false;
	}
    }

    public boolean pictureExportPage(String file, int page) {
	return pictureExport(file, page, 0, 0, PAGE_WIDTH, PAGE_HEIGHT);
    }

    public boolean pictureExportPageStream(TVPEStream stream, int page) {
	try {
	    byte[] bytes = export(null, page, 0, 0, PAGE_WIDTH, PAGE_HEIGHT);
	    stream.write(bytes, 0, bytes.length);
	    return true;
	} catch (IOException | RuntimeException e) {
	    return false;
	}
    }

    // charts

    public TVPEChartData chartDataCreate(int columns, int rows) {
	// rows is ignored in this stub, where each column grows as values are added; the engine
	// creates the data with that many rows.
	return new TVPEChartData(columns);
    }

    public void setChartTitle(String title) {
	chartTitle = title;
    }

    /**
     * Ignored in this stub, where JFreeChart always labels the rows; the engine shows or hides the
     * X labels by this state.
     */
    public void setChartXLabelState(int state) {
    }

    /** type 9 a pie of each column's value, otherwise bars of the columns grouped by row */
    public void chart(double x, double y, double x2, double y2, TVPEChartData data, int type) {
	JFreeChart chart;
	if (type == 9) {
	    DefaultPieDataset<String> pie = new DefaultPieDataset<>();
	    for (int i = 0; i < data.values.size(); i++) {
		pie.setValue(data.legends.get(i), data.values.get(i).get(0));
	    }
	    chart = ChartFactory.createPieChart(chartTitle, pie);
	} else {
	    DefaultCategoryDataset bars = new DefaultCategoryDataset();
	    for (int i = 0; i < data.values.size(); i++) {
		for (int row = 0; row < data.values.get(i).size(); row++) {
		    bars.addValue(data.values.get(i).get(row), data.legends.get(i), data.xLabels.get(row));
		}
	    }
	    chart = ChartFactory.createBarChart(chartTitle, null, null, bars);
	    data.colors.forEach(((CategoryPlot) chart.getPlot()).getRenderer()::setSeriesPaint);
	}
	x2 = at(x, x2, 12);
	y2 = at(y, y2, 12);
	double w = (x2 - x) / Text.PT, h = (y2 - y) / Text.PT;
	chart.getTitle().setPaint(textColor);
	chart.getPlot().setBackgroundPaint(null);
	chart.setBackgroundPaint(bkgMode == 1 ? null : bkgMode == 0 ? bkgColor : new GradientPaint(0, 0, gradientStart, 0, (float) h, gradientEnd));
	JFreeChart drawn = chart;
	add(x, y, x2, y2, g -> {
	    Graphics2D p = Text.points(g, x, y);
	    drawn.draw(p, new Rectangle2D.Double(0, 0, w, h));
	    p.dispose();
	});
    }

    // barcodes

    /** the symbol drawn 8 pixels a module, a module 0.05 cm when a size is free */
    private void barcode(double x, double y, double x2, double y2, Symbol symbol, String data) {
	try {
	    symbol.setContent(data);
	    BufferedImage image = new BufferedImage(8 * symbol.getWidth(), 8 * symbol.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
	    Graphics2D g = image.createGraphics();
	    new Java2DRenderer(g, 8, uk.org.okapibarcode.graphics.Color.WHITE, uk.org.okapibarcode.graphics.Color.BLACK).render(symbol);
	    g.dispose();
	    image(x, y, x2, y2, image, 8 * 2.54 / 0.05);
	} catch (RuntimeException e) {
	    lastError = 1;
	}
    }

    /** square, as the demo's rectangle is */
    public void dataMatrix(double x, double y, double x2, double y2, String data) {
	DataMatrix symbol = new DataMatrix();
	symbol.setForceMode(DataMatrix.ForceMode.SQUARE);
	barcode(x, y, x2, y2, symbol, data);
    }

    public void maxiCode(double x, double y, double x2, double y2, String data) {
	barcode(x, y, x2, y2, new MaxiCode(), data);
    }

    public void maxiCodeEx(double x, double y, double x2, double y2, int mode, String postcode, int country, int serviceClass, String data, int symbolNumber, int symbolCount) {
	MaxiCode symbol = new MaxiCode();
	symbol.setMode(mode);
	symbol.setPrimary(postcode + String.format("%03d%03d", country, serviceClass));
	symbol.setStructuredAppendPosition(symbolNumber);
	symbol.setStructuredAppendTotal(symbolCount);
	barcode(x, y, x2, y2, symbol, data);
    }

    public void pDF417(double x, double y, double x2, double y2, String data) {
	barcode(x, y, x2, y2, new Pdf417(), data);
    }

    public void aztec(double x, double y, double x2, double y2, String data) {
	barcode(x, y, x2, y2, new AztecCode(), data);
    }

    /** with a blank border of 4 modules */
    public void qRCode(double x, double y, double x2, double y2, String data) {
	QrCode symbol = new QrCode();
	symbol.setQuietZoneHorizontal(4);
	symbol.setQuietZoneVertical(4);
	barcode(x, y, x2, y2, symbol, data);
    }

    // files

    /** a .pdf name gets a PDF, any other the stand-in's own format (the pages serialized) */
    private void writeDoc(OutputStream out, int from, int to, boolean pdf) throws IOException {
	if (!pdf) {
	    ObjectOutputStream o = new ObjectOutputStream(out);
	    o.writeObject(new ArrayList<>(pages.subList(from - 1, to)));
	    o.flush();
	    return;
	}
	// Each page becomes one 150-DPI bitmap, so text in this stub's PDFs cannot be selected or
	// searched, unlike the engine's PDF export, which writes text and vector graphics.
	try (PDDocument doc = new PDDocument()) {
	    for (int i = from; i <= to; i++) {
		PDPage p = new PDPage(PDRectangle.A4);
		doc.addPage(p);
		try (PDPageContentStream content = new PDPageContentStream(doc, p)) {
		    content.drawImage(LosslessFactory.createFromImage(doc, pageImage(i, 150 / 2.54, 0, 0, PAGE_WIDTH, PAGE_HEIGHT)), 0, 0, PDRectangle.A4.getWidth(), PDRectangle.A4.getHeight());
		}
	    }
	    doc.save(out);
	}
    }

    public boolean writeDoc(String file) {
	try (OutputStream out = new FileOutputStream(file)) {
	    writeDoc(out, 1, pages.size(), file.toLowerCase().endsWith(".pdf"));
	    return true;
	} catch (IOException | RuntimeException e) {
	    return false;
	}
    }

    /**
     * size is ignored in this stub, whose stream grows on each write; the engine creates the
     * stream with that initial size.
     */
    public TVPEStream createMemoryStream(int size) {
	return new TVPEStream();
    }

    /** 1 own format, 2 PDF */
    public void setDocExportType(int type) {
	docExportType = type;
    }

    public boolean writeDocStreamPageRange(TVPEStream stream, int from, int to) {
	try {
	    ByteArrayOutputStream out = new ByteArrayOutputStream();
	    writeDoc(out, from, to, docExportType == 2);
	    stream.write(out.toByteArray(), 0, out.size());
	    return true;
	} catch (IOException | RuntimeException e) {
	    return false;
	}
    }

    /** appends pages from..to of a document in the own format */
    @SuppressWarnings("unchecked")
    public boolean readDocStreamPageRange(TVPEStream stream, int from, int to) {
	try {
	    List<List<Obj>> read = (List<List<Obj>>) new ObjectInputStream(stream.in()).readObject();
	    pages.addAll(read.subList(from - 1, Math.min(to, read.size())));
	    changed();
	    return true;
	} catch (IOException | ClassNotFoundException | RuntimeException e) {
	    return false;
	}
    }

    /**
     * Ignored in this stub, as are author, keywords and creator below, so its PDFs carry none of
     * this document information, which the engine writes into the PDF.
     */
    public void setSubject(String subject) {
    }

    public void setAuthor(String author) {
    }

    public void setKeywords(String keywords) {
    }

    public void setCreator(String creator) {
    }

    /**
     * Ignored in this stub, as is protection below, so its PDFs are never encrypted or restricted,
     * unlike those of the engine.
     */
    public void setEncryption(int encryption) {
    }

    public void setProtection(long protection) {
    }

    /**
     * Ignored here, as is subsetting below: this stub's PDF pages are bitmaps and embed no fonts,
     * while the engine embeds the fonts it uses.
     */
    public void setEmbedAllFonts(boolean on) {
    }

    public void setSubsetAllFonts(boolean on) {
    }

    /**
     * Ignored in this stub, which saves plainly with PDFBox; the engine writes a PDF optimised for
     * fast web view when this is on.
     */
    public void setFastWebView(boolean on) {
    }

    // the preview

    public void setText(String title) {
	text = title;
    }

    public void setToolBar(boolean on) {
	toolBar = on;
    }

    public void setStatusBar(boolean on) {
	statusBar = on;
    }

    public void setStatusText(String text) {
	status.setText(text);
    }

    /**
     * Ignored in this stub, whose preview has no rulers; the engine shows them when this is on.
     */
    public void setRulers(boolean on) {
    }

    /**
     * Ignored, as are the next two: this stub's toolbar always has only the page and zoom buttons,
     * while the engine shows or hides the grid button by this setting.
     */
    public void setTbGrid(boolean on) {
    }

    public void setTbHelp(boolean on) {
    }

    public void setTbAbout(boolean on) {
    }

    /**
     * Ignored in this stub, whose preview scrolls only through its scroll pane; the engine shows a
     * page scroller when this is on.
     */
    public void setPageScroller(boolean on) {
    }

    public void setPreviewState(int state) {
    }

    /**
     * Ignored in this stub, which cannot print; the engine shifts printed output by this offset.
     */
    public void setPrintOffset(double x, double y) {
    }

    public void setPreviewWithScrollers(boolean on) {
	scrollers = on;
    }

    /** 1 = 1:1 at 96 pixels per inch */
    public void setPreviewScale(double scale) {
	this.scale = scale;
    }

    /** the upper bound of zooming in */
    public void setMaxScale(double scale) {
	maxScale = scale;
    }

    public void setVisualPage(int page) {
	visual = Math.max(1, Math.min(page, pages.size()));
	changed();
    }

    /** pixels per centimetre in the preview */
    private double ppc() {
	return scale * 96 / 2.54;
    }

    /** draws the objects of a page that the preview (or else an export) shows, in centimetres */
    private void render(Graphics2D g, int page, boolean preview) {
	g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
	g.setColor(Color.white);
	g.fill(new Rectangle2D.Double(0, 0, PAGE_WIDTH, PAGE_HEIGHT));
	for (Obj o : pages.get(page - 1)) {
	    if (preview ? o.view : o.print && o.stream) {
		if (o.shadow) {
		    g.setColor(Color.gray);
		    g.fill(new Rectangle2D.Double(o.x + 0.15, o.y + 0.15, o.x2 - o.x, o.y2 - o.y));
		}
		o.painter.paint(g);
	    }
	}
    }

    private void changed() {
	if (window != null && pages != null) {
	    pageInfo.setText("Page " + visual + " of " + pages.size());
	    view.revalidate();
	    view.repaint();
	}
    }

    private void toolBar(ActionEvent e) {
	switch (e.getActionCommand()) {
	case "<" -> setVisualPage(visual - 1);
	case ">" -> setVisualPage(visual + 1);
	default -> {
	    scale = Math.max(0.1, Math.min(maxScale, e.getActionCommand().equals("+") ? scale * 1.25 : scale / 1.25));
	    changed();
	}
	}
    }

    /** sends ObjectClicked for the topmost viewable object with an id under the point */
    private void click(double x, double y) {
	List<Obj> objects = pages.get(visual - 1);
	for (int i = objects.size() - 1; i >= 0; i--) {
	    Obj o = objects.get(i);
	    if (o.view && o.id != 0 && x >= o.x && x <= o.x2 && y >= o.y && y <= o.y2) {
		if (listener != null) {
		    listener.ObjectClicked(new ObjectClickedEvent(this, o.id));
		}
		return;
	    }
	}
    }

    public void preview() {
	previewDoc(0, 0, 850, 1000, 0);
    }

    /** opens the preview window at that place and size, or brings it to front */
    public void previewDoc(int x, int y, int width, int height, int mode) {
	if (pages == null) {
	    return;
	}
	if (window == null) {
	    window = new JFrame(text);
	    view = new JPanel() {
		@Override
		protected void paintComponent(Graphics g) {
		    super.paintComponent(g);
		    if (pages != null) {
			Graphics2D page = (Graphics2D) g.create();
			page.scale(ppc(), ppc());
			render(page, visual, true);
			page.dispose();
		    }
		}

		@Override
		public Dimension getPreferredSize() {
		    return new Dimension((int) Math.round(PAGE_WIDTH * ppc()), (int) Math.round(PAGE_HEIGHT * ppc()));
		}
	    };
	    view.addMouseListener(new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent e) {
		    click(e.getX() / ppc(), e.getY() / ppc());
		}
	    });
	    window.add(scrollers ? new JScrollPane(view) : view);
	    if (toolBar) {
		JToolBar bar = new JToolBar();
		// Only page and zoom buttons, unlike the engine's preview toolbar, which also offers
		// printing and saving among other buttons.
		for (String command : new String[] {"<", ">", "+", "-"}) {
		    JButton button = new JButton(command);
		    button.addActionListener(this::toolBar);
		    bar.add(button);
		}
		bar.add(pageInfo);
		window.add(bar, BorderLayout.NORTH);
	    }
	    if (statusBar) {
		window.add(status, BorderLayout.SOUTH);
	    }
	    window.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	    window.addWindowListener(new WindowAdapter() {
		@Override
		public void windowClosing(WindowEvent e) {
		    closeDoc();
		}
	    });
	    window.setBounds(x, y, width, height);
	    window.setVisible(true);
	}
	changed();
	window.toFront();
    }

    public void focus() {
	if (window != null) {
	    window.toFront();
	}
    }
}
