// Small working replacement of achartengine (not served here): how one series is drawn.
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {
	int color = Color.BLUE;
	PointStyle pointStyle = PointStyle.CIRCLE;
	boolean fillPoints;
	float lineWidth = 1;
	float chartValuesTextSize = 10;
	float pointStrokeWidth = 1;

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setPointStyle(PointStyle style) {
		this.pointStyle = style;
	}

	public void setFillPoints(boolean fill) {
		this.fillPoints = fill;
	}

	public void setLineWidth(float width) {
		this.lineWidth = width;
	}

	public void setChartValuesTextSize(float size) {
		this.chartValuesTextSize = size;
	}

	/**
	 * Stored only, since the drawing here never reads it, whereas achartengine strokes points with
	 * this width.
	 */
	public void setPointStrokeWidth(float width) {
		this.pointStrokeWidth = width;
	}
}
