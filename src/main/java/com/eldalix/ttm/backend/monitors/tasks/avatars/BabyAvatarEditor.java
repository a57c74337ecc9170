/*
 * Fixes AvatarEditor to BabyDbAvatar; its constructor runs the base class's new-avatar path.
 */
package com.eldalix.ttm.backend.monitors.tasks.avatars;

import com.eldalix.ttm.backend.monitors.tasks.avatars.dao.BabyDbAvatar;

public class BabyAvatarEditor extends AvatarEditor<BabyDbAvatar> {

    public BabyAvatarEditor() {
    }

}
