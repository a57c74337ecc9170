/*
 * Keeps only the features both sides list, computed once as the intersection of the local and
 * remote lists; lookups then check that shared set.
 */
package com.eldalix.ttm.backend.common.tasks.stations;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.HashSet;
import java.util.List;

import pb.PbComm;

public class SupportedFeatures {
	public final ImmutableSet<PbComm.SupportedFeaturesType> features;

	public SupportedFeatures(List<PbComm.SupportedFeaturesType> local, List<PbComm.SupportedFeaturesType> remote) {
		// Duplicates in either list collapse, and a feature present on only one side is left out.
		this.features = ImmutableSet.copyOf( Sets.intersection( new HashSet<>(local), new HashSet<>(remote) ) );
	}

	/** supports, under the name the parent session asks it. */
	public final boolean isSupported(PbComm.SupportedFeaturesType feature) {
		return supports(feature);
	}

	public final boolean supports(PbComm.SupportedFeaturesType feature) {
		return features.contains(feature);
	}
}
