/*
 * Draws a framed grid for charts: a border, X and Y axes placed inside top, left and bottom
 * margins, one horizontal line and label per Y title, and one vertical line and label per X title.
 * Subclasses place their data with dataLeft, dataWidth, dataHeight and pointX, which use the same
 * edges as the grid lines, so points line up with the vertical lines when the counts match.
 * Setters for colours, font sizes, margins and display flags only store values, and only the two
 * title setters call invalidate. It also keeps a list of touch listeners and calls each one in
 * insertion order in notifyEventAll.
 */
package com.ixberix.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 网格图：边框、坐标轴、纬线（横线，Y轴标题）和经线（竖线，X轴标题）。
 * 作为广播方，把触摸事件通知给所有注册的ITouchEventResponse。
 */
public class GridChart extends View implements ITouchEventNotify {

	private int axisXColor = Color.GRAY;
	private int axisYColor = Color.GRAY;
	private int borderColor = Color.GRAY;
	private int longitudeColor = Color.LTGRAY;
	private int latitudeColor = Color.LTGRAY;
	private int longitudeFontColor = Color.GRAY;
	private int latitudeFontColor = Color.BLACK;
	private int longitudeFontSize = 12;
	private int latitudeFontSize = 12;
	/**
	 * Margins are protected so subclasses such as MAChart map values into the same area that
	 * onDraw marks with the axes.
	 */
	protected float axisMarginTop = 5;
	/**
	 * Room left of the Y axis, where the Y titles are drawn starting at x 0.
	 */
	protected float axisMarginLeft = 40;
	/**
	 * Room below the X axis, where the X titles are drawn.
	 */
	protected float axisMarginBottom = 20;
	private List<String> axisXTitles = new ArrayList<String>();
	private List<String> axisYTitles = new ArrayList<String>();
	private boolean displayAxisXTitle = true;
	private boolean displayAxisYTitle = true;
	private boolean displayLatitude = true;
	private boolean displayLongitude = true;

	/**
	 * Listeners are kept in insertion order and duplicates are allowed; removeNotify removes by
	 * position, not by listener.
	 */
	private List<ITouchEventResponse> notifyList = new ArrayList<ITouchEventResponse>();

	public GridChart(Context context) {
		super(context);
	}

	public GridChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 数据区左边 */
	protected float dataLeft() {
		return axisMarginLeft;
	}

	/** 数据区宽度 */
	protected float dataWidth() {
		// The right edge is width - 1, the same x as the border's right stroke, so the last point
		// sits on the border. Example: width 400 and left margin 40 give 359.
		return getWidth() - axisMarginLeft - 1;
	}

	/** 数据区高度 */
	protected float dataHeight() {
		// Example: height 200 with margins 5 and 20 gives 175, from y 5 down to the X axis at y
		// 180.
		return getHeight() - axisMarginTop - axisMarginBottom;
	}

	/** 第i个点的X坐标（共num个点） */
	protected float pointX(int i, int num) {
		// Spreads num points evenly, with the first on the Y axis and the last on the right
		// border; one point, or num 0, is centred. Example: left 40, width 359, num 5: i 2 gives
		// 40 + 359 * 2 / 4 = 219.5.
		return num <= 1 ? dataLeft() + dataWidth() / 2 : dataLeft() + dataWidth() * i / (num - 1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		float bottom = getHeight() - axisMarginBottom;
		float right = getWidth() - 1;
		paint.setColor(borderColor);
		paint.setStyle(Paint.Style.STROKE);
		// The -1 keeps the right and bottom strokes inside the view bounds.
		canvas.drawRect(0, 0, right, getHeight() - 1, paint);
		// At least two Y titles are needed because the spacing divides by size - 1; the first
		// title sits on the X axis and the last at the top margin.
		if (displayLatitude && axisYTitles.size() > 1) {
			paint.setTextSize(latitudeFontSize);
			for (int i = 0; i < axisYTitles.size(); i++) {
				// Example: bottom 180, data height 175 and 3 titles give y values 180, 92.5 and 5.
				float y = bottom - dataHeight() * i / (axisYTitles.size() - 1);
				paint.setColor(latitudeColor);
				canvas.drawLine(axisMarginLeft, y, right, y, paint);
				if (displayAxisYTitle) {
					paint.setColor(latitudeFontColor);
					// The baseline is half a font size below the line, which roughly centres the
					// text on it.
					canvas.drawText(axisYTitles.get(i), 0, y + latitudeFontSize / 2, paint);
				}
			}
		}
		if (displayLongitude) {
			paint.setTextSize(longitudeFontSize);
			// Unlike the Y titles, a single X title is drawn, centred by pointX.
			for (int i = 0; i < axisXTitles.size(); i++) {
				float x = pointX(i, axisXTitles.size());
				paint.setColor(longitudeColor);
				canvas.drawLine(x, axisMarginTop, x, bottom, paint);
				if (displayAxisXTitle) {
					paint.setColor(longitudeFontColor);
					String title = axisXTitles.get(i);
					// Subtracting half the measured width centres the text on the line; the
					// baseline is one font size plus 2 pixels below the X axis, inside the bottom
					// margin.
					canvas.drawText(title, x - paint.measureText(title) / 2, bottom + longitudeFontSize + 2, paint);
				}
			}
		}
		// Axes are drawn last so they lie over the grid lines.
		paint.setColor(axisXColor);
		canvas.drawLine(axisMarginLeft, bottom, right, bottom, paint);
		paint.setColor(axisYColor);
		canvas.drawLine(axisMarginLeft, axisMarginTop, axisMarginLeft, bottom, paint);
	}

	@Override
	public void addNotify(ITouchEventResponse notify) {
		notifyList.add(notify);
	}

	@Override
	public void removeNotify(int index) {
		notifyList.remove(index);
	}

	@Override
	public void removeAllNotify() {
		notifyList.clear();
	}

	@Override
	public void notifyEventAll(GridChart chart) {
		for (ITouchEventResponse response : notifyList) {
			response.notifyEvent(chart);
		}
	}

	public void setAxisXColor(int axisXColor) {
		this.axisXColor = axisXColor;
	}

	public void setAxisYColor(int axisYColor) {
		this.axisYColor = axisYColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public void setLongitudeColor(int longitudeColor) {
		this.longitudeColor = longitudeColor;
	}

	public void setLatitudeColor(int latitudeColor) {
		this.latitudeColor = latitudeColor;
	}

	public void setLongitudeFontColor(int longitudeFontColor) {
		this.longitudeFontColor = longitudeFontColor;
	}

	public void setLatitudeFontColor(int latitudeFontColor) {
		this.latitudeFontColor = latitudeFontColor;
	}

	public void setLongitudeFontSize(int longitudeFontSize) {
		this.longitudeFontSize = longitudeFontSize;
	}

	public void setLatitudeFontSize(int latitudeFontSize) {
		this.latitudeFontSize = latitudeFontSize;
	}

	public void setAxisMarginTop(float axisMarginTop) {
		this.axisMarginTop = axisMarginTop;
	}

	public void setAxisMarginLeft(float axisMarginLeft) {
		this.axisMarginLeft = axisMarginLeft;
	}

	public void setAxisMarginBottom(float axisMarginBottom) {
		this.axisMarginBottom = axisMarginBottom;
	}

	public void setAxisXTitles(List<String> axisXTitles) {
		this.axisXTitles = axisXTitles;
		invalidate();
	}

	public void setAxisYTitles(List<String> axisYTitles) {
		this.axisYTitles = axisYTitles;
		invalidate();
	}

	public void setDisplayAxisXTitle(boolean displayAxisXTitle) {
		this.displayAxisXTitle = displayAxisXTitle;
	}

	public void setDisplayAxisYTitle(boolean displayAxisYTitle) {
		this.displayAxisYTitle = displayAxisYTitle;
	}

	public void setDisplayLatitude(boolean displayLatitude) {
		this.displayLatitude = displayLatitude;
	}

	public void setDisplayLongitude(boolean displayLongitude) {
		this.displayLongitude = displayLongitude;
	}
}
