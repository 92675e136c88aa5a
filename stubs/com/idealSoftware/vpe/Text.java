/*
 * Stand-in for the document engine (not the engine itself): the text that the stand-in VpeControl
 * writes. Paragraphs come from plain text in the current style or from RTF read by the JDK's RTF
 * kit; java.awt.font.LineBreakMeasurer breaks them into lines. Sizes are in points.
 */
package com.idealSoftware.vpe;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.io.Serializable;
import java.io.StringReader;
import java.text.AttributedString;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.rtf.RTFEditorKit;

final class Text {
    /** centimetres per point */
    static final double PT = 2.54 / 72;
    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

    /** metric-compatible free fonts for the fonts that the demo names */
    private static final Map<String, String> FONTS = Map.of("Arial", "Liberation Sans", "Times New Roman", "Liberation Serif");

    static Font font(String name, int style, float size) {
	return new Font(FONTS.getOrDefault(name, name), style, 1).deriveFont(size);
    }

    record Run(int start, int end, Font font, Color color, boolean underline) implements Serializable {
    }

    /** align: 0 left, 1 right, 2 centre, 3 justified; an empty paragraph holds a space */
    record Para(String text, List<Run> runs, int align, float left, float first, float above, float below) implements Serializable {
	Para {
	    text = text.isEmpty() ? " " : text;
	}

	float indent(int start) {
	    return left + (start == 0 ? first : 0);
	}

	AttributedString string() {
	    AttributedString s = new AttributedString(text);
	    for (Run r : runs) {
		int end = Math.min(r.end, text.length());
		if (r.start < end) {
		    s.addAttribute(TextAttribute.FONT, r.font, r.start, end);
		    s.addAttribute(TextAttribute.FOREGROUND, r.color, r.start, end);
		    if (r.underline) {
			s.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON, r.start, end);
		    }
		}
	    }
	    return s;
	}
    }

    /** characters start..end-1 of a paragraph; top is the baseline below the line's top */
    record Line(Para para, int start, int end, float top, float height, float advance) implements Serializable {
    }

    /** one paragraph per line of the text, in one style */
    static List<Para> plain(String text, Font font, Color color, boolean underline, int align) {
	List<Para> paras = new ArrayList<>();
	for (String s : text.split("\n", -1)) {
	    paras.add(new Para(s, List.of(new Run(0, Math.max(1, s.length()), font, color, underline)), align, 0, 0, 0, 0));
	}
	return paras;
    }

    /** reads RTF, or a bare fragment of it in the given font; "Monospaced" is the kit's name for no font */
    static List<Para> rtf(String rtf, Font font) throws Exception {
	DefaultStyledDocument doc = new DefaultStyledDocument();
	new RTFEditorKit().read(new StringReader(rtf.startsWith("{\\rtf") ? rtf : "{\\rtf1\\fs" + Math.round(2 * font.getSize2D()) + " " + rtf + "}"), doc, 0);
	List<Para> paras = new ArrayList<>();
	Element root = doc.getDefaultRootElement();
	for (int i = 0; i < root.getElementCount(); i++) {
	    Element p = root.getElement(i);
	    int offset = p.getStartOffset();
	    List<Run> runs = new ArrayList<>();
	    for (int j = 0; j < p.getElementCount(); j++) {
		AttributeSet a = p.getElement(j).getAttributes();
		String family = StyleConstants.getFontFamily(a);
		int style = (StyleConstants.isBold(a) ? Font.BOLD : 0) | (StyleConstants.isItalic(a) ? Font.ITALIC : 0);
		Font f = font(family.equals("Monospaced") ? font.getName() : family, style, StyleConstants.getFontSize(a));
		runs.add(new Run(p.getElement(j).getStartOffset() - offset, p.getElement(j).getEndOffset() - offset, f, StyleConstants.getForeground(a), StyleConstants.isUnderline(a)));
	    }
	    AttributeSet a = p.getAttributes();
	    String text = doc.getText(offset, p.getEndOffset() - offset - 1).replace('\t', ' ');
	    paras.add(new Para(text, runs, new int[] {0, 2, 1, 3}[StyleConstants.getAlignment(a)], StyleConstants.getLeftIndent(a), StyleConstants.getFirstLineIndent(a), StyleConstants.getSpaceAbove(a), StyleConstants.getSpaceBelow(a)));
	}
	if (paras.size() > 1 && paras.get(paras.size() - 1).text().isBlank()) {
	    // the kit's closing paragraph
	    paras.remove(paras.size() - 1);
	}
	return paras;
    }

    /** at most max lines of the paragraphs, the first from character from on, at the width */
    static List<Line> layout(List<Para> paras, int from, float width, int max) {
	List<Line> lines = new ArrayList<>();
	for (Para p : paras) {
	    LineBreakMeasurer m = new LineBreakMeasurer(p.string().getIterator(), FRC);
	    m.setPosition(from);
	    from = 0;
	    while (m.getPosition() < p.text.length() && lines.size() < max) {
		int start = m.getPosition();
		TextLayout t = m.nextLayout(Math.max(1, width - p.indent(start)), p.text.length(), true);
		if (t == null) {
		    // a word wider than the line stands alone, unbroken
		    BreakIterator words = BreakIterator.getLineInstance();
		    words.setText(p.text);
		    t = m.nextLayout(Float.MAX_VALUE, words.following(start), false);
		}
		int end = m.getPosition();
		float above = start == 0 ? p.above : 0;
		float below = end == p.text.length() ? p.below : 0;
		lines.add(new Line(p, start, end, above + t.getAscent(), above + t.getAscent() + t.getDescent() + t.getLeading() + below, p.indent(start) + t.getVisibleAdvance()));
	    }
	}
	return lines;
    }

    /** in centimetres */
    static double height(List<Line> lines) {
	return lines.stream().mapToDouble(Line::height).sum() * PT;
    }

    /** in centimetres */
    static double width(List<Line> lines) {
	return lines.stream().mapToDouble(Line::advance).max().orElse(0) * PT;
    }

    /** a copy of g that draws in points from x, y (centimetres) */
    static Graphics2D points(Graphics2D g, double x, double y) {
	Graphics2D p = (Graphics2D) g.create();
	p.translate(x, y);
	p.scale(PT, PT);
	return p;
    }

    /** draws the lines from x, y (centimetres) in a width of w */
    static void draw(Graphics2D g, List<Line> lines, double x, double y, double w) {
	Graphics2D p = points(g, x, y);
	float top = 0;
	for (Line l : lines) {
	    Para para = l.para;
	    TextLayout t = new TextLayout(para.string().getIterator(null, l.start, l.end), FRC);
	    float indent = para.indent(l.start);
	    float room = (float) (w / PT) - indent;
	    if (para.align == 3 && l.end < para.text.length()) {
		t = t.getJustifiedLayout(room);
	    }
	    float space = room - t.getVisibleAdvance();
	    t.draw(p, indent + (para.align == 1 ? space : para.align == 2 ? space / 2 : 0), top + l.top);
	    top += l.height;
	}
	p.dispose();
    }
}
