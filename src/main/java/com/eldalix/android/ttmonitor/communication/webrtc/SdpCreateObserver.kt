/*
 * Local SdpObserver subtype that adds no members, kept distinct from SdpSetObserver.
 */
package com.eldalix.android.ttmonitor.communication.webrtc

import org.webrtc.SdpObserver

interface SdpCreateObserver : SdpObserver
