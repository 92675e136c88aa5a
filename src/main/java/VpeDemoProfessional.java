/*
 * A Swing frame whose demo buttons each build a VPE document in a VpeControl and show it in a
 * preview window. Demo buttons disable themselves when pressed, and the AfterDestroyWindow
 * handlers enable them again depending on which control raised the event. ClickableDemo fills the
 * shared sales table and measures LineHeight. GroupHeader, DetailLine, GroupFooter, make_chart and
 * show_chart then read that state, so the table must be filled before any chart is drawn.
 * ExportDocument and the stream helpers write documents or pages to files under the temporary
 * directory. Closing the frame asks every control to close its document and disposes only if all
 * of them agree.
 */
import com.idealSoftware.vpe.Colors;
import com.idealSoftware.vpe.TVPEChartData;
import com.idealSoftware.vpe.TVPEStream;
import com.idealSoftware.vpe.TVPETextBlock;
import com.idealSoftware.vpe.VpeControl;
import com.idealSoftware.vpe.events.ObjectClickedEvent;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.EventObject;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * The frame's only own state is the temporary path, the chart data and the controls. Each demo
 * keeps its own VpeControl, so several previews can be open at once.
 */
public class VpeDemoProfessional extends JFrame {

    /** path for temporary image files */
    private String TmpPath;

    /** when set, some demos additionally write their document to a file */
    public boolean create_files = false;

    //// Charts_Objects demo stuff
    private class TDataRec {
	/**
	 * One row of sales quantities per product, one field per country. chart_color is read only by
	 * the overview chart. Row 3 carries only the name "Overview", because its chart is built from
	 * rows 0 to 2.
	 */
	public String product;
	public double germany;
	public double france;
	public double usa;
	public double australia;
	public Color chart_color;
    }

    /**
     * Multiplier that turns a quantity into the "Value (in $)" column. For example, 2450 × 49 =
     * 120,050. Every value column and the grand total are guarded by FACTOR != 0, so a zero here
     * would drop those columns and print the plain quantity total.
     */
    private final int FACTOR = 49;
    /**
     * Three product rows plus one overview slot. It sizes both table and ChartView, while product
     * loops stop at DATA_COUNT - 1.
     */
    private final int DATA_COUNT = 4;
    /**
     * Holds null entries until ClickableDemo fills it. make_chart and show_chart index into it, so
     * they must not run before that.
     */
    private TDataRec[] table;
    /**
     * One separate preview control per chart, index 0 to 3, created by initializeChartControl.
     * show_chart opens a clicked chart in one of these.
     */
    private VpeControl[] ChartView;
    /**
     * Keeps the chart pages from being appended twice to the Charts document. ClickableDemo clears
     * it on each interactive build.
     */
    private boolean AddedCharts;
    /**
     * Height of one 14-point detail line, measured in ClickableDemo. It is reused as the height
     * argument for every detail box and total box.
     */
    private double LineHeight;

    /**
     * Raises the frame first so the modal message is not left behind an open preview window.
     */
    void Msg(String sMsg) {
	this.toFront();
	JOptionPane.showMessageDialog(this, sMsg);
    }

    /**
     * Same as Msg above, but with a caller-chosen title and JOptionPane message type, used for
     * error dialogs.
     */
    void Msg(String sMsg, String sTitle, int msgtype) {
	this.toFront();
	JOptionPane.showMessageDialog(this, sMsg, sTitle, msgtype);
    }

    /**
     * Resolves the name against the JVM working directory. The "../../images" paths used below
     * therefore depend on where the program is started.
     */
    String MakeFileName(String sFileName) {
	File f = new File(sFileName);
	return f.getAbsolutePath();
    }

    /**
     * Must run before ChartView or table are touched. Each chart window is a bare preview without
     * toolbar, status bar or rulers.
     */
    private void initializeChartControl() {
	table = new TDataRec[DATA_COUNT];
	ChartView = new VpeControl[DATA_COUNT];
	for (int i = 0; i < DATA_COUNT; i++) {
	    ChartView[i] = new VpeControl();
	    ChartView[i].setToolBar(false);
	    ChartView[i].setStatusBar(false);
	    ChartView[i].setRulers(false);
	}
	// Starts with no chart pages added, matching an unopened Charts document.
	AddedCharts = false;
    }

    private VpeControl Charts;
    private VpeControl RTF;
    private VpeControl TextBlockDoc;
    private VpeControl Scale2Gray;
    private VpeControl Bar2D;
    private VpeControl PicExport;
    private VpeControl DocImport;
    FlowLayout flowLayout1 = new FlowLayout();
    JButton jButtCharts = new JButton();
    JButton jButtRTF = new JButton();
    JButton jButtTextBlock = new JButton();
    JButton jButtBar2D = new JButton();
    JButton jButtScale2Gray = new JButton();
    JButton jButtPicExp = new JButton();
    JButton jButtonClose = new JButton();

    /**Construct the frame*/
    public VpeDemoProfessional() {
	// Every output path is built as TmpPath + "/" + name.
	TmpPath = System.getProperty("java.io.tmpdir");
	try {
	    // Any exception from setup is only printed, so the frame is still created, possibly
	    // without all its buttons.
	    jbInit();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**Component initialization*/
    void jbInit() throws Exception {
	// controls creation
	Charts = new VpeControl();
	Charts.setText("Clickable Objects and Charts");
	// Charts has its own listener, as does PicExport; the remaining controls share
	// VpeDemoProfessional_DestroyListener.
	Charts.setVpeListener(new VpeDemoProfessional_ChartsListener(this));
	// Creates the data array and the four chart preview controls alongside the main Charts
	// control.
	initializeChartControl();
	RTF = new VpeControl();
	RTF.setText("");
	RTF.setVpeListener(new VpeDemoProfessional_DestroyListener(this));
	RTF.setTbGrid(true);
	RTF.setTbHelp(false);
	RTF.setTbAbout(false);
	TextBlockDoc = new VpeControl();
	TextBlockDoc.setText("Text Block Demo");
	TextBlockDoc.setVpeListener(new VpeDemoProfessional_DestroyListener(this));
	TextBlockDoc.setTbGrid(true);
	TextBlockDoc.setTbHelp(false);
	TextBlockDoc.setTbAbout(false);
	Scale2Gray = new VpeControl();
	Scale2Gray.setText("Scale-to-Gray");
	Scale2Gray.setVpeListener(new VpeDemoProfessional_DestroyListener(this));
	Scale2Gray.setTbGrid(true);
	Bar2D = new VpeControl();
	Bar2D.setText("");
	Bar2D.setVpeListener(new VpeDemoProfessional_DestroyListener(this));
	Bar2D.setTbGrid(true);
	Bar2D.setPageScroller(false);
	PicExport = new VpeControl();
	PicExport.setText("Picture Export");
	PicExport.setVpeListener(new VpeDemoProfessional_PicExpListener(this));
	PicExport.setTbGrid(true);
	DocImport = new VpeControl();
	DocImport.setText("Picture Import");
	DocImport.setVpeListener(new VpeDemoProfessional_DestroyListener(this));
	DocImport.setTbGrid(true);
	// Form
	this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	this.setTitle("VPE Demo Professional");
	// The default close operation is set to do nothing, so a close request only ends the frame if
	// this_windowClosing decides to dispose it.
	this.addWindowListener(new java.awt.event.WindowAdapter() {
	    @Override
	    public void windowClosing(WindowEvent e) {
		this_windowClosing(e);
	    }
	});
	// button Clickable Objects and Charts
	jButtCharts.setText("Clickable Objects and Charts");
	jButtCharts.addActionListener(new VpeDemoProfessional_jButtCharts_actionAdapter(this));
	// FlowLayout places the buttons in the order they are added below, wrapping inside the 250 ×
	// 200 frame.
	getContentPane().setLayout(flowLayout1);
	jButtRTF.setText("Rich Text Format (RTF)");
	jButtRTF.addActionListener(new VpeDemoProfessional_jButtRTF_actionAdapter(this));
	jButtTextBlock.setText("Text Block");
	jButtTextBlock.addActionListener(new VpeDemoProfessional_jButtTextBlock_actionAdapter(this));
	jButtBar2D.setText("2D-Barcodes");
	jButtBar2D.addActionListener(new VpeDemoProfessional_jButtBar2D_actionAdapter(this));
	jButtScale2Gray.setText("Scale2Gray");
	jButtScale2Gray.addActionListener(new VpeDemoProfessional_jButtScale2Gray_actionAdapter(this));
	jButtPicExp.setText("Picture Export");
	jButtPicExp.addActionListener(new VpeDemoProfessional_jButtPicExp_actionAdapter(this));
	jButtonClose.setText("Exit");
	jButtonClose.addActionListener(new VpeDemoProfessional_jButtonClose_actionAdapter(this));
	getContentPane().add(jButtCharts, null);
	getContentPane().add(jButtRTF, null);
	getContentPane().add(jButtTextBlock, null);
	getContentPane().add(jButtBar2D, null);
	getContentPane().add(jButtScale2Gray, null);
	getContentPane().add(jButtPicExp, null);
	getContentPane().add(jButtonClose, null);
    }

    /**Main method*/
    public static void main(String[] args) {
	// Construction runs jbInit, which creates every control and button before the frame is shown.
	VpeDemoProfessional application = new VpeDemoProfessional();
	application.setSize(250, 200);
	application.setVisible(true);
    }

    /**
     * Reached both from the window's close box and from the Exit button, which passes null; e is
     * not used. The || chain short-circuits, so once one closeDoc returns false the later
     * documents are not asked to close and stay open. For example, if RTF.closeDoc() fails,
     * TextBlockDoc and all later documents are skipped.
     */
    void this_windowClosing(WindowEvent e) {
	boolean cantClose = false;
	cantClose = cantClose || !Charts.closeDoc();
	cantClose = cantClose || !RTF.closeDoc();
	cantClose = cantClose || !TextBlockDoc.closeDoc();
	cantClose = cantClose || !Scale2Gray.closeDoc();
	cantClose = cantClose || !Bar2D.closeDoc();
	cantClose = cantClose || !PicExport.closeDoc();
	cantClose = cantClose || !DocImport.closeDoc();

	// The four chart preview documents are also checked, but only while no earlier document has
	// refused.
	for (int i = 0; i < DATA_COUNT; i++) {
	    cantClose = cantClose || !ChartView[i].closeDoc();
	}
	if (cantClose) {
	    // a preview windows still displays a document that has not been completely printed ...
	    JOptionPane.showMessageDialog(this, "The application cannot terminate until all jobs have finished printing.");
	} else {
	    // Only reached when every closeDoc call returned true.
	    dispose();
	}
    }

    /**
     * Accessor used by DoExport to build the image file names.
     */
    String GetTmpDir() {
	return TmpPath;
    }

    /**
     * Answering No, or closing the dialog, skips the export entirely. On Yes, writeDoc's boolean
     * result picks the success or error message, and both messages show the full target path.
     */
    public void ExportDocument(String FileName, VpeControl Doc) {
	this.toFront();
	if (JOptionPane.showConfirmDialog(this, "Create PDF file?", "", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
	    if (Doc.writeDoc(TmpPath + "/" + FileName)) {
		JOptionPane.showMessageDialog(this, "PDF file \"" + TmpPath + "/" + FileName + "\" created successfully.");
	    } else {
		JOptionPane.showMessageDialog(this, "Error creating PDF file \"" + TmpPath + "/" + FileName + "\"\n" + "Possible reasons:\n" + " - the file is open in Acrobat Reader\n" + " - hard disk full\n" + " - no access rights to the folder\n" + " - out of memory\n" + " - export module missing", "", JOptionPane.ERROR_MESSAGE);
	    }
	}
    }

    /**
     * Copies a file into a new VPE memory stream in 4096-byte chunks and rewinds it to position 0
     * so the caller reads from the start. Any failure closes the stream and returns null. On
     * success the caller owns the stream and must close it.
     */
    TVPEStream ReadStreamFromFile(VpeControl Doc, String FileName) {
	TVPEStream stream;
	try {
	    stream = Doc.createMemoryStream(0);
	} catch (com.idealSoftware.vpe.InvalidOperationException e) {
	    Msg("Error creating memory stream, out of memory!");
	    return null;
	}
	FileInputStream inst;
	try {
	    inst = new FileInputStream(FileName);
	    int count;
	    byte[] buf = new byte[4096];
	    // read returns -1 at end of file, so the loop ends there; a chunk shorter than the buffer
	    // is written with its exact count.
	    while ((count = inst.read(buf)) > 0) {
		stream.write(buf, 0, count);
		// The stream state is checked after every chunk, so a failed write stops the copy at once
		// instead of continuing to an incomplete stream.
		if (!stream.getState()) {
		    Msg("Error importing the external file, out of memory!");
		    stream.close();
		    inst.close();
		    return null;
		}
	    }
	    // Without this rewind, a reader would start at the end of the data just written.
	    stream.seek(0L);
	    inst.close();
	} catch (FileNotFoundException e) {
	    Msg("Error importing the external file, can not open file!", "IOException:", JOptionPane.ERROR_MESSAGE);
	    stream.close();
	    return null;
	} catch (IOException e) {
	    Msg(e.getMessage(), "IOException:", JOptionPane.ERROR_MESSAGE);
	    stream.close();
	    return null;
	}
	return stream;
    }

    /**
     * Rewinds the stream, copies it to FileName in 4096-byte chunks until end of stream, then
     * closes both the file and the stream. The stream is consumed on success and on the
     * create-file failure path, so callers must not reuse it afterwards.
     */
    void WriteMemoryStream(VpeControl Doc, TVPEStream stream, String FileName) {
	FileOutputStream fos = null;
	try {
	    fos = new FileOutputStream(FileName);
	    stream.seek(0L);
	    while (!stream.getIsEof()) {
		int count;
		byte[] buf = new byte[4096];
		count = stream.read(buf, 0, 4096);
		fos.write(buf, 0, count);
	    }
	    fos.close();
	    stream.close();
	} catch (FileNotFoundException e) {
	    Msg("Error exporting the memory stream to external file, can not create file!", "IOException:", JOptionPane.ERROR_MESSAGE);
	    stream.close();
	    return;
	} catch (IOException e) {
	    Msg("Error exporting the memory stream to external file, can not write to file!");
	    if (fos != null) {
		try {
		    stream.close();
		    fos.close();
		} catch (Throwable exx) {
		}
	    }
	    return;
	}
    }

    /**
     * Configures Doc's export type and document properties, writes pages StartPage to EndPage into
     * a fresh memory stream, and hands that stream to WriteMemoryStream to save as path. The
     * encryption and protection arguments are passed to VPE unchanged. All settings made here stay
     * on Doc after the call returns.
     */
    void WriteDocToMemoryStream(VpeControl Doc, int DocType, int StartPage, int EndPage, String path) {
	TVPEStream stream;
	try {
	    stream = Doc.createMemoryStream(0);
	} catch (com.idealSoftware.vpe.InvalidOperationException e) {
	    Msg("Error creating memory stream, out of memory!");
	    return;
	}
	Doc.setDocExportType(DocType);
	Doc.setSubject("Tutorial for VPE");
	Doc.setAuthor("Demo Vendor");
	Doc.setKeywords("Tutorial VPE");
	Doc.setCreator("");
	Doc.setEncryption(1);
	Doc.setProtection(2052L);
	Doc.setEmbedAllFonts(true);
	Doc.setSubsetAllFonts(true);
	Doc.setFastWebView(true);
	// WriteMemoryStream is not reached on this branch, so the stream has to be closed here.
	if (!Doc.writeDocStreamPageRange(stream, StartPage, EndPage)) {
	    Msg("Error writing to memory stream, out of memory!");
	    stream.close();
	    return;
	}
	WriteMemoryStream(Doc, stream, path);
    }

    /**
     * Loads pages 1 to 14 of a stored document from memory, starts a new page and places an image
     * read from memory. It then writes page 1 twice as a document (export types 2 and 1) and three
     * times as a picture (types 68, 5 and 6). Each export gets a new stream because
     * WriteMemoryStream closes the one it is given.
     */
    void StreamDemo(VpeControl Doc) {
	// read from memory stream
	TVPEStream stream = ReadStreamFromFile(Doc, MakeFileName("../../images/cap.vpe"));
	if (stream != null) {
	    // The stream is closed whether the read succeeds or fails.
	    if (!Doc.readDocStreamPageRange(stream, 1, 14)) {
		Msg("Error reading from memory stream!\n\n" + "Possible reasons:\n" + "- Incompatible document version\n" + "- File is not a VPE document file\n" + "- File damaged");
	    }
	    stream.close();
	}
	// Puts the image on its own page after the imported pages.
	Doc.pageBreak();
	// create memory stream from file, show image from memory
	TVPEStream stream1 = ReadStreamFromFile(Doc, MakeFileName("../../images/LOGO.BMP"));
	if (stream1 != null) {
	    Doc.pictureStream(stream1, 1.0, 1.0, Doc.getNFree(), Doc.getNFree(), MakeFileName("../../images/LOGO.BMP"));
	    stream1.close();
	}
	// write doc to memory stream and export it to files
	WriteDocToMemoryStream(Doc, 2, 1, 1, TmpPath + "");
	WriteDocToMemoryStream(Doc, 1, 1, 1, TmpPath + "");
	// export page to memory stream, export to jpg
	TVPEStream stream2;
	try {
	    stream2 = Doc.createMemoryStream(0);
	} catch (com.idealSoftware.vpe.InvalidOperationException e) {
	    Msg("Error creating memory stream, out of memory!");
	    return;
	}
	// These settings persist on Doc, so the later exports for stream3 and stream4 change only the
	// picture type and keep the 24-bit depth and 300 DPI.
	Doc.setPictureExportColorDepth(24);
	Doc.setPictureDefaultDPI(300, 300);
	Doc.setPictureType(68L);
	Doc.pictureExportPageStream(stream2, 1);
	WriteMemoryStream(Doc, stream2, TmpPath + "/mem_picexp.jpg");
	// export page to memory stream, write it to a file
	TVPEStream stream3;
	try {
	    stream3 = Doc.createMemoryStream(0);
	} catch (com.idealSoftware.vpe.InvalidOperationException e) {
	    Msg("Error creating memory stream, out of memory!");
	    return;
	}
	Doc.setPictureType(5L);
	Doc.pictureExportPageStream(stream3, 1);
	WriteMemoryStream(Doc, stream3, TmpPath + "");
	// export page to memory stream, write it to a file
	TVPEStream stream4;
	try {
	    stream4 = Doc.createMemoryStream(0);
	} catch (com.idealSoftware.vpe.InvalidOperationException e) {
	    Msg("Error creating memory stream, out of memory!");
	    return;
	}
	Doc.setPictureType(6L);
	Doc.pictureExportPageStream(stream4, 1);
	WriteMemoryStream(Doc, stream4, TmpPath + "");
    }

    /**
     * Flows an RTF file across as many pages as it needs inside the margin rectangle. It then goes
     * back to every page from 2 on and adds a right-aligned italic "Page n of N" heading and a
     * rule under the heading. For a three-page result, pages 2 and 3 get "Page 2 of 3" and "Page 3
     * of 3"; page 1 gets nothing.
     */
    void RTFDemo() {
	Msg("This demo shows the RTF support of VPE Professional Edition.\n\n" + "It will read now the file '..\\images\\DMODOC32.RTF' (16-bit: 'DMODOC16.RTF') " + "into memory and display it.\nOf course you can also create RTF texts " + "on-the-fly directly by code without reading files.\n\n" + "Please note how fast and accurate VPE works!");
	RTF.openDoc();
	// If the document could not be opened, no preview is shown.
	if (RTF.getLastError() != 0) {
	    Msg("The Document could not be created!", "Error", JOptionPane.ERROR_MESSAGE);
	    return;
	}
	// use a large text area for writing
	RTF.setNLeftMargin(2.54);
	RTF.setNTopMargin(2.5);
	RTF.setNRightMargin(19.1);
	RTF.setNBottomMargin(27.2);
	RTF.setDefOutRect(2.54, 2.5, 19.1, 27.2);
	// Only the top-left and right edge are fixed; getNFree() is given for the bottom, as elsewhere
	// when VPE is left to determine an extent.
	RTF.writeRTFFile(RTF.getNLeftMargin(), RTF.getNTopMargin(), RTF.getNRightMargin(), RTF.getNFree(), MakeFileName("../../images/DMODOC32.RTF"));
	RTF.setTextAlignment(1);
	RTF.setTextItalic(true);
	RTF.setPenSize(0.06);
	for (int cnt = 2; cnt <= RTF.getPageCount(); cnt++) {
	    RTF.setCurrentPage(cnt);
	    String text = "Page " + cnt + " of " + RTF.getPageCount();
	    // The heading spans the last 5 units before the right margin, at height 1.25, using the
	    // right alignment and italic set just above.
	    RTF.write(RTF.getNRightMargin() - 5, 1.25, RTF.getNRightMargin(), RTF.getNFree(), text);
	    // The rule is drawn 0.08 below the bottom of the heading just written and spans the full
	    // margin width, 2.54 to 19.1.
	    RTF.line(2.54, RTF.getNBottom() + 0.08, 19.1, RTF.getNBottom() + 0.08);
	}
	if (create_files) {
	    RTF.writeDoc("");
	}
	ExportDocument("RTF.pdf", RTF);
	RTF.preview();
    }

    /**
     * Sample for parsing with a TVPETextBlock object.
     */
    void TextBlockDemo() {
	// Only y is shared by both examples below; the other variables are local to the first.
	double y;
	TextBlockDoc.openDoc();
	TextBlockDoc.print(1, 2.0, "[N J]The TextBlock object allows to split a large block of text into smaller parts, " + "so small pieces of the whole continuous text can be rendered (!) and spread in " + "any position at any width with any number of lines within a document. " + "As a result VPE can perform multi-column layout, " + "text can flow around other objects or regions and text can be spread " + "over any number of pages under full control. " + "This can be done with plain text, " + "as well as Rich Text (RTF requires the Professional Edition or higher).");
	// When getEdition() returns 500, only the intro paragraph and a notice are shown, and no
	// parser object is created.
	if (TextBlockDoc.getEdition() == 500) {
	    TextBlockDoc.print(1, 5.0, "The Community Edition does not support the TextBlock object.");
	    TextBlockDoc.preview();
	    return;
	}
	// Nine copies of the same paragraph, numbered 1 to 9, each in a different mix of RTF bold,
	// italic and underline, inside one justified paragraph. The numbers make it visible where each
	// piece continues after the text block splits.
	final String rtfText = "\\qj " + "{1This is a very long text for testing the Text Block object. " + "We will render and insert this long text into the document " + "while placing parts of it in different dimensions on different positions. " + "This is a lot of fun!} "
		+ "{\\b 2This is a very long text for testing the Text Block object. " + "We will render and insert this long text into the document " + "while placing parts of it in different dimensions on different positions. " + "This is a lot of fun!} "
		+ "{\\i 3This is a very long text for testing the Text Block object. " + "We will render and insert this long text into the document " + "while placing parts of it in different dimensions on different positions. " + "This is a lot of fun!} "
		+ "{\\ul 4This is a very long text for testing the Text Block object. " + "We will render and insert this long text into the document " + "while placing parts of it in different dimensions on different positions. " + "This is a lot of fun!} "
		+ "{5This is a very long text for testing the Text Block object. " + "We will render and insert this long text into the document " + "while placing parts of it in different dimensions on different positions. " + "This is a lot of fun!} "
		+ "{\\i 6This is a very long text for testing the Text Block object. " + "We will render and insert this long text into the document " + "while placing parts of it in different dimensions on different positions. " + "This is a lot of fun!} "
		+ "{\\i\\ul 7This is a very long text for testing the Text Block object. " + "We will render and insert this long text into the document " + "while placing parts of it in different dimensions on different positions. " + "This is a lot of fun!} "
		+ "{8This is a very long text for testing the Text Block object. " + "We will render and insert this long text into the document " + "while placing parts of it in different dimensions on different positions. " + "This is a lot of fun!} "
		+ "{9This is a very long text for testing the Text Block object. " + "We will render and insert this long text into the document " + "while placing parts of it in different dimensions on different positions. " + "This is a lot of fun!}"
		+ "\\par";
	//-----------------------------------------------------------------------------------------------
	// insert texts that float around a circular region
	TextBlockDoc.print(1, 4.8, "[N B U S 12 'Arial']Example 1: Text floating around a circle");
	// Circle of radius 4 centred at (10, 11).
	final double circleRadius = 4;
	final double areaCenterX = 10;
	double areaCenterY = 11;
	TextBlockDoc.setBkgMode(4);
	TextBlockDoc.setBkgGradientStartColor(Color.orange);
	TextBlockDoc.setBkgGradientEndColor(Color.yellow);
	TextBlockDoc.setPenSize(0);
	// The bounding box starts one radius up and to the left of the centre, at (6, 7). Its extents
	// are twice the radius, negated, matching the negative sizes used for charts and barcodes.
	TextBlockDoc.ellipse(areaCenterX - circleRadius, areaCenterY - circleRadius, -2 * circleRadius, -2 * circleRadius);
	// The gradient settings affect only the ellipse; later text is drawn with the background mode
	// set here.
	TextBlockDoc.setBkgMode(1);
	// some data to work with
	double h, W1, X, rangeHeight, diff, diff2, W2, dx1, dx2;
	// A 0.3 gap is kept between the text and the drawn circle.
	final double areaRadius = circleRadius + 0.3;
	TextBlockDoc.setFont("Times New Roman", 11);
	// create the parser object
	TVPETextBlock Parser = TextBlockDoc.createTextBlockRTF(rtfText);
	// Text starts at y = 5.5 and spans x = 1 to x = 19 (W1 + W2).
	h = 5.5;
	W1 = 1;
	W2 = 18.0;
	TextBlockDoc.setTextAlignment(3);
	// Each pass handles one line. The line is measured at full width, then written either whole or
	// split into a left and a right piece around the circle, and h advances by that line's height.
	// The loop ends when the parser has no text left.
	while (Parser.getHasText()) {
	    Parser.setWidth(W2);
	    rangeHeight = Parser.getRangeHeight(0, 1);
	    // The line band from h to h + rangeHeight is tested against the padded circle, which spans
	    // 6.7 to 15.3 vertically. A line wholly above or below that range is written at full
	    // width.
	    if (h + rangeHeight < areaCenterY - areaRadius || h > areaCenterY + areaRadius) {
		// no circle at the area of this line
		TextBlockDoc.writeTextBlock(Parser, W1, h, 1);
	    } else {
		// get the x-position and width of the circle within this line
		// we check two points inside the line, one at the beginning of the line,
		// the other at the end of the line
		y = h;
		// Half-chord width of the padded circle at the line's top edge. For h = 10: diff = 1, so
		// dx1 = sqrt(18.49 − 1) ≈ 4.18.
		diff = areaCenterY - y;
		// An edge outside the circle has no chord, and this check keeps sqrt from being given a
		// negative number.
		if (diff * diff > areaRadius * areaRadius) {
		    dx1 = 0;
		} else {
		    dx1 = Math.sqrt(areaRadius * areaRadius - diff * diff);
		}
		// Same calculation at the line's bottom edge. With a height of 0.5, y = 10.5 gives dx2 =
		// sqrt(18.49 − 0.25) ≈ 4.27.
		y = h + rangeHeight;
		diff2 = areaCenterY - y;
		if (diff2 * diff2 > areaRadius * areaRadius) {
		    dx2 = 0;
		} else {
		    dx2 = Math.sqrt(areaRadius * areaRadius - diff2 * diff2);
		}
		// The wider chord is used so that neither edge of the line touches the circle. With X ≈
		// 4.27, the left piece is 10 − 4.27 − 1 ≈ 4.73 wide and the right piece starts at 14.27
		// with the same width.
		X = Math.max(dx1, dx2);
		// write the text into the rectangle left of the circle
		Parser.setWidth(areaCenterX - X - W1);
		TextBlockDoc.writeTextBlock(Parser, W1, h, 1);
		// write the rest of the text to the rectangle right of the circle
		// note how the text continues in the next rectangle - text flow is managed automatically by VPE
		Parser.setWidth((W1 + W2) - areaCenterX - X);
		TextBlockDoc.writeTextBlock(Parser, areaCenterX + X, h, 1);
	    }
	    // The advance uses the height measured at full width, even when the line was written as
	    // two narrower pieces.
	    h += rangeHeight;
	}
	// The first parser has used up its text, so the second example needs a new one made from the
	// same RTF.
	Parser.delete();
	//-----------------------------------------------------------------------------------------------
	// insert texts in a multi column layout
	TextBlockDoc.print(1, 17.3, "[N B U S 12 'Arial']Example 2: Rich Text (RTF) multi-column layout");
	Parser = TextBlockDoc.createTextBlockRTF(rtfText);
	W1 = 1;
	y = 18.0;
	Parser.setWidth(8.5);
	// The left column gets the larger half, rounded up. With 23 lines at width 8.5, the left
	// column takes 12 and the right column the rest.
	int lines = Parser.getLineCount() / 2;
	if (Parser.getLineCount() % 2 != 0) {
	    lines++;
	}
	TextBlockDoc.writeTextBlock(Parser, W1, y, lines);
	// The right column starts 9.5 to the right, which is the 8.5 column width plus a gap of 1, and
	// continues where the left column stopped.
	TextBlockDoc.writeTextBlock(Parser, W1 + 9.5, y, Parser.getLineCount());
	Parser.delete();
	ExportDocument("TextBlock.pdf", TextBlockDoc);
	TextBlockDoc.preview();
    }

    /**
     * For idx 0 to 2, draws one product's four country values as a single-series chart on a light
     * gray background. For idx 3, draws the overview chart with each product as a series in its
     * table colour. The table must already be filled, and both charts are placed at (x, y) with a
     * −12 × −12 extent.
     */
    private void make_chart(VpeControl control, int x, int y, int idx /*0,1,2,3*/) {
	TVPEChartData ChartData;
	if (idx < DATA_COUNT - 1) {
	    // product chart
	    ChartData = control.chartDataCreate(4 /*chart_items*/, 1 /*chart_series*/);
	    control.setChartTitle(table[idx].product);
	    ChartData.addValue(0, table[idx].germany);
	    ChartData.addValue(1, table[idx].france);
	    ChartData.addValue(2, table[idx].usa);
	    ChartData.addValue(3, table[idx].australia);
	    ChartData.addLegend("Germany");
	    ChartData.addLegend("France");
	    ChartData.addLegend("USA");
	    ChartData.addLegend("Australia");
	    control.setBkgMode(0);
	    control.setBkgColor(Color.lightGray);
	    control.chart(x, y, -12.0, -12.0, ChartData, 9);
	} else {
	    // total chart
	    ChartData = control.chartDataCreate(3 /*chart_items*/, DATA_COUNT /*chart_series*/);
	    control.setChartTitle("Overview");
	    control.setTextColor(Color.magenta);
	    control.setChartXLabelState(0);
	    ChartData.addXLabel("Germany");
	    ChartData.addXLabel("France");
	    ChartData.addXLabel("USA");
	    ChartData.addXLabel("Australia");
	    // Series i receives its four values in the same order as the country labels added above.
	    for (int i = 0; i < DATA_COUNT - 1; i++) {
		ChartData.addLegend(table[i].product);
		ChartData.setColor(i, table[i].chart_color);
		ChartData.addValue(i, table[i].germany);
		ChartData.addValue(i, table[i].france);
		ChartData.addValue(i, table[i].usa);
		ChartData.addValue(i, table[i].australia);
	    }
	    control.setBkgMode(2);
	    control.setBkgGradientEndColor(Color.blue);
	    control.chart(x, y, -12.0, -12.0, ChartData, 6);
	}
    }

    /**
     * The product title is placed below the last object. print returns a coordinate that, plus
     * 0.1, becomes the line for the column headings. The heading columns (1.5, 6.5–9.0 and
     * 11.5–14.5) match the boxes written by DetailLine and GroupFooter.
     */
    private void GroupHeader(VpeControl Doc, String product) {
	Doc.setTextAlignment(0);
	double here = Doc.print(1.5, Doc.getNBottom(), "[N S 18 C Blue]Product: " + product) + 0.1;
	Doc.print(1.5, here, "[S 16 C Purple]Country");
	Doc.write(6.5, here, 9.0, Doc.getNFree(), "[R]Quantity");
	if (FACTOR != 0) {
	    Doc.write(11.5, here, 14.5, Doc.getNFree(), "Value (in $)");
	}
    }

    /**
     * Places two charts per page, at y = 1 and y = 15, breaking the page before each even index. i
     * = 0 and 2 start new pages; i = 1 and 3 go below them. Two pages are added, and the shown
     * code always returns true.
     */
    private boolean AddCharts(VpeControl Doc) {
	for (int i = 0; i < DATA_COUNT; i++) {
	    if ((i + 1) % 2 != 0) {
		Doc.pageBreak();
	    }
	    int height = 14;
	    make_chart(Doc, 2, 1 + height * (i % 2), i);
	}
	return true;
    }

    /**
     * Expects an object ID from 1 to 4, shifted to a 0-based index. ID 4 comes from the total line
     * and maps to ChartView[3], which make_chart draws as the overview chart. An already open view
     * is only focused, not rebuilt.
     */
    private void show_chart(int idx /*1,2,3 */) {
	idx--;
	VpeControl Preview = ChartView[idx];
	if (Preview.getIsOpen()) {
	    Preview.focus();
	} else {
	    Preview.setText(table[idx].product);
	    Preview.openDoc();
	    Preview.noPen();
	    Preview.setPreviewScale(1);
	    make_chart(Preview, 0, 0, idx);
	    Preview.setPreviewWithScrollers(false);
	    Preview.setPrintOffset(2.0, 2.0);
	    int width = 461;
	    int height = 480;
	    // New windows are offset diagonally 30 pixels per index, so index 2 opens at (60, 60).
	    int offs = (20 + 10) * idx;
	    Preview.previewDoc(offs, offs, width, height, 1);
	}
    }

    /**
     * Draws a coloured band across the table, with the pen set to the same colour as the fill so
     * no border shows. It then writes country, quantity and value over the band after switching
     * the background mode back. Rows start at the current bottom, so each call stacks under the
     * previous object.
     */
    private void DetailLine(VpeControl Doc, Color color, String country, double quantity) {
	double here = Doc.getNBottom();
	Doc.setBkgMode(0);
	Doc.setBkgColor(color);
	Doc.setPenColor(color);
	Doc.box(1.5, here, 15.5, LineHeight);
	Doc.setBkgMode(1);
	Doc.writeBox(1.5, here, -4.0, LineHeight, "[S 14 C Black L]" + country);
	Doc.setTextAlignment(1);
	// Two decimals with thousands grouping, so 2450 becomes "2,450.00" and 2450 × 49 becomes
	// "120,050.00".
	DecimalFormat format = new DecimalFormat("##,##0.00");
	Doc.writeBox(6.5, here, 9.0, LineHeight, format.format(quantity));
	if (FACTOR != 0) {
	    Doc.writeBox(11.5, here, 14.5, LineHeight, format.format(quantity * FACTOR));
	}
    }

    /**
     * Writes the product total just below the last detail row, with a small gap equal to the pen
     * size plus 0.02. It then moves the bottom marker 1.8 down from there, leaving space before
     * the next GroupHeader, which starts at that marker.
     */
    private void GroupFooter(VpeControl Doc, double quantity) {
	double here = Doc.getNBottom() + Doc.getPenSize() + 0.02;
	Doc.setPenColor(Color.white);
	Doc.printBox(1.5, here, "Total");
	DecimalFormat format = new DecimalFormat("##,##0.00");
	Doc.writeBox(6.5, here, 9.0, LineHeight, format.format(quantity));
	if (FACTOR != 0) {
	    Doc.writeBox(11.5, here, 14.5, LineHeight, format.format(quantity * FACTOR));
	}
	Doc.setNBottom(here + 1.8);
    }

    /**
     * Fills the table on every call, then lays out the report. With forPicExport false, objects
     * get the IDs that Charts_ObjectClicked reacts to: 100 for the logo, 1 to 3 for product
     * groups, 4 for the total line and 101 for the charts notice. With forPicExport true, only the
     * notice gets an ID (200), and the chart pages are added straight away.
     */
    private void ClickableDemo(VpeControl Doc, boolean forPicExport) {
	double here;
	// Prepare data
	for (int i = 0; i < DATA_COUNT; i++) {
	    table[i] = new TDataRec();
	}
	table[0].product = "Apples";
	table[0].germany = 2450;
	table[0].france = 1700;
	table[0].usa = 3200;
	table[0].australia = 1080;
	table[0].chart_color = Color.green;
	table[1].product = "Oranges";
	table[1].germany = 2830;
	table[1].france = 2240;
	table[1].usa = 3650;
	table[1].australia = 1470;
	table[1].chart_color = Color.orange;
	table[2].product = "Bananas";
	table[2].germany = 1560;
	table[2].france = 925;
	table[2].usa = 2130;
	table[2].australia = 520;
	table[2].chart_color = Color.yellow;
	table[3].product = "Overview";
	// show information on the screen before creating the pages
	if (!forPicExport) {
	    AddedCharts = false;
	    Msg("This demo shows, how Clickable Objects (clickable) and Charts " + "work with VPE Professional Edition.\n" + "Click onto the tables and onto the total sum to see different charts.");
	}
	// get the line height
	Doc.renderPrintBox(0, 0, "[S 14 C Black]x");
	LineHeight = -Doc.getNRenderHeight();
	// write the document
	Doc.setAutoBreakMode(2);
	Doc.setPenSize(0.05);
	if (!forPicExport) {
	    Doc.setObjectID(100);
	}
	// ID 100 covers both the picture and the caption under it, until the ID is reset to 0.
	Doc.picture(16.5, 1.5, Doc.getNFree(), Doc.getNFree(), "../../images/fruits.bmp");
	Doc.writeBox(16.5, Doc.getNBottom(), Doc.getNRight(), Doc.getNFree(), "[N S 9 CE I C Blue BC Gray TO]Better Fruits Software");
	Doc.setObjectID(0);
	// Taken below the caption, before the titles are printed, and used for the horizontal rule
	// under the heading block.
	here = Doc.getNBottom() + 0.5;
	Doc.print(1.5, 2.0, "[N S 26 U]Year End Results");
	Doc.print(1.5, Doc.getNBottom(), "[N S 32]Better Fruits Software");
	Doc.line(1.5, here, 20, here);
	Doc.setPenSize(0.03);
	Doc.setNBottom(here + 0.5);
	double Total = 0.0;
	double GroupTotal;
	int i;
	// After the loop, i is 3, so the total line below gets ID 4.
	for (i = 0; i < DATA_COUNT - 1; i++) {
	    if (!forPicExport) {
		Doc.setObjectID(i + 1);
	    }
	    GroupHeader(Doc, table[i].product);
	    DetailLine(Doc, Color.lightGray, "Germany", table[i].germany);
	    DetailLine(Doc, Colors.COLOR_LTBLUE, "France", table[i].france);
	    DetailLine(Doc, Color.lightGray, "USA", table[i].usa);
	    DetailLine(Doc, Colors.COLOR_LTBLUE, "Australia", table[i].australia);
	    // The quantity totals are 8430 for Apples, 10190 for Oranges and 5135 for Bananas, so
	    // Total is 23755. The heading then shows 23755 × 49 = "1,163,995.00".
	    GroupTotal = table[i].germany + table[i].france + table[i].usa + table[i].australia;
	    GroupFooter(Doc, GroupTotal);
	    Total += GroupTotal;
	}
	if (!forPicExport) {
	    Doc.setObjectID(i + 1);
	}
	DecimalFormat format = new DecimalFormat("##,##0.00");
	String line = "[N S 20 U]Yearly Country Sales Total: ";
	if (FACTOR != 0) {
	    line += format.format(Total * FACTOR);
	} else {
	    line += format.format(Total);
	}
	here = Doc.print(1.5, Doc.getNBottom(), line);
	// The notice box, the pointer line and its label are not printable and not streamable; both
	// flags are restored further down.
	Doc.setPrintable(false);
	Doc.setStreamable(false);
	Doc.setShadowed(true);
	if (!forPicExport) {
	    // clickable message box in the document
	    Doc.setObjectID(101); // Add clickable charts
	    Doc.printBox(1.5, here + 0.4, "[N S 12 I B PC LTYELLOW TO BC LTYELLOW]Click here to add the charts to the document!");
	} else {
	    // clickable message box in the document
	    Doc.setObjectID(200); // do the picture export
	    Doc.printBox(1.5, here + 0.4, "[N S 12 I B PC LTYELLOW TO BC LTYELLOW]Click here to export the document to image files!");
	}
	Doc.setShadowed(false);
	Doc.setObjectID(0); // no id for objects outside the spot
	Doc.setPenColor(Color.black);
	Doc.line(Doc.getNRight() + 0.2, here + 0.8, Doc.getNRight() + 2.0, here + 0.8);
	if (!forPicExport) {
	    Doc.print(Doc.getNRight() + 0.2, here + 0.6, "[S 10 B]This object is NOT printed!");
	} else {
	    Doc.print(Doc.getNRight() + 0.2, here + 0.6, "[S 10 B]This object is NOT exported!");
	}
	Doc.setPrintable(true);
	Doc.setStreamable(true);
	// The exported document needs its chart pages, which makes three pages in all: the report plus
	// two chart pages. That matches the three pages DoExport writes.
	if (forPicExport) {
	    AddCharts(Doc);
	}
	Doc.preview();
    }

    /**
     * Places a heading, five kinds of 2D barcode and an explanatory paragraph at fixed positions
     * on a single page. Negative size arguments are passed for each barcode's extent, and the
     * MaxiCode detail arguments are handed to VPE unchanged.
     */
    void Bar2DDemo() {
	Bar2D.openDoc();
	Bar2D.noPen();
	Bar2D.write(2.0, 1.5, -17.0, Bar2D.getNFree(), "[N CE S 16]2D-Barcodes");
	// DataMatrix
	Bar2D.print(2.0, 2.8, "VPE can create the following four different 2D-barcodes:");
	Bar2D.setTextBold(true);
	Bar2D.print(2, 3.5, "DataMatrix");
	Bar2D.dataMatrix(2, 4.25, -1.0, -1.0, "This is a message");
	// MaxiCode
	Bar2D.print(2, 6.5, "MaxiCode (UPS Labels)");
	Bar2D.maxiCode(2, 7.25, -3, -3, "Hello World");
	Bar2D.maxiCodeEx(6, 7.25, -3, -3, 2, "123456789", 840, 1, "AOE This is MaxiCode AOE", 1, 1);
	// PDF417
	Bar2D.print(2, 11.5, "PDF-417");
	Bar2D.pDF417(2.0, 12.25, -5.2, -2.7, "This is a message");
	// Aztec
	Bar2D.print(2, 16.0, "Aztec");
	Bar2D.aztec(2, 16.75, -1.5, -1.5, "This is a message");
	// QRCode
	Bar2D.print(2, 19.5, "QR Code (by default this barcode is surrounded by a blank border of 4 x 4 modules)");
	Bar2D.qRCode(2, 20, -3, -3, "Hello World");
	Bar2D.setTextBold(false);
	// rest of this page
	Bar2D.print(2, 24, "VPE can also render (compute) the width and height of 2D-barcodes " + "without displaying them.\n" + "You can specify the maximum width and/or height of the " + "rectangular space the barcode may occupy, and VPE " + "will compute the best fitting 2D-barcode.\n" + "Furthermore you can optionally specify a module width, " + "which will be taken into account.");
	if (create_files) {
	    Bar2D.writeDoc("");
	}
	ExportDocument("Bar2D.pdf", Bar2D);
	// Applied just before the preview opens.
	Bar2D.setPreviewState(1);
	Bar2D.preview();
    }

    /**
     * Page 1 holds the RTF explanation and page 2 the image drawn normally. Pages 3 and 4 get
     * screen-only versions with scale-to-gray and scale-to-gray float. With printable on and
     * viewable off, the code then returns to pages 3 and 4 to add a print-only copy of the same
     * image, and finally writes red captions on pages 2 to 4. Flags set on the control apply to
     * every object placed after them, so their order matters.
     */
    void Scale2GrayDemo() {
	Msg("This demo explains the Scale-to-Gray technology of VPE Professional Edition.");
	Scale2Gray.openDoc();
	// The right margin is set as a coordinate 3 units in from the page width.
	Scale2Gray.setNRightMargin(Scale2Gray.getPageWidth() - 3);
	Scale2Gray.writeRTF(3.0, 1.5, Scale2Gray.getNRightMargin(), Scale2Gray.getNFree(), "\\b\\ul\\qc\\fs28 The Scale-to-Gray Technology\\b0\\fs24\\ul0\\ql\\par  " + "\\par \\f2 A 300 or 600 DPI image scaled down to the screen preview (which " + "is usually a 96 DPI device) is looking bad due to the nature of the scaling algorithm. " + "The cause is, that pixels are left out when drawing such a high resolution image to the screen.\\par" + "\\par " + "Example:\\par " + "If you draw a 300 DPI image to a 96 DPI screen, the image is scaled down by " + "a factor of 96 / 300 = 0.32. This means, only 32% of all pixels are drawn, " + "the rest is left out. (i.e. after each pixel that is drawn, 2 pixels are left out)" + "\\par\\par" + "\\par " + "\\b What the Scale-to-Gray Technology does:\\b0\\par " + "The Scale-to-Gray Technology is especially useful for displaying forms on the screen, " + "because a grayscale image is scaled down to the low screen resolution, while " + "the loss of visual information (the pixels, that are left out) is transformed " + "to gray-values of different intensity (brightness). This produces perfect " + "readability for the human eye.\\par\\par " + "Additionally, together with the Scale-to-Gray Technology you can use 2 different " + "images: one for the screen (preview) in low resolution, and one for printing in " + "the original high resolution. Therefore you gain perfect readability on the screen " + "as well as on the printouts.\\par" + "\\par\\fi-708\\li708\\b Note:\\b0\\tab In this demo the maximum zoom factor of the preview has " + "been limited to 1:1, because the Scale2Gray Technology is only meaningful for bitmaps which are " + "reduced, i.e. viewed with a scaling factor smaller than 100%. In addition Scale2Gray Images need " + "a lot of memory (and CPU time) if enlarged.");
	{
	    // standard image
	    Scale2Gray.pageBreak();
	    Scale2Gray.noPen();
	    Scale2Gray.picture(0, 0, Scale2Gray.getNFree(), Scale2Gray.getNFree(), MakeFileName("../../images/form300.png"));
	}
	{
	    Scale2Gray.pageBreak();
	    // scale-to-gray image, screen only
	    Scale2Gray.setPrintable(false);
	    // This flag is not reset later in the method, so the images placed afterwards on pages 3
	    // and 4 are also placed with it set.
	    Scale2Gray.setPictureScale2Gray(true);
	    Scale2Gray.picture(0, 0, Scale2Gray.getNFree(), Scale2Gray.getNFree(), MakeFileName("../../images/form300.png"));
	}
	{
	    // scale-to-gray float image, screen only
	    Scale2Gray.pageBreak();
	    Scale2Gray.setPictureScale2GrayFloat(true);
	    Scale2Gray.picture(0, 0, Scale2Gray.getNFree(), Scale2Gray.getNFree(), MakeFileName("../../images/form300.png"));
	    Scale2Gray.setPictureScale2GrayFloat(false);
	    Scale2Gray.setPrintable(true);
	    // From here on, new objects print but are not shown in the preview.
	    Scale2Gray.setViewable(false);
	}
	{
	    Scale2Gray.setCurrentPage(3);
	    // printable image, not shown on screen
	    Scale2Gray.picture(0, 0, Scale2Gray.getNFree(), Scale2Gray.getNFree(), MakeFileName("../../images/form300.png"));
	}
	{
	    // printable image, not shown on screen
	    Scale2Gray.setCurrentPage(4);
	    Scale2Gray.picture(0, 0, Scale2Gray.getNFree(), Scale2Gray.getNFree(), MakeFileName("../../images/form300.png"));
	    // Makes the captions written below visible again; printable is already on.
	    Scale2Gray.setViewable(true);
	}
	Scale2Gray.setCurrentPage(2);
	Scale2Gray.setTextColor(Colors.COLOR_RED);
	Scale2Gray.write(2.3, 4.8, -9.0, -2.0, "[B S 12]This image is scaled normally, without Scale-to-Gray.");
	Scale2Gray.setCurrentPage(3);
	Scale2Gray.write(2.3, 4.8, -17.0, -2.0, "This image is scaled with Scale-to-Gray.\n" + "It is optimized for best readability in the 1:1 scaling of the preview.");
	Scale2Gray.setCurrentPage(4);
	Scale2Gray.write(2.3, 4.8, -17.0, -2.0, "This image is scaled with Scale-to-Gray Float.\n" + "It offers best readability in any scaling of the preview, " + "but needs more processor time and memory.");
	if (create_files) {
	    Scale2Gray.writeDoc("scalgray.vpe");
	}
	// Caps the preview zoom at 1:1 before the preview opens.
	Scale2Gray.setMaxScale(1.0);
	Scale2Gray.preview();
    }

    /**
     * Only builds and shows the three-page report. The export itself runs when the ID 200 box is
     * clicked, through PicExp_ObjectClicked and DoExport.
     */
    void PictureExportDemo() {
	Msg("This demo exports some pages to image files and reads them into a new document.");
	PicExport.openDoc();
	ClickableDemo(PicExport, true);
    }

    /**
     * Writes pages 1 to 3 to image.1 … image.3 and a rectangle of page 1 to image.4. It then
     * writes the same four items into the single file image.5 with other picture settings. Next it
     * imports image.1 to image.4 as pages 1 to 4, and the four parts of image.5 as pages 5 to 8 by
     * selecting each with setPicturePage. Finally it labels pages 4, 5 and 8.
     */
    void DoExport() {
	VpeControl Doc = PicExport;
	requestFocus();
	Msg("All three pages are now exported as 96 DPI 256-color images in " + "ZIP compressed PNG format.\n" + "Please note that 96 DPI is a very low resolution, you can specify higher " + "resolutions by code.\n" + "Additionally we export a rectangular part of the first page to an image file.");
	Doc.setPictureExportColorDepth(24);
	Doc.setPictureExportDither(0);
	Doc.setPictureType(69L);
	Doc.setPictureDefaultDPI(96, 96);
	// Page i goes to image.i, for pages 1 to DATA_COUNT − 1.
	for (int i = 1; i < DATA_COUNT; i++) {
	    String filename = GetTmpDir() + "/image." + i;
	    Doc.setStatusText("Exporting " + filename);
	    Doc.pictureExportPage(MakeFileName(filename), i);
	}
	Doc.setStatusText("Exporting image." + DATA_COUNT);
	// The rectangle starts at (5, 5) on page 1, with a −15 × −10 extent.
	Doc.pictureExport(MakeFileName(GetTmpDir() + "/image." + DATA_COUNT), 1, 5.0, 5.0, -15.0, -10.0);
	Msg("Now all three pages are exported as 200 DPI (FAX resolution!) monochrome " + "bitmaps in " + "TIFF Fax Group 4 Multipage format (multiple pages in one file).\n" + "During export we instruct VPE to dither them for better color-to-monochrome " + "conversion.\n" + "The dithering needs some processor time.\n" + "Additionally we export a rectangular part of the first page to an image file.");
	Doc.setPictureType(64L);
	Doc.setTiffExportOptions(1073750016L);
	Doc.setPictureDefaultDPI(200, 200);
	Doc.setPictureExportDither(1); // let VPE dither the image for us!
	// The same file name is used for every page and for the rectangle, so all four end up in
	// image.5.
	String filename = GetTmpDir() + "/image." + (DATA_COUNT + 1);
	for (int i = 1; i < DATA_COUNT; i++) {
	    Doc.setStatusText("Exporting " + MakeFileName(filename) + " - Multipage #+" + i);
	    Doc.pictureExportPage(MakeFileName(filename), i);
	}
	Doc.setStatusText("Exporting " + filename + " - Multipage #" + DATA_COUNT);
	Doc.pictureExport(filename, 1, 5.0, 5.0, -15.0, -10.0);
	Msg("Now the exported images are re-imported to a new document.\n" + "You will notice that these are bitmaps by changing the zoom factor of the preview.\n" + "Furthermore the images will have demo banners, if created with the trial version.");
	DocImport.openDoc();
	DocImport.noPen();
	DocImport.setPictureType(69L);
	// Each image fills its own page, and the break after the fourth starts page 5 for the second
	// set.
	for (int i = 1; i < (DATA_COUNT + 1); i++) {
	    filename = GetTmpDir() + "/image." + i;
	    Doc.setStatusText("Importing " + MakeFileName(filename));
	    DocImport.picture(0, 0, DocImport.getNFree(), DocImport.getNFree(), MakeFileName(filename));
	    DocImport.pageBreak();
	}
	filename = GetTmpDir() + "/image." + (DATA_COUNT + 1);
	DocImport.setPictureType(64L);
	for (int i = 1; i < (DATA_COUNT + 1); i++) {
	    Doc.setStatusText("Importing " + filename + " - Multipage #" + i);
	    // Selects which part of the multi-part image.5 the next picture call loads.
	    DocImport.setPicturePage(i);
	    DocImport.picture(0, 0, DocImport.getNFree(), DocImport.getNFree(), MakeFileName(filename));
	    // important: do not add a page break after the last page!
	    if (i < DATA_COUNT) {
		DocImport.pageBreak();
	    }
	}
	Doc.setStatusText("");
	// Page 4 and page 8 (2 × DATA_COUNT) hold the two rectangle exports.
	DocImport.setCurrentPage(DATA_COUNT);
	String demo = "[C BLUE B S 12]ATTENTION: This page demonstrates that VPE is also capable to export a rectangular area of a page, instead of a whole page";
	DocImport.print(1.0, 12.0, demo);
	DocImport.setCurrentPage(2 * DATA_COUNT);
	DocImport.print(1.0, 12.0, demo);
	// Page 5 is the first page of the second set, where the note about the dithered images
	// belongs.
	DocImport.setCurrentPage(DATA_COUNT + 1);
	String demo2 = "[C RED B S 12]ATTENTION: The following images are dithered " + "with the Floyd-Steinberg algorithm to 200 DPI. View them with a zoom factor of x2, " + "which equals nearly 200 DPI!";
	DocImport.print(1.0, 1.0, demo2);
	DocImport.preview();
    }

    //Event Handling
    void jButtCharts_actionPerformed(ActionEvent e) {
	// Disabling the button stops a second build into the open Charts document;
	// Charts_AfterDestroyWindow enables it again.
	jButtCharts.setEnabled(false);
	Charts.openDoc();
	ClickableDemo(Charts, false);
    }

    /**
     * Also closes the four chart previews, because their data belongs to the report that has just
     * closed. The closeDoc results are ignored here.
     */
    void Charts_AfterDestroyWindow(EventObject event) {
	jButtCharts.setEnabled(true);
	for (int i = 0; i < DATA_COUNT; i++) {
	    ChartView[i].closeDoc();
	}
    }

    void Charts_ObjectClicked(ObjectClickedEvent event) {
	// IDs 1 to 4 come from the product groups and the total line.
	if (event.getObjectID() < 100) {
	    show_chart(event.getObjectID());
	} else if (event.getObjectID() == 100) {
	    Msg("Thank you for chosing \"Better Fruits Software\".");
	} else if (event.getObjectID() == 101) {
	    // add charts to main document
	    if (!AddedCharts) {
		if (AddCharts(Charts)) {
		    AddedCharts = true;
		    ExportDocument("Charts.pdf", Charts);
		}
	    }
	    Charts.setVisualPage(2);
	}
    }

    void jButtRTF_actionPerformed(ActionEvent e) {
	// The button stays disabled until AfterDestroyWindow sees the RTF control as the event source.
	jButtRTF.setEnabled(false);
	RTFDemo();
    }

    void jButtTextBlock_actionPerformed(ActionEvent e) {
	jButtTextBlock.setEnabled(false);
	TextBlockDemo();
    }

    void jButtBar2D_actionPerformed(ActionEvent e) {
	jButtBar2D.setEnabled(false);
	Bar2DDemo();
    }

    void jButtScale2Gray_actionPerformed(ActionEvent e) {
	jButtScale2Gray.setEnabled(false);
	Scale2GrayDemo();
    }

    void jButtPicExp_actionPerformed(ActionEvent e) {
	jButtPicExp.setEnabled(false);
	PictureExportDemo();
    }

    /**
     * Only the export report's own button is enabled again; the DocImport window goes through
     * AfterDestroyWindow, which has no branch for it.
     */
    void PicExp_AfterDestroyWindow(EventObject event) {
	jButtPicExp.setEnabled(true);
    }

    void PicExp_ObjectClicked(ObjectClickedEvent event) {
	// An already open import document is focused instead of being exported and imported again.
	if (event.getObjectID() == 200) {
	    if (!DocImport.getIsOpen()) {
		DoExport();
	    } else {
		DocImport.focus();
	    }
	}
    }

    /**
     * Matches the event source by identity against the shared-listener controls to choose which
     * button to enable again. Any other source, such as DocImport, changes nothing.
     */
    void AfterDestroyWindow(EventObject event) {
	Object source = event.getSource();
	if (source == RTF) {
	    jButtRTF.setEnabled(true);
	} else if (source == TextBlockDoc) {
	    jButtTextBlock.setEnabled(true);
	} else if (source == Bar2D) {
	    jButtBar2D.setEnabled(true);
	} else if (source == Scale2Gray) {
	    jButtScale2Gray.setEnabled(true);
	}
    }

    void jButtonClose_actionPerformed(ActionEvent e) {
	// Uses the same close check as the window's close box.
	this_windowClosing(null);
    }
}
