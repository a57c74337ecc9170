/*
 * Local SdpObserver subtype that adds no members, kept distinct from SdpCreateObserver.
 */
package com.eldalix.android.ttmonitor.communication.webrtc

import org.webrtc.SdpObserver

interface SdpSetObserver : SdpObserver
