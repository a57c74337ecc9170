/*
 * AvatarsManager bound to DogDbAvatar, so its editors and lists use that type.
 */
package com.eldalix.ttm.backend.monitors.tasks.avatars;

import com.eldalix.ttm.backend.monitors.tasks.avatars.dao.DogDbAvatar;

public class DogAvatarsManager extends AvatarsManager<DogDbAvatar> {
}
