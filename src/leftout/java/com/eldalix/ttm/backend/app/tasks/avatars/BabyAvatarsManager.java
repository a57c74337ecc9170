package com.eldalix.ttm.backend.app.tasks.avatars;

import com.eldalix.ttm.backend.app.tasks.avatars.dao.BabyDbAvatar;

/**
 * Avatar manager typed to BabyDbAvatar; all behavior comes from AvatarsManager.
 */
public class BabyAvatarsManager extends AvatarsManager<BabyDbAvatar> {
}
