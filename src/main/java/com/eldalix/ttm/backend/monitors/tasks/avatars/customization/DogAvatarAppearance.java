package com.eldalix.ttm.backend.monitors.tasks.avatars.customization;

import javax.annotation.Nonnull;

/**
 * A pet avatar's look: its breed.
 */
public final class DogAvatarAppearance implements AvatarAppearance {
    @Nonnull
    public final DogBreed breed;

    public DogAvatarAppearance(@Nonnull DogBreed breed) {
        this.breed = breed;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DogAvatarAppearance && ((DogAvatarAppearance) o).breed == breed;
    }

    @Override
    public int hashCode() {
        return breed.hashCode();
    }

    /** The breed, under the name the avatar views and the foreground notification read it. */
    @Nonnull
    public DogBreed getDogBreed() {
        return breed;
    }
}
