package com.eldalix.ttm.backend.monitors.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.eldalix.ttm.backend.common.core.db.CommonDatabase;
import com.eldalix.ttm.backend.monitors.app.MonitorsDatabase;
import com.eldalix.ttm.backend.monitors.database.model.BaseDbAvatar;
import com.eldalix.ttm.backend.monitors.tasks.avatars.ParseAvatar;
import com.eldalix.ttm.backend.monitors.tasks.avatars.PreferredAvatarProperties;
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.Accessory;
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.BabyAvatarAppearance;
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.ClothingColor;
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.Clothes;
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.DogBreed;
import com.eldalix.ttm.backend.monitors.tasks.avatars.customization.Hair;
import com.eldalix.ttm.backend.monitors.tasks.avatars.dao.BabyDbAvatar;
import com.eldalix.ttm.backend.monitors.tasks.avatars.dao.DogDbAvatar;
import com.eldalix.ttm.backend.monitors.types.Sex;
import com.eldalix.ttm.backend.monitors.types.SkinColor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Avatars keep their look (baby parts, pet breed) through the database, keyed by server id. */
@RunWith(RobolectricTestRunner.class)
public class AvatarsDaoTest {

    @Before
    public void openDatabase() {
        CommonDatabase.instance = new MonitorsDatabase();
    }

    @After
    public void resetKind() {
        AvatarsDao.modelClass = BabyDbAvatar.class;
    }

    @Test
    public void babyLookAndSkinColorAreReadBack() {
        BabyDbAvatar avatar = new BabyDbAvatar();
        avatar.set(BaseDbAvatar.serverId, "avatar1");
        avatar.setSex(Sex.FEMALE);
        avatar.skinColor = SkinColor.DARK_BROWN;
        // a dual color for the clothes goes into the proto's other oneof case
        avatar.appearance = new BabyAvatarAppearance(SkinColor.DARK_BROWN, Accessory.CAP, ClothingColor.GREEN,
                Clothes.FROG, ClothingColor.WHITE_WITH_BLUE, avatar.appearance.cheek, avatar.appearance.eye,
                avatar.appearance.nose, Hair.NOTHING, avatar.appearance.hairColor);
        avatar.updateSerialized();
        new AvatarsDao().save(avatar);

        BabyDbAvatar read = (BabyDbAvatar) new AvatarsDao().getAvatar("avatar1");
        assertEquals(avatar.appearance, read.getAppearance());
        assertEquals(SkinColor.DARK_BROWN, read.skinColor);
        assertEquals(Sex.FEMALE, read.getSex());
        assertNull(new AvatarsDao().getAvatar("avatar2"));
    }

    @Test
    public void saveReplacesTheRowWithTheSameServerId() {
        BabyDbAvatar first = new BabyDbAvatar();
        first.set(BaseDbAvatar.serverId, "avatar1");
        new AvatarsDao().save(first);
        BabyDbAvatar again = new BabyDbAvatar();
        again.set(BaseDbAvatar.serverId, "avatar1");
        again.set(BaseDbAvatar.name, "Anna");
        new AvatarsDao().save(again);

        assertEquals(1, new AvatarsDao().getAvatars().size());
        assertEquals("Anna", new AvatarsDao().getAvatar("avatar1").getName());
    }

    @Test
    public void babyWithoutStoredLookGetsTheDefaultOfItsSexInItsSkinColor() {
        BabyDbAvatar avatar = new BabyDbAvatar();
        avatar.set(BaseDbAvatar.serverId, "avatar1");
        avatar.setSex(Sex.FEMALE);
        avatar.skinColor = SkinColor.BROWN;
        avatar.updateSerialized();
        avatar.set(BaseDbAvatar.avatarCustomization, null);
        new AvatarsDao().save(avatar);

        BabyDbAvatar read = (BabyDbAvatar) new AvatarsDao().getAvatar("avatar1");
        assertEquals(BabyAvatarAppearance.defaultForSex(Sex.FEMALE).withSkinColor(SkinColor.BROWN), read.appearance);
    }

    @Test
    public void preferredAvatarIsTheFirstStoredOneElseABoyOfLightSkin() {
        PreferredAvatarProperties none = new PreferredAvatarProperties();
        assertEquals(Sex.MALE, none.sex);
        assertEquals(SkinColor.LIGHT, none.skinColor);

        BabyDbAvatar avatar = new BabyDbAvatar();
        avatar.set(BaseDbAvatar.serverId, "avatar1");
        avatar.setSex(Sex.FEMALE);
        avatar.skinColor = SkinColor.MEDIUM;
        avatar.appearance = avatar.appearance.withSkinColor(SkinColor.MEDIUM);
        avatar.updateSerialized();
        new AvatarsDao().save(avatar);
        PreferredAvatarProperties first = new PreferredAvatarProperties();
        assertEquals(Sex.FEMALE, first.sex);
        assertEquals(SkinColor.MEDIUM, first.skinColor);
    }

    @Test
    public void cloudAvatarBecomesALocalAvatarOnlyWithItsRequiredFields() throws Exception {
        org.json.JSONObject json = new org.json.JSONObject()
                .put("objectId", "avatar7").put("name", "Eva").put("sex", "FEMALE").put("deleted", false)
                .put("moreDataJson", new org.json.JSONObject().put("skinColor", SkinColor.BROWN.value));
        BabyDbAvatar avatar = (BabyDbAvatar) new ParseAvatar(json).toDbAvatar();
        assertEquals("avatar7", avatar.getServerId());
        assertEquals(Sex.FEMALE, avatar.getSex());
        assertEquals(SkinColor.BROWN, avatar.skinColor);
        assertEquals("avatar7", ParseAvatar.toMap(avatar).get("avatarId"));

        json.remove("deleted");
        assertNull(new ParseAvatar(json).toDbAvatar());
    }

    @Test
    public void petBreedIsReadBackAndAnUnknownBreedFallsBackToDefault() {
        AvatarsDao.modelClass = DogDbAvatar.class;
        DogDbAvatar dog = new DogDbAvatar();
        dog.set(BaseDbAvatar.serverId, "avatar1");
        dog.breed = "Husky mix";
        dog.appearance = new com.eldalix.ttm.backend.monitors.tasks.avatars.customization.DogAvatarAppearance(DogBreed.HUSKY);
        dog.updateSerialized();
        new AvatarsDao().save(dog);

        DogDbAvatar read = (DogDbAvatar) new AvatarsDao().getAvatar("avatar1");
        assertEquals(DogBreed.HUSKY, read.appearance.breed);
        assertEquals("Husky mix", read.breed);

        // breed number 999 is carried by no breed
        read.parseAppearance(com.google.common.io.BaseEncoding.base64().encode(new byte[]{0x08, (byte) 0xE7, 0x07}));
        assertEquals(DogBreed.DEFAULT, read.appearance.breed);
    }
}
