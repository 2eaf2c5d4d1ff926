// Small working replacement of achartengine (not served here): the point shapes of a line chart.
package org.achartengine.chart;

public enum PointStyle {
	CIRCLE
}
