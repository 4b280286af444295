/*
 * Bus message with no data; receiving one is the whole signal.
 */
package com.vellavan.prestige.app.events;

public class DismissAllPopupsEvent {
}
