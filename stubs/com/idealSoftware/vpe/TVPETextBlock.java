/*
 * Stand-in for the document engine's text block (not the engine itself): rich text that
 * VpeControl.writeTextBlock writes line by line at the block's width, removing what it wrote.
 */
package com.idealSoftware.vpe;

import java.util.ArrayList;
import java.util.List;

public class TVPETextBlock {
    /** the paragraphs not yet written in full; the first from character start on */
    private final List<Text.Para> rest;
    private int start;
    /** in points */
    float width = 1000;

    TVPETextBlock(List<Text.Para> paras) {
	rest = new ArrayList<>(paras);
    }

    /** in centimetres */
    public void setWidth(double width) {
	this.width = (float) (width / Text.PT);
    }

    /** the number of lines of the text not yet written, at the width */
    public int getLineCount() {
	return Text.layout(rest, start, width, Integer.MAX_VALUE).size();
    }

    /** the height of the lines from..to-1 of the text not yet written, at the width */
    public double getRangeHeight(int from, int to) {
	List<Text.Line> lines = Text.layout(rest, start, width, to);
	return Text.height(lines.subList(Math.min(from, lines.size()), lines.size()));
    }

    public boolean getHasText() {
	return !rest.isEmpty();
    }

    public void delete() {
	rest.clear();
    }

    /** lays out the next lines at the width and removes them from the block */
    List<Text.Line> take(int count) {
	List<Text.Line> lines = Text.layout(rest, start, width, count);
	if (!lines.isEmpty()) {
	    Text.Line last = lines.get(lines.size() - 1);
	    while (rest.get(0) != last.para()) {
		rest.remove(0);
	    }
	    start = last.end();
	    if (start == last.para().text().length()) {
		rest.remove(0);
		start = 0;
	    }
	}
	return lines;
    }
}
