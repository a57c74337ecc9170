package pb;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class PbCustomBaby {
  /**
   * Enums
   */
  public enum SkinColor
      implements Internal.EnumLite {
    FITZ_1(0),
    FITZ_2(1),
    FITZ_3(2),
    FITZ_4(3),
    FITZ_5(4),
    FITZ_6(5),
    UNRECOGNIZED(-1),
    ;

    public static SkinColor forNumber(int value) {
      switch (value) {
        case 0: return FITZ_1;
        case 1: return FITZ_2;
        case 2: return FITZ_3;
        case 3: return FITZ_4;
        case 4: return FITZ_5;
        case 5: return FITZ_6;
        default: return null;
      }
    }

    public final int getNumber() {
      if (this == UNRECOGNIZED) {
        throw new IllegalArgumentException(
            "Can't get the number of an unknown enum value.");
      }
      return number;
    }

    static {
      new Internal.EnumLiteMap<SkinColor>() {
        @Override
        public SkinColor findValueByNumber(int number) {
          return SkinColor.forNumber(number);
        }
      };
    }

      public static final class SkinColorVerifier implements
           Internal.EnumVerifier {
              static {
                new SkinColorVerifier();
              }
              @Override
              public boolean isInRange(int number) {
                return SkinColor.forNumber(number) != null;
              }
            }

      public final int number;

    private SkinColor(int value) {
      this.number = value;
    }
  }

  /**
   * Enum for avatar eye
   */
  public enum Eye
      implements Internal.EnumLite {
    EYE_0(0),
    EYE_1(1),
    EYE_2(2),
    UNRECOGNIZED(-1),
    ;

    public static Eye forNumber(int value) {
      switch (value) {
        case 0: return EYE_0;
        case 1: return EYE_1;
        case 2: return EYE_2;
        default: return null;
      }
    }

    public final int getNumber() {
      if (this == UNRECOGNIZED) {
        throw new IllegalArgumentException(
            "Can't get the number of an unknown enum value.");
      }
      return number;
    }

    static {
      new Internal.EnumLiteMap<Eye>() {
        @Override
        public Eye findValueByNumber(int number) {
          return Eye.forNumber(number);
        }
      };
    }

      public static final class EyeVerifier implements
           Internal.EnumVerifier {
              static {
                new EyeVerifier();
              }
              @Override
              public boolean isInRange(int number) {
                return Eye.forNumber(number) != null;
              }
            }

      public final int number;

    private Eye(int value) {
      this.number = value;
    }
  }

  /**
   * Enum for avatar hair
   */
  public enum Hair
      implements Internal.EnumLite {
    NO_HAIR(0),
    HAIR_0(1),
    HAIR_1(2),
    HAIR_2(3),
    HAIR_3(4),
    HAIR_4(5),
    UNRECOGNIZED(-1),
    ;

    public static Hair forNumber(int value) {
      switch (value) {
        case 0: return NO_HAIR;
        case 1: return HAIR_0;
        case 2: return HAIR_1;
        case 3: return HAIR_2;
        case 4: return HAIR_3;
        case 5: return HAIR_4;
        default: return null;
      }
    }

    public final int getNumber() {
      if (this == UNRECOGNIZED) {
        throw new IllegalArgumentException(
            "Can't get the number of an unknown enum value.");
      }
      return number;
    }

    static {
      new Internal.EnumLiteMap<Hair>() {
        @Override
        public Hair findValueByNumber(int number) {
          return Hair.forNumber(number);
        }
      };
    }

      public static final class HairVerifier implements
           Internal.EnumVerifier {
              static {
                new HairVerifier();
              }
              @Override
              public boolean isInRange(int number) {
                return Hair.forNumber(number) != null;
              }
            }

      public final int number;

    private Hair(int value) {
      this.number = value;
    }
  }

  /**
   * Enum for avatar cheek
   */
  public enum Cheek
      implements Internal.EnumLite {
    NO_CHEEK(0),
    CHEEK_0(1),
    CHEEK_1(2),
    CHEEK_2(3),
    UNRECOGNIZED(-1),
    ;

    public static Cheek forNumber(int value) {
      switch (value) {
        case 0: return NO_CHEEK;
        case 1: return CHEEK_0;
        case 2: return CHEEK_1;
        case 3: return CHEEK_2;
        default: return null;
      }
    }

    public final int getNumber() {
      if (this == UNRECOGNIZED) {
        throw new IllegalArgumentException(
            "Can't get the number of an unknown enum value.");
      }
      return number;
    }

    static {
      new Internal.EnumLiteMap<Cheek>() {
        @Override
        public Cheek findValueByNumber(int number) {
          return Cheek.forNumber(number);
        }
      };
    }

      public static final class CheekVerifier implements
           Internal.EnumVerifier {
              static {
                new CheekVerifier();
              }
              @Override
              public boolean isInRange(int number) {
                return Cheek.forNumber(number) != null;
              }
            }

      public final int number;

    private Cheek(int value) {
      this.number = value;
    }
  }

  /**
   * Enum for avatar nose
   */
  public enum Nose
      implements Internal.EnumLite {
    NOSE_0(0),
    NOSE_1(1),
    NOSE_2(2),
    UNRECOGNIZED(-1),
    ;

    public static Nose forNumber(int value) {
      switch (value) {
        case 0: return NOSE_0;
        case 1: return NOSE_1;
        case 2: return NOSE_2;
        default: return null;
      }
    }

    public final int getNumber() {
      if (this == UNRECOGNIZED) {
        throw new IllegalArgumentException(
            "Can't get the number of an unknown enum value.");
      }
      return number;
    }

    static {
      new Internal.EnumLiteMap<Nose>() {
        @Override
        public Nose findValueByNumber(int number) {
          return Nose.forNumber(number);
        }
      };
    }

      public static final class NoseVerifier implements
           Internal.EnumVerifier {
              static {
                new NoseVerifier();
              }
              @Override
              public boolean isInRange(int number) {
                return Nose.forNumber(number) != null;
              }
            }

      public final int number;

    private Nose(int value) {
      this.number = value;
    }
  }

  /**
   * Enum for avatar clothes
   */
  public enum Clothes
      implements Internal.EnumLite {
    NAPPY(0),
    BODY(1),
    PAJAMAS(2),
    FROG(3),
    FROG_NAPPY(4),
    BEAR(5),
    BEAR_NAPPY(6),
    UNRECOGNIZED(-1),
    ;

    public static Clothes forNumber(int value) {
      switch (value) {
        case 0: return NAPPY;
        case 1: return BODY;
        case 2: return PAJAMAS;
        case 3: return FROG;
        case 4: return FROG_NAPPY;
        case 5: return BEAR;
        case 6: return BEAR_NAPPY;
        default: return null;
      }
    }

    public final int getNumber() {
      if (this == UNRECOGNIZED) {
        throw new IllegalArgumentException(
            "Can't get the number of an unknown enum value.");
      }
      return number;
    }

    static {
      new Internal.EnumLiteMap<Clothes>() {
        @Override
        public Clothes findValueByNumber(int number) {
          return Clothes.forNumber(number);
        }
      };
    }

      public static final class ClothesVerifier implements
           Internal.EnumVerifier {
              static {
                new ClothesVerifier();
              }
              @Override
              public boolean isInRange(int number) {
                return Clothes.forNumber(number) != null;
              }
            }

      public final int number;

    private Clothes(int value) {
      this.number = value;
    }
  }

  /**
   * Enum for avatar accessory
   */
  public enum Accessory
      implements Internal.EnumLite {
    NO_ACCESSORY(0),
    BOW(1),
    CAP(2),
    HEADDRESS(3),
    FROG_CAP(4),
    BEAR_CAP(5),
    UNRECOGNIZED(-1),
    ;

    public static Accessory forNumber(int value) {
      switch (value) {
        case 0: return NO_ACCESSORY;
        case 1: return BOW;
        case 2: return CAP;
        case 3: return HEADDRESS;
        case 4: return FROG_CAP;
        case 5: return BEAR_CAP;
        default: return null;
      }
    }

    public final int getNumber() {
      if (this == UNRECOGNIZED) {
        throw new IllegalArgumentException(
            "Can't get the number of an unknown enum value.");
      }
      return number;
    }

    static {
      new Internal.EnumLiteMap<Accessory>() {
        @Override
        public Accessory findValueByNumber(int number) {
          return Accessory.forNumber(number);
        }
      };
    }

      public static final class AccessoryVerifier implements
           Internal.EnumVerifier {
              static {
                new AccessoryVerifier();
              }
              @Override
              public boolean isInRange(int number) {
                return Accessory.forNumber(number) != null;
              }
            }

      public final int number;

    private Accessory(int value) {
      this.number = value;
    }
  }

  /**
   * Enum for avatar hair color
   */
  public enum HairColor
      implements Internal.EnumLite {
    BRUNETTE(0),
    DARK_BROWN(1),
    BROWN(2),
    GINGER(3),
    BLOND(4),
    UNRECOGNIZED(-1),
    ;

    public static HairColor forNumber(int value) {
      switch (value) {
        case 0: return BRUNETTE;
        case 1: return DARK_BROWN;
        case 2: return BROWN;
        case 3: return GINGER;
        case 4: return BLOND;
        default: return null;
      }
    }

    public final int getNumber() {
      if (this == UNRECOGNIZED) {
        throw new IllegalArgumentException(
            "Can't get the number of an unknown enum value.");
      }
      return number;
    }

    static {
      new Internal.EnumLiteMap<HairColor>() {
        @Override
        public HairColor findValueByNumber(int number) {
          return HairColor.forNumber(number);
        }
      };
    }

      public static final class HairColorVerifier implements
           Internal.EnumVerifier {
              static {
                new HairColorVerifier();
              }
              @Override
              public boolean isInRange(int number) {
                return HairColor.forNumber(number) != null;
              }
            }

      public final int number;

    private HairColor(int value) {
      this.number = value;
    }
  }

  /**
   * Enum for dual avatar clothing color
   */
  public enum DualClothingColor
      implements Internal.EnumLite {
    GREEN_WITH_DARK_GREEN(0),
    WHITE_WITH_BLUE(1),
    WHITE_WITH_DARK_PINK(2),
    ORANGE_WITH_DARK_ORANGE(3),
    DARK_GREEN_WITH_LIGHT_GREEN(4),
    UNRECOGNIZED(-1),
    ;

    public static DualClothingColor forNumber(int value) {
      switch (value) {
        case 0: return GREEN_WITH_DARK_GREEN;
        case 1: return WHITE_WITH_BLUE;
        case 2: return WHITE_WITH_DARK_PINK;
        case 3: return ORANGE_WITH_DARK_ORANGE;
        case 4: return DARK_GREEN_WITH_LIGHT_GREEN;
        default: return null;
      }
    }

    public final int getNumber() {
      if (this == UNRECOGNIZED) {
        throw new IllegalArgumentException(
            "Can't get the number of an unknown enum value.");
      }
      return number;
    }

    static {
      new Internal.EnumLiteMap<DualClothingColor>() {
        @Override
        public DualClothingColor findValueByNumber(int number) {
          return DualClothingColor.forNumber(number);
        }
      };
    }

      public static final class DualClothingColorVerifier implements
           Internal.EnumVerifier {
              static {
                new DualClothingColorVerifier();
              }
              @Override
              public boolean isInRange(int number) {
                return DualClothingColor.forNumber(number) != null;
              }
            }

      public final int number;

    private DualClothingColor(int value) {
      this.number = value;
    }
  }

  /**
   * Enum for avatar clothing/accessory color
   */
  public enum SingleClothingColor
      implements Internal.EnumLite {
    VIOLET(0),
    DARK_PINK(1),
    PINK(2),
    ORANGE(3),
    YELLOW(4),
    GREEN(5),
    DARK_GREEN(6),
    LIGHT_BLUE(7),
    BLUE(8),
    GRAY(9),
    DARK_GRAY(10),
    LIGHT_GRAY(11),
    UNRECOGNIZED(-1),
    ;

    public static SingleClothingColor forNumber(int value) {
      switch (value) {
        case 0: return VIOLET;
        case 1: return DARK_PINK;
        case 2: return PINK;
        case 3: return ORANGE;
        case 4: return YELLOW;
        case 5: return GREEN;
        case 6: return DARK_GREEN;
        case 7: return LIGHT_BLUE;
        case 8: return BLUE;
        case 9: return GRAY;
        case 10: return DARK_GRAY;
        case 11: return LIGHT_GRAY;
        default: return null;
      }
    }

    public final int getNumber() {
      if (this == UNRECOGNIZED) {
        throw new IllegalArgumentException(
            "Can't get the number of an unknown enum value.");
      }
      return number;
    }

    static {
      new Internal.EnumLiteMap<SingleClothingColor>() {
        @Override
        public SingleClothingColor findValueByNumber(int number) {
          return SingleClothingColor.forNumber(number);
        }
      };
    }

      public static final class SingleClothingColorVerifier implements
           Internal.EnumVerifier {
              static {
                new SingleClothingColorVerifier();
              }
              @Override
              public boolean isInRange(int number) {
                return SingleClothingColor.forNumber(number) != null;
              }
            }

      public final int number;

    private SingleClothingColor(int value) {
      this.number = value;
    }
  }

  public static final class AvatarCustomization extends
      GeneratedMessageLite<
          AvatarCustomization, AvatarCustomization.Builder> implements
      AvatarCustomizationOrBuilder {
    private int clothesColorCase_ = 0;
    private Object clothesColor_;
    public enum ClothesColorCase {
      SINGLECLOTHESCOLOR,
      DUALCLOTHESCOLOR,
      CLOTHESCOLOR_NOT_SET,
      ;
    }

    public ClothesColorCase
    getClothesColorCase() {
      switch (clothesColorCase_) {
        case 0: return ClothesColorCase.CLOTHESCOLOR_NOT_SET;
        case 10: return ClothesColorCase.SINGLECLOTHESCOLOR;
        case 11: return ClothesColorCase.DUALCLOTHESCOLOR;
        default: return null;
      }
    }

    private void clearClothesColor() {
      clothesColorCase_ = 0;
      clothesColor_ = null;
    }

    public static final int SKINCOLOR_FIELD_NUMBER = 1;
    private int skinColor_;
    /**
     * SkinColor skinColor = 1;
     * @return The enum numeric value on the wire for skinColor.
     */
    public int getSkinColorValue() {
      return skinColor_;
    }
    /**
     * SkinColor skinColor = 1;
     * @return The skinColor.
     */
    public SkinColor getSkinColor() {
      SkinColor result = SkinColor.forNumber(skinColor_);
      return result == null ? SkinColor.UNRECOGNIZED : result;
    }
    /**
     * SkinColor skinColor = 1;
     * @param value The enum numeric value on the wire for skinColor to set.
     */
    private void setSkinColorValue(int value) {
      skinColor_ = value;
    }
    /**
     * SkinColor skinColor = 1;
     * @param value The skinColor to set.
     */
    private void setSkinColor(SkinColor value) {
      skinColor_ = value.getNumber();

    }
    /**
     * SkinColor skinColor = 1;
     */
    private void clearSkinColor() {

      skinColor_ = 0;
    }

    public static final int HAIRCOLOR_FIELD_NUMBER = 2;
    private int hairColor_;
    /**
     * HairColor hairColor = 2;
     * @return The enum numeric value on the wire for hairColor.
     */
    public int getHairColorValue() {
      return hairColor_;
    }
    /**
     * HairColor hairColor = 2;
     * @return The hairColor.
     */
    public HairColor getHairColor() {
      HairColor result = HairColor.forNumber(hairColor_);
      return result == null ? HairColor.UNRECOGNIZED : result;
    }
    /**
     * HairColor hairColor = 2;
     * @param value The enum numeric value on the wire for hairColor to set.
     */
    private void setHairColorValue(int value) {
      hairColor_ = value;
    }
    /**
     * HairColor hairColor = 2;
     * @param value The hairColor to set.
     */
    private void setHairColor(HairColor value) {
      hairColor_ = value.getNumber();

    }
    /**
     * HairColor hairColor = 2;
     */
    private void clearHairColor() {

      hairColor_ = 0;
    }

    public static final int HAIR_FIELD_NUMBER = 3;
    private int hair_;
    /**
     * Hair hair = 3;
     * @return The enum numeric value on the wire for hair.
     */
    public int getHairValue() {
      return hair_;
    }
    /**
     * Hair hair = 3;
     * @return The hair.
     */
    public Hair getHair() {
      Hair result = Hair.forNumber(hair_);
      return result == null ? Hair.UNRECOGNIZED : result;
    }
    /**
     * Hair hair = 3;
     * @param value The enum numeric value on the wire for hair to set.
     */
    private void setHairValue(int value) {
      hair_ = value;
    }
    /**
     * Hair hair = 3;
     * @param value The hair to set.
     */
    private void setHair(Hair value) {
      hair_ = value.getNumber();

    }
    /**
     * Hair hair = 3;
     */
    private void clearHair() {

      hair_ = 0;
    }

    public static final int EYE_FIELD_NUMBER = 4;
    private int eye_;
    /**
     * Eye eye = 4;
     * @return The enum numeric value on the wire for eye.
     */
    public int getEyeValue() {
      return eye_;
    }
    /**
     * Eye eye = 4;
     * @return The eye.
     */
    public Eye getEye() {
      Eye result = Eye.forNumber(eye_);
      return result == null ? Eye.UNRECOGNIZED : result;
    }
    /**
     * Eye eye = 4;
     * @param value The enum numeric value on the wire for eye to set.
     */
    private void setEyeValue(int value) {
      eye_ = value;
    }
    /**
     * Eye eye = 4;
     * @param value The eye to set.
     */
    private void setEye(Eye value) {
      eye_ = value.getNumber();

    }
    /**
     * Eye eye = 4;
     */
    private void clearEye() {

      eye_ = 0;
    }

    public static final int NOSE_FIELD_NUMBER = 5;
    private int nose_;
    /**
     * Nose nose = 5;
     * @return The enum numeric value on the wire for nose.
     */
    public int getNoseValue() {
      return nose_;
    }
    /**
     * Nose nose = 5;
     * @return The nose.
     */
    public Nose getNose() {
      Nose result = Nose.forNumber(nose_);
      return result == null ? Nose.UNRECOGNIZED : result;
    }
    /**
     * Nose nose = 5;
     * @param value The enum numeric value on the wire for nose to set.
     */
    private void setNoseValue(int value) {
      nose_ = value;
    }
    /**
     * Nose nose = 5;
     * @param value The nose to set.
     */
    private void setNose(Nose value) {
      nose_ = value.getNumber();

    }
    /**
     * Nose nose = 5;
     */
    private void clearNose() {

      nose_ = 0;
    }

    public static final int CHEEK_FIELD_NUMBER = 6;
    private int cheek_;
    /**
     * Cheek cheek = 6;
     * @return The enum numeric value on the wire for cheek.
     */
    public int getCheekValue() {
      return cheek_;
    }
    /**
     * Cheek cheek = 6;
     * @return The cheek.
     */
    public Cheek getCheek() {
      Cheek result = Cheek.forNumber(cheek_);
      return result == null ? Cheek.UNRECOGNIZED : result;
    }
    /**
     * Cheek cheek = 6;
     * @param value The enum numeric value on the wire for cheek to set.
     */
    private void setCheekValue(int value) {
      cheek_ = value;
    }
    /**
     * Cheek cheek = 6;
     * @param value The cheek to set.
     */
    private void setCheek(Cheek value) {
      cheek_ = value.getNumber();

    }
    /**
     * Cheek cheek = 6;
     */
    private void clearCheek() {

      cheek_ = 0;
    }

    public static final int CLOTHES_FIELD_NUMBER = 7;
    private int clothes_;
    /**
     * Clothes clothes = 7;
     * @return The enum numeric value on the wire for clothes.
     */
    public int getClothesValue() {
      return clothes_;
    }
    /**
     * Clothes clothes = 7;
     * @return The clothes.
     */
    public Clothes getClothes() {
      Clothes result = Clothes.forNumber(clothes_);
      return result == null ? Clothes.UNRECOGNIZED : result;
    }
    /**
     * Clothes clothes = 7;
     * @param value The enum numeric value on the wire for clothes to set.
     */
    private void setClothesValue(int value) {
      clothes_ = value;
    }
    /**
     * Clothes clothes = 7;
     * @param value The clothes to set.
     */
    private void setClothes(Clothes value) {
      clothes_ = value.getNumber();

    }
    /**
     * Clothes clothes = 7;
     */
    private void clearClothes() {

      clothes_ = 0;
    }

    public static final int ACCESSORY_FIELD_NUMBER = 8;
    private int accessory_;
    /**
     * Accessory accessory = 8;
     * @return The enum numeric value on the wire for accessory.
     */
    public int getAccessoryValue() {
      return accessory_;
    }
    /**
     * Accessory accessory = 8;
     * @return The accessory.
     */
    public Accessory getAccessory() {
      Accessory result = Accessory.forNumber(accessory_);
      return result == null ? Accessory.UNRECOGNIZED : result;
    }
    /**
     * Accessory accessory = 8;
     * @param value The enum numeric value on the wire for accessory to set.
     */
    private void setAccessoryValue(int value) {
      accessory_ = value;
    }
    /**
     * Accessory accessory = 8;
     * @param value The accessory to set.
     */
    private void setAccessory(Accessory value) {
      accessory_ = value.getNumber();

    }
    /**
     * Accessory accessory = 8;
     */
    private void clearAccessory() {

      accessory_ = 0;
    }

    public static final int ACCESSORYCOLOR_FIELD_NUMBER = 9;
    private int accessoryColor_;
    /**
     * SingleClothingColor accessoryColor = 9;
     * @return The enum numeric value on the wire for accessoryColor.
     */
    public int getAccessoryColorValue() {
      return accessoryColor_;
    }
    /**
     * SingleClothingColor accessoryColor = 9;
     * @return The accessoryColor.
     */
    public SingleClothingColor getAccessoryColor() {
      SingleClothingColor result = SingleClothingColor.forNumber(accessoryColor_);
      return result == null ? SingleClothingColor.UNRECOGNIZED : result;
    }
    /**
     * SingleClothingColor accessoryColor = 9;
     * @param value The enum numeric value on the wire for accessoryColor to set.
     */
    private void setAccessoryColorValue(int value) {
      accessoryColor_ = value;
    }
    /**
     * SingleClothingColor accessoryColor = 9;
     * @param value The accessoryColor to set.
     */
    private void setAccessoryColor(SingleClothingColor value) {
      accessoryColor_ = value.getNumber();

    }
    /**
     * SingleClothingColor accessoryColor = 9;
     */
    private void clearAccessoryColor() {

      accessoryColor_ = 0;
    }

    public static final int SINGLECLOTHESCOLOR_FIELD_NUMBER = 10;
    /**
     * SingleClothingColor singleClothesColor = 10;
     * @return Whether the singleClothesColor field is set.
     */
    public boolean hasSingleClothesColor() {
      return clothesColorCase_ == 10;
    }
    /**
     * SingleClothingColor singleClothesColor = 10;
     * @return The enum numeric value on the wire for singleClothesColor.
     */
    public int getSingleClothesColorValue() {
      if (clothesColorCase_ == 10) {
        return (Integer) clothesColor_;
      }
      return 0;
    }
    /**
     * SingleClothingColor singleClothesColor = 10;
     * @return The singleClothesColor.
     */
    public SingleClothingColor getSingleClothesColor() {
      if (clothesColorCase_ == 10) {
        SingleClothingColor result = SingleClothingColor.forNumber(
            (Integer) clothesColor_);
        return result == null ? SingleClothingColor.UNRECOGNIZED : result;
      }
      return SingleClothingColor.VIOLET;
    }
    /**
     * SingleClothingColor singleClothesColor = 10;
     * @param value The enum numeric value on the wire for singleClothesColor to set.
     */
    private void setSingleClothesColorValue(int value) {
      clothesColorCase_ = 10;
      clothesColor_ = value;
    }
    /**
     * SingleClothingColor singleClothesColor = 10;
     * @param value The singleClothesColor to set.
     */
    private void setSingleClothesColor(SingleClothingColor value) {
      clothesColor_ = value.getNumber();
      clothesColorCase_ = 10;

    }
    /**
     * SingleClothingColor singleClothesColor = 10;
     */
    private void clearSingleClothesColor() {
      if (clothesColorCase_ == 10) {
        clothesColorCase_ = 0;
        clothesColor_ = null;
      }
    }

    public static final int DUALCLOTHESCOLOR_FIELD_NUMBER = 11;
    /**
     * DualClothingColor dualClothesColor = 11;
     * @return Whether the dualClothesColor field is set.
     */
    public boolean hasDualClothesColor() {
      return clothesColorCase_ == 11;
    }
    /**
     * DualClothingColor dualClothesColor = 11;
     * @return The enum numeric value on the wire for dualClothesColor.
     */
    public int getDualClothesColorValue() {
      if (clothesColorCase_ == 11) {
        return (Integer) clothesColor_;
      }
      return 0;
    }
    /**
     * DualClothingColor dualClothesColor = 11;
     * @return The dualClothesColor.
     */
    public DualClothingColor getDualClothesColor() {
      if (clothesColorCase_ == 11) {
        DualClothingColor result = DualClothingColor.forNumber(
            (Integer) clothesColor_);
        return result == null ? DualClothingColor.UNRECOGNIZED : result;
      }
      return DualClothingColor.GREEN_WITH_DARK_GREEN;
    }
    /**
     * DualClothingColor dualClothesColor = 11;
     * @param value The enum numeric value on the wire for dualClothesColor to set.
     */
    private void setDualClothesColorValue(int value) {
      clothesColorCase_ = 11;
      clothesColor_ = value;
    }
    /**
     * DualClothingColor dualClothesColor = 11;
     * @param value The dualClothesColor to set.
     */
    private void setDualClothesColor(DualClothingColor value) {
      clothesColor_ = value.getNumber();
      clothesColorCase_ = 11;

    }
    /**
     * DualClothingColor dualClothesColor = 11;
     */
    private void clearDualClothesColor() {
      if (clothesColorCase_ == 11) {
        clothesColorCase_ = 0;
        clothesColor_ = null;
      }
    }

    public static AvatarCustomization parseFrom(
        ByteBuffer data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static AvatarCustomization parseFrom(
        ByteBuffer data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static AvatarCustomization parseFrom(ByteString data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static AvatarCustomization parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static AvatarCustomization parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }
    public static AvatarCustomization parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static AvatarCustomization parseFrom(InputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static AvatarCustomization parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static AvatarCustomization parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static AvatarCustomization parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static AvatarCustomization parseFrom(
        CodedInputStream input)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static AvatarCustomization parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return GeneratedMessageLite.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(AvatarCustomization prototype) {
      return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
        GeneratedMessageLite.Builder<
          AvatarCustomization, Builder> implements
        AvatarCustomizationOrBuilder {
      // Construct using PbCustomBaby.AvatarCustomization.newBuilder()
      public Builder() {
        super(AvatarCustomization.getDefault());
      }

      public Builder setSkinColor(SkinColor value) {
        copyOnWrite();
        instance.setSkinColor(value);
        return this;
      }

      public Builder setHairColor(HairColor value) {
        copyOnWrite();
        instance.setHairColor(value);
        return this;
      }

      public Builder setHair(Hair value) {
        copyOnWrite();
        instance.setHair(value);
        return this;
      }

      public Builder setEye(Eye value) {
        copyOnWrite();
        instance.setEye(value);
        return this;
      }

      public Builder setNose(Nose value) {
        copyOnWrite();
        instance.setNose(value);
        return this;
      }

      public Builder setCheek(Cheek value) {
        copyOnWrite();
        instance.setCheek(value);
        return this;
      }

      public Builder setClothes(Clothes value) {
        copyOnWrite();
        instance.setClothes(value);
        return this;
      }

      public Builder setAccessory(Accessory value) {
        copyOnWrite();
        instance.setAccessory(value);
        return this;
      }

      public Builder setAccessoryColor(SingleClothingColor value) {
        copyOnWrite();
        instance.setAccessoryColor(value);
        return this;
      }

      public Builder setSingleClothesColor(SingleClothingColor value) {
        copyOnWrite();
        instance.setSingleClothesColor(value);
        return this;
      }

      public Builder setDualClothesColor(DualClothingColor value) {
        copyOnWrite();
        instance.setDualClothesColor(value);
        return this;
      }

    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    public final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new AvatarCustomization();
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case BUILD_MESSAGE_INFO: {
            Object[] objects = new Object[] {
            "clothesColor_",
            "clothesColorCase_",
            "skinColor_",
            "hairColor_",
            "hair_",
            "eye_",
            "nose_",
            "cheek_",
            "clothes_",
            "accessory_",
            "accessoryColor_",
          };
          String info =
              "\0\u000b\u0001\0\u0001\u000b\u000b\0\0\0\u0001\f\u0002\f\u0003\f\u0004\f" +
              "\u0005\f\u0006\f\u0007\f\u0008\f\t\f\n?\0\u000b?\0";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          com.google.protobuf.Parser<AvatarCustomization> parser = PARSER;
          if (parser == null) {
            synchronized (AvatarCustomization.class) {
              parser = PARSER;
              if (parser == null) {
                parser =
                    new DefaultInstanceBasedParser<AvatarCustomization>(
                        DEFAULT_INSTANCE);
                PARSER = parser;
              }
            }
          }
          return parser;
      }
      case GET_MEMOIZED_IS_INITIALIZED: {
        return (byte) 1;
      }
      case SET_MEMOIZED_IS_INITIALIZED: {
        return null;
      }
      }
      throw new UnsupportedOperationException();
    }


    private static final AvatarCustomization DEFAULT_INSTANCE;
    static {
      AvatarCustomization defaultInstance = new AvatarCustomization();
      DEFAULT_INSTANCE = defaultInstance;
      GeneratedMessageLite.registerDefaultInstance(
        AvatarCustomization.class, defaultInstance);
    }

    public static AvatarCustomization getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    public static AvatarCustomization getDefault() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<AvatarCustomization> PARSER;

    public static com.google.protobuf.Parser<AvatarCustomization> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }


public static void applySkinColor(AvatarCustomization avatar, SkinColor skinColor) {
  avatar.setSkinColor(skinColor);
}
public static void applyHairColor(AvatarCustomization avatar, HairColor hairColor) {
  avatar.setHairColor(hairColor);
}
public static void applyHair(AvatarCustomization avatar, Hair hair) {
  avatar.setHair(hair);
}
public static void applyEye(AvatarCustomization avatar, Eye eye) {
  avatar.setEye(eye);
}
public static void applyNose(AvatarCustomization avatar, Nose nose) {
  avatar.setNose(nose);
}
public static void applyCheek(AvatarCustomization avatar, Cheek cheek) {
  avatar.setCheek(cheek);
}
public static void applyClothes(AvatarCustomization avatar, Clothes clothes) {
  avatar.setClothes(clothes);
}
public static void applyAccessory(AvatarCustomization avatar, Accessory accessory) {
  avatar.setAccessory(accessory);
}
public static void applyAccessoryColor(AvatarCustomization avatar, SingleClothingColor accessoryColor) {
  avatar.setAccessoryColor(accessoryColor);
}
public static void applySingleClothesColor(AvatarCustomization avatar, SingleClothingColor colour) {
  avatar.setSingleClothesColor(colour);
}
public static void applyDualClothesColor(AvatarCustomization avatar, DualClothingColor colour) {
  avatar.setDualClothesColor(colour);
}

  }
  public interface AvatarCustomizationOrBuilder extends
      MessageLiteOrBuilder {


  }

}
