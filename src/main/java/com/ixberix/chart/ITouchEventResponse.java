/*
 * Callback a listener implements to receive the GridChart whose touch event occurred.
 */
package com.ixberix.chart;

public interface ITouchEventResponse {
	void notifyEvent(GridChart chart);
}
