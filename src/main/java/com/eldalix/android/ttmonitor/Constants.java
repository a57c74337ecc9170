/*
 * Empty class that declares no constants or other members.
 */
package com.eldalix.android.ttmonitor;

public class Constants {
}
