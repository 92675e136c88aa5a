/*
 * Stand-in for the document engine's chart data (not the engine itself): values by column,
 * column legends, row labels and column colours, drawn by VpeControl.chart through JFreeChart.
 */
package com.idealSoftware.vpe;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TVPEChartData {
    final List<List<Double>> values = new ArrayList<>();
    final List<String> legends = new ArrayList<>();
    final List<String> xLabels = new ArrayList<>();
    final Map<Integer, Color> colors = new HashMap<>();

    TVPEChartData(int columns) {
	for (int i = 0; i < columns; i++) {
	    values.add(new ArrayList<>());
	}
    }

    /** appends a value (the next row) to a column */
    public void addValue(int column, double value) {
	values.get(column).add(value);
    }

    /** names the next column */
    public void addLegend(String legend) {
	legends.add(legend);
    }

    /** names the next row */
    public void addXLabel(String label) {
	xLabels.add(label);
    }

    public void setColor(int column, Color color) {
	colors.put(column, color);
    }
}
