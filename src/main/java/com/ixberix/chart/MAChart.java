/*
 * Draws line series over GridChart's grid. Each value is clamped to minValue and maxValue and
 * mapped linearly into the grid's data height; points are spaced with pointX and joined to the
 * previous point with a line. Only setLineData calls invalidate.
 */
package com.ixberix.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 折线图：每条LineEntity画一条折线，值在最小值与最大值之间按比例显示
 */
public class MAChart extends GridChart {

	private int maxValue = 100;
	private int minValue = 0;
	private int maxPointNum;
	private List<LineEntity> lineData = new ArrayList<LineEntity>();

	public MAChart(Context context) {
		super(context);
	}

	public MAChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MAChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(3);
		// A range of 1 is used when max is not above min, so the division below never divides by
		// zero.
		float range = maxValue > minValue ? maxValue - minValue : 1;
		for (LineEntity line : lineData) {
			List<Float> data = line.getLineData();
			if (data == null) {
				continue;
			}
			paint.setColor(line.getLineColor());
			// maxPointNum fixes the X spacing so a shorter series fills only the left part; a
			// longer series widens the spacing to fit. Example: maxPointNum 10 and 4 values puts
			// them in the first four of ten slots.
			int num = Math.max(maxPointNum, data.size());
			float lastX = 0, lastY = 0;
			for (int i = 0; i < data.size(); i++) {
				float value = Math.min(maxValue, Math.max(minValue, data.get(i)));
				float x = pointX(i, num);
				// Example: min 0, max 100, value 50, height 200, margins 5 and 20: y = 200 - 20 -
				// 175 * 0.5 = 92.5.
				float y = getHeight() - axisMarginBottom - dataHeight() * (value - minValue) / range;
				canvas.drawCircle(x, y, 4, paint);
				if (i > 0) {
					canvas.drawLine(lastX, lastY, x, y, paint);
				}
				lastX = x;
				lastY = y;
			}
		}
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
	}

	public void setMaxPointNum(int maxPointNum) {
		this.maxPointNum = maxPointNum;
	}

	public List<LineEntity> getLineData() {
		return lineData;
	}

	public void setLineData(List<LineEntity> lineData) {
		this.lineData = lineData;
		invalidate();
	}
}
