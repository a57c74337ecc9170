/*
 * Works out which protocol features both sides share. The local list holds eight fixed features,
 * plus lullabies and dog commands when the app configuration enables them. The constructor keeps
 * only the features that are also present in the list it is given, so duplicates in that list
 * collapse to one.
 */
package com.eldalix.ttm.backend.app.tasks.stations.helpers;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.eldalix.ttm.backend.app.TTMonitorApp;

import java.util.ArrayList;
import java.util.List;

import pb.PbComm.SupportedFeaturesType;

public class SupportedFeatures {
	public final ImmutableSet<SupportedFeaturesType> features;
	public SupportedFeatures(List<SupportedFeaturesType> features) {
		// only features supported by both sides
		this.features = ImmutableSet.copyOf(Sets.intersection(Sets.newHashSet(defaultFeatures()), Sets.newHashSet(features)));
	}

	public static ImmutableList<SupportedFeaturesType> defaultFeatures() {
		List<SupportedFeaturesType> temp = new ArrayList<>();
		temp.add(SupportedFeaturesType.WEBRTC_NATIVE_AV);
		temp.add(SupportedFeaturesType.WEBRTC_OUR_AV);
		temp.add(SupportedFeaturesType.ONLINE_BACKGROUND_MODE);
		temp.add(SupportedFeaturesType.MESSAGE_PACK);
		temp.add(SupportedFeaturesType.STATION_SYNC);
		temp.add(SupportedFeaturesType.WEBRTC_PERFECT_NEGOTIATION);
		temp.add(SupportedFeaturesType.VIDEO_RECORDING);
		temp.add(SupportedFeaturesType.VIDEO_SNAPSHOT);

		// The flags are read from the running app instance on every call, so the list reflects the
		// configuration at the moment it is built.
		if (TTMonitorApp.getInstance().monitorConfiguration.lullabiesEnabled) {
			temp.add(SupportedFeaturesType.LULLABIES);
		}

		if (TTMonitorApp.getInstance().monitorConfiguration.dogCommandsEnabled) {
			temp.add(SupportedFeaturesType.DOG_COMMANDS);
		}

		return ImmutableList.copyOf(temp);
	}
}
