package pb;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class PbCustomDog {

    public static final class AvatarCustomization
            extends GeneratedMessageLite<AvatarCustomization, AvatarCustomization.Builder>
            implements AvatarCustomizationOrBuilder {

        public static final int BREEDAPPEARANCE_FIELD_NUMBER = 1;
        private static final AvatarCustomization DEFAULT_INSTANCE;
        private static volatile Parser<AvatarCustomization> PARSER;
        private int breedAppearance_;

        static {
            DEFAULT_INSTANCE = new AvatarCustomization();
            GeneratedMessageLite.registerDefaultInstance(AvatarCustomization.class, DEFAULT_INSTANCE);
        }

        private AvatarCustomization() {
        }

        public static void applyBreedAppearance(AvatarCustomization avatarCustomization, BreedAppearance breedAppearance) {
            avatarCustomization.setBreedAppearance(breedAppearance);
        }

        public static AvatarCustomization defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private void clearBreedAppearance() {
            this.breedAppearance_ = 0;
        }

        public static AvatarCustomization getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static AvatarCustomization parseDelimitedFrom(InputStream inputStream) throws IOException {
            return (AvatarCustomization) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static AvatarCustomization parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
            return (AvatarCustomization) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
        }

        public static Parser<AvatarCustomization> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        private void setBreedAppearance(BreedAppearance breedAppearance) {
            this.breedAppearance_ = breedAppearance.getNumber();
        }

        private void setBreedAppearanceValue(int i) {
            this.breedAppearance_ = i;
        }

        @Override
        public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object obj, Object obj2) {
            switch (methodToInvoke.ordinal()) {
                case 0:
                    return (byte) 1;
                case 1:
                    return null;
                case 2:
                    Object[] objArr = {"breedAppearance_"};
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\f", objArr);
                case 3:
                    return new AvatarCustomization();
                case 4:
                    return new Builder();
                case 5:
                    return DEFAULT_INSTANCE;
                case 6:
                    Parser<AvatarCustomization> parser = PARSER;
                    if (parser != null) {
                        return parser;
                    }
                    synchronized (AvatarCustomization.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                    return parser;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        public BreedAppearance getBreedAppearance() {
            BreedAppearance forNumber = BreedAppearance.forNumber(this.breedAppearance_);
            return forNumber == null ? BreedAppearance.UNRECOGNIZED : forNumber;
        }

        public int getBreedAppearanceValue() {
            return this.breedAppearance_;
        }

        public static Builder newBuilder(AvatarCustomization avatarCustomization) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(avatarCustomization);
        }

        public static AvatarCustomization parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return (AvatarCustomization) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static AvatarCustomization parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return (AvatarCustomization) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
        }

        public static AvatarCustomization parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
            return (AvatarCustomization) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
        }

        public static AvatarCustomization parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return (AvatarCustomization) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
        }

        public static AvatarCustomization parseFrom(byte[] bArr) throws InvalidProtocolBufferException {
            return (AvatarCustomization) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr);
        }

        public static AvatarCustomization parseFrom(byte[] bArr, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return (AvatarCustomization) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr, extensionRegistryLite);
        }

        public static AvatarCustomization parseFrom(InputStream inputStream) throws IOException {
            return (AvatarCustomization) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static AvatarCustomization parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return (AvatarCustomization) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static AvatarCustomization parseFrom(CodedInputStream codedInputStream) throws IOException {
            return (AvatarCustomization) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
        }

        public static AvatarCustomization parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return (AvatarCustomization) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
        }

        public static final class Builder extends GeneratedMessageLite.Builder<AvatarCustomization, Builder> implements AvatarCustomizationOrBuilder {
            public Builder() {
                super(AvatarCustomization.defaultInstance());
            }

            public Builder setBreedAppearance(BreedAppearance value) {
                copyOnWrite();
                instance.setBreedAppearance(value);
                return this;
            }
        }
    }

    public enum BreedAppearance implements Internal.EnumLite {
        DEFAULT(0),
        AUSTRALIAN_SHEPHERD(1),
        AUSTRALIAN_SHEPHERD_BROWN(2),
        BEAGLE(3),
        BOERBOEL(4),
        BORDER_COLLIE(5),
        BORDER_COLLIE_BROWN(6),
        BOXER(7),
        BULLDOG(8),
        BULLTERIER(9),
        CHIHUAHUA(10),
        CHOW_CHOW(11),
        DALMATIAN(12),
        DALMATIAN_BROWN(13),
        DALMATIAN_REDDISH(14),
        DASCHUND(15),
        DOBERMAN(16),
        GERMAN_SHEPHERD(17),
        GOLDEN_RETRIEVER(18),
        GOLDEN_RETRIEVER_BROWN(19),
        HUSKY(20),
        MASTIFF(21),
        MASTIFF_WHITE(22),
        POODLE(23),
        POODLE_SMALL(24),
        PUG(25),
        ROTTWEILER(26),
        SHIBA_INU(27),
        CAT(1000),
        BUNNY(1001),
        PARROT(1002),
        UNRECOGNIZED(-1);

        public final int number;

        static {
            new Internal.EnumLiteMap<BreedAppearance>() {
                @Override
                public final BreedAppearance findValueByNumber(int i) {
                    return BreedAppearance.forNumber(i);
                }
            };
        }

        private BreedAppearance(int i) {
            this.number = i;
        }

        public static BreedAppearance forNumber(int i) {
            if (i == 1000) {
                return CAT;
            }
            if (i == 1001) {
                return BUNNY;
            }
            if (i == 1002) {
                return PARROT;
            }
            switch (i) {
                case 0:
                    return DEFAULT;
                case 1:
                    return AUSTRALIAN_SHEPHERD;
                case 2:
                    return AUSTRALIAN_SHEPHERD_BROWN;
                case 3:
                    return BEAGLE;
                case 4:
                    return BOERBOEL;
                case 5:
                    return BORDER_COLLIE;
                case 6:
                    return BORDER_COLLIE_BROWN;
                case 7:
                    return BOXER;
                case 8:
                    return BULLDOG;
                case 9:
                    return BULLTERIER;
                case 10:
                    return CHIHUAHUA;
                case 11:
                    return CHOW_CHOW;
                case 12:
                    return DALMATIAN;
                case 13:
                    return DALMATIAN_BROWN;
                case 14:
                    return DALMATIAN_REDDISH;
                case 15:
                    return DASCHUND;
                case 16:
                    return DOBERMAN;
                case 17:
                    return GERMAN_SHEPHERD;
                case 18:
                    return GOLDEN_RETRIEVER;
                case 19:
                    return GOLDEN_RETRIEVER_BROWN;
                case 20:
                    return HUSKY;
                case 21:
                    return MASTIFF;
                case 22:
                    return MASTIFF_WHITE;
                case 23:
                    return POODLE;
                case 24:
                    return POODLE_SMALL;
                case 25:
                    return PUG;
                case 26:
                    return ROTTWEILER;
                case 27:
                    return SHIBA_INU;
                default:
                    return null;
            }
        }

        @Override
        public final int getNumber() {
            if (this != UNRECOGNIZED) {
                return this.number;
            }
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }

        public static final class BreedAppearanceVerifier implements Internal.EnumVerifier {
            static {
                new BreedAppearanceVerifier();
            }

            @Override
            public final boolean isInRange(int i) {
                return BreedAppearance.forNumber(i) != null;
            }
        }
    }

    public interface AvatarCustomizationOrBuilder extends MessageLiteOrBuilder {
    }
}
