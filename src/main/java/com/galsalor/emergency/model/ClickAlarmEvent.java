/*
 * Empty marker event that MonitoringFragment posts on the default EventBus when the alarm entry is
 * tapped.
 */
package com.galsalor.emergency.model;

public class ClickAlarmEvent {
}
