/*
 * Five ordered exposure bands covering 0 to 1, where adjacent bounds coincide.
 */
package org.webrtc

enum class ImageExposureLevel (val value: Int, val min: Float, val max: Float) {
    VERY_LOW(0, 0.0f, 0.075f),
    LOW(1, 0.075f, 0.15f),
    MEDIUM(2, 0.15f, 0.4f),
    HIGH(3, 0.4f, 0.75f),
    VERY_HIGH(4, 0.75f, 1.0f),
}
