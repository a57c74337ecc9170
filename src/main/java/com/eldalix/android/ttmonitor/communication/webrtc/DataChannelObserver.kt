/*
 * Local interface for WebRTC DataChannel.Observer that adds no members.
 */
package com.eldalix.android.ttmonitor.communication.webrtc

import org.webrtc.DataChannel

interface DataChannelObserver : DataChannel.Observer
