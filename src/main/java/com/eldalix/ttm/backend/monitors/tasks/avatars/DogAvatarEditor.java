/*
 * Fixes AvatarEditor to DogDbAvatar; its constructor runs the base class's new-avatar path.
 */
package com.eldalix.ttm.backend.monitors.tasks.avatars;

import com.eldalix.ttm.backend.monitors.tasks.avatars.dao.DogDbAvatar;

public class DogAvatarEditor extends AvatarEditor<DogDbAvatar> {

    public DogAvatarEditor() {
    }

}
