// Small working replacement of achartengine (not served here): axes, labels, grid, legend and the
// series renderers of a line chart.
package org.achartengine.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
	final List<XYSeriesRenderer> renderers = new ArrayList<>();
	final TreeMap<Double, String> xTextLabels = new TreeMap<>();
	String xTitle = "", yTitle = "";
	/**
	 * Axis ranges default to 0 to 10 in this stub, whereas achartengine works them out from the
	 * data when none are set.
	 */
	double xMin, xMax = 10, yMin, yMax = 10;
	int axesColor = Color.LTGRAY, labelsColor = Color.LTGRAY, xLabelsColor = Color.LTGRAY, yLabelsColor = Color.LTGRAY;
	int gridColor = Color.GRAY, marginsColor = Color.TRANSPARENT;
	boolean showGrid, showGridY, showLegend = true;
	int xLabels = 5, yLabels = 5;
	Paint.Align yLabelsAlign = Paint.Align.CENTER;
	float pointSize = 3, legendTextSize = 12, axisTitleTextSize = 12, labelsTextSize = 10;
	int[] margins = { 20, 30, 10, 20 };

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public void setXTitle(String title) {
		xTitle = title;
	}

	public void setYTitle(String title) {
		yTitle = title;
	}

	public void setXAxisMin(double min) {
		xMin = min;
	}

	public void setXAxisMax(double max) {
		xMax = max;
	}

	public void setYAxisMin(double min) {
		yMin = min;
	}

	public void setYAxisMax(double max) {
		yMax = max;
	}

	public void setAxesColor(int color) {
		axesColor = color;
	}

	public void setLabelsColor(int color) {
		labelsColor = color;
	}

	public void setXLabelsColor(int color) {
		xLabelsColor = color;
	}

	/**
	 * The scale is ignored and one colour serves every y label here, unlike achartengine, which
	 * keeps a colour per scale.
	 */
	public void setYLabelsColor(int scale, int color) {
		yLabelsColor = color;
	}

	public void setShowGrid(boolean show) {
		showGrid = show;
	}

	public void setShowGridY(boolean show) {
		showGridY = show;
	}

	public void setGridColor(int color) {
		gridColor = color;
	}

	/** How many numeric x labels to draw; 0 draws only the text labels. */
	public void setXLabels(int count) {
		xLabels = count;
	}

	public void setYLabels(int count) {
		yLabels = count;
	}

	/**
	 * Does nothing in this stub, whereas achartengine uses it to size the legend to fit.
	 */
	public void setFitLegend(boolean fit) {
	}

	public void setYLabelsAlign(Paint.Align align) {
		yLabelsAlign = align;
	}

	public void setPointSize(float size) {
		pointSize = size;
	}

	public void setLegendTextSize(float size) {
		legendTextSize = size;
	}

	public void setShowLegend(boolean show) {
		showLegend = show;
	}

	public void setAxisTitleTextSize(float size) {
		axisTitleTextSize = size;
	}

	/**
	 * Does nothing in this stub, which draws no chart title, unlike achartengine.
	 */
	public void setChartTitleTextSize(float size) {
	}

	public void setLabelsTextSize(float size) {
		labelsTextSize = size;
	}

	public void setMarginsColor(int color) {
		marginsColor = color;
	}

	/** Top, left, bottom, right. */
	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	public int getSeriesRendererCount() {
		return renderers.size();
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	/** Draws the chart into a w x h area: margins, grid, axes, labels, the series and the legend. */
	public void draw(Canvas canvas, int w, int h, XYMultipleSeriesDataset dataset) {
		int top = margins[0], left = margins[1], bottom = h - margins[2], right = w - margins[3];
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(marginsColor);
		canvas.drawRect(0, 0, w, h, paint);
		if (right <= left || bottom <= top)
			return;
		double xSpan = xMax - xMin == 0 ? 1 : xMax - xMin, ySpan = yMax - yMin == 0 ? 1 : yMax - yMin;
		paint.setTextSize(labelsTextSize);
		for (int i = 0; i <= yLabels && yLabels > 0; i++) {
			double v = yMin + ySpan * i / yLabels;
			float y = (float) (bottom - (v - yMin) / ySpan * (bottom - top));
			if (showGrid || showGridY) {
				paint.setColor(gridColor);
				canvas.drawLine(left, y, right, y, paint);
			}
			paint.setColor(yLabelsColor);
			paint.setTextAlign(yLabelsAlign);
			canvas.drawText(String.valueOf(Math.round(v)), left - 4, y, paint);
		}
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(xLabelsColor);
		for (int i = 0; i <= xLabels && xLabels > 0; i++) {
			double v = xMin + xSpan * i / xLabels;
			canvas.drawText(String.valueOf(Math.round(v)), (float) (left + (v - xMin) / xSpan * (right - left)), bottom + labelsTextSize, paint);
		}
		for (java.util.Map.Entry<Double, String> label : xTextLabels.entrySet()) {
			float x = (float) (left + (label.getKey() - xMin) / xSpan * (right - left));
			String[] lines = label.getValue().split("\n");
			for (int i = 0; i < lines.length; i++)
				canvas.drawText(lines[i], x, bottom + labelsTextSize * (i + 1), paint);
		}
		paint.setColor(axesColor);
		canvas.drawLine(left, top, left, bottom, paint);
		canvas.drawLine(left, bottom, right, bottom, paint);
		paint.setColor(labelsColor);
		paint.setTextSize(axisTitleTextSize);
		canvas.drawText(xTitle, (left + right) / 2f, h - 4, paint);
		canvas.drawText(yTitle, left / 2f, top + axisTitleTextSize, paint);
		float legendX = left;
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			// A series without a renderer is drawn with a default one here, whereas achartengine's
			// chart factory rejects a dataset and renderer whose series counts differ.
			XYSeriesRenderer r = s < renderers.size() ? renderers.get(s) : new XYSeriesRenderer();
			paint.setColor(r.color);
			paint.setStrokeWidth(r.lineWidth);
			paint.setTextSize(r.chartValuesTextSize);
			float px = 0, py = 0;
			for (int i = 0; i < series.getItemCount(); i++) {
				float x = (float) (left + (series.getX(i) - xMin) / xSpan * (right - left));
				float y = (float) (bottom - (series.getY(i) - yMin) / ySpan * (bottom - top));
				if (i > 0)
					canvas.drawLine(px, py, x, y, paint);
				paint.setStyle(r.fillPoints ? Paint.Style.FILL : Paint.Style.STROKE);
				canvas.drawCircle(x, y, pointSize, paint);
				paint.setStyle(Paint.Style.FILL);
				px = x;
				py = y;
			}
			if (showLegend) {
				paint.setTextSize(legendTextSize);
				paint.setTextAlign(Paint.Align.LEFT);
				canvas.drawRect(legendX, h - legendTextSize * 1.5f, legendX + legendTextSize, h - legendTextSize * 0.5f, paint);
				String title = series.getTitle() == null ? "" : series.getTitle();
				canvas.drawText(title, legendX + legendTextSize * 1.3f, h - legendTextSize * 0.5f, paint);
				legendX += legendTextSize * 2 + paint.measureText(title);
				paint.setTextAlign(Paint.Align.CENTER);
			}
		}
	}
}
