/*
 * AvatarsManager bound to BabyDbAvatar, so its editors and lists use that type.
 */
package com.eldalix.ttm.backend.monitors.tasks.avatars;

import com.eldalix.ttm.backend.monitors.tasks.avatars.dao.BabyDbAvatar;

public class BabyAvatarsManager extends AvatarsManager<BabyDbAvatar> {
}
