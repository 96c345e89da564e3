/*
 * Contract for registering listeners and telling all of them about a chart's touch events.
 */
package com.ixberix.chart;

public interface ITouchEventNotify {
	
	void addNotify(ITouchEventResponse notify);
	
	void removeNotify(int index);
	
	void removeAllNotify();

	void notifyEventAll(GridChart chart);
}
