package com.eldalix.ttm.backend.common.video;

import javax.annotation.Nonnull;

public interface VideoConditionMeterListener {

    void onVideoConditionChanged(@Nonnull VideoCondition videoCondition);
}
