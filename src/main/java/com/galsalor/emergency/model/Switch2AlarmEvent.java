/*
 * Empty event type with no fields; it carries no data beyond its type.
 */
package com.galsalor.emergency.model;

public class Switch2AlarmEvent {
}
