/*
 * Low-light setting that the capturer applies to each camera session.
 */
package org.webrtc

enum class CameraLowLightMode {
    OFF,
    ON,
    AUTO
}
