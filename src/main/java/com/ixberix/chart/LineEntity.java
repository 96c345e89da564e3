/*
 * Holds one series for MAChart: the colour its line and points use, and its values in X order; a
 * null list makes MAChart skip the series.
 */
package com.ixberix.chart;

import java.util.List;

public class LineEntity {

	private int lineColor;
	private List<Float> lineData;

	public int getLineColor() {
		return lineColor;
	}

	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}

	public List<Float> getLineData() {
		return lineData;
	}

	public void setLineData(List<Float> lineData) {
		this.lineData = lineData;
	}
}
