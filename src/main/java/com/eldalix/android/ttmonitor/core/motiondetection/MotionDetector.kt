/*
 * Declares MotionDetector, an empty interface with no members.
 */
package com.eldalix.android.ttmonitor.core.motiondetection

interface MotionDetector
