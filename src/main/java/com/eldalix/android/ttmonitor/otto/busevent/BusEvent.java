/*
 * Empty common supertype that event classes such as WizardEvent extend.
 */
package com.eldalix.android.ttmonitor.otto.busevent;

public class BusEvent {
}
