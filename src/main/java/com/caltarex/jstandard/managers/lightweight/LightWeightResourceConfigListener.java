/*
 * Copies changed timeout and pool-size settings into LightWeightResourceManager's static fields,
 * which registers this listener when that class initializes. Pool-size changes keep core no
 * greater than maximum, then resize the live thread pool.
 */
package com.caltarex.jstandard.managers.lightweight;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.configuration.event.ConfigurationEvent;
import org.apache.commons.configuration.event.ConfigurationListener;

/**
 * This class listens to changes to resource configuration and according affect
 * certain items for light weight manager - Thread pool size etc.
 * 
 */
public class LightWeightResourceConfigListener implements
		ConfigurationListener {

	public void configurationChanged(ConfigurationEvent event) {
		// Only the after-update event is handled, so the value read is the one now stored.
		if (event.isBeforeUpdate()) {
			return;
		}

		int eventType = event.getType();

		switch (eventType) {
		case HierarchicalConfiguration.EVENT_ADD_PROPERTY:
		case HierarchicalConfiguration.EVENT_SET_PROPERTY:
			String propName = event.getPropertyName();
			if ((propName != null)
					&& propName.equalsIgnoreCase(LightWeightConfig.CONNECTION_TIMEOUT
							.toString())) {
				// The new value must be an Integer, or the cast throws ClassCastException.
				LightWeightResourceManager.CONNECTION_TIMEOUT = (Integer) event
						.getPropertyValue();
			} else if ((propName != null)
					&& propName.equalsIgnoreCase(LightWeightConfig.READ_TIMEOUT
							.toString())) {
				LightWeightResourceManager.READ_TIMEOUT = (Integer) event
						.getPropertyValue();
			} else if ((propName != null)
					&& propName.equalsIgnoreCase(LightWeightConfig.CORE_POOL_SIZE
							.toString())) {
				int size = (Integer) event.getPropertyValue();
				// A core size above the maximum lifts the maximum too; core 20 with maximum 10
				// makes both 20.
				if (size > LightWeightResourceManager.MAXIMUM_THREAD_POOL_SIZE)
					LightWeightResourceManager.MAXIMUM_THREAD_POOL_SIZE = size;
				LightWeightResourceManager.THREAD_POOL_SIZE = size;
				LightWeightResourceManager.reAdjustThreadPool();
			} else if ((propName != null)
					&& propName.equalsIgnoreCase(LightWeightConfig.MAXIMUM_POOL_SIZE
							.toString())) {
				int size = (Integer) event.getPropertyValue();
				// Likewise, maximum 5 with core 10 pulls core down to 5.
				if (size < LightWeightResourceManager.THREAD_POOL_SIZE)
					LightWeightResourceManager.THREAD_POOL_SIZE = size;
				LightWeightResourceManager.MAXIMUM_THREAD_POOL_SIZE = size;
				LightWeightResourceManager.reAdjustThreadPool();
			}

			break;
		}
	}
}
