package pb;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapEntryLite;
import com.google.protobuf.MapFieldLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.WireFormat;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class PbAppState {

    public static final class State extends GeneratedMessageLite<State, State.Builder> implements PbAppState.StateOrBuilder {
        public static final int SELECTEDSCREEN_FIELD_NUMBER = 1;
        public static final int PARENTSTATION_FIELD_NUMBER = 10;
        public static final int BABYSTATION_FIELD_NUMBER = 11;
        private int screenDataCase_ = 0;
        private Object screenData_;
        private int selectedScreen_;
        private static final State DEFAULT_INSTANCE;
        private static volatile Parser<State> PARSER;

        private State()  {
        }

        public static void setSelectedScreenOf(final State message, final State.Screen value)  {
            message.setSelectedScreen(value);
        }

        public static void setParentStationOf(final State message, final ParentStationState value)  {
            message.setParentStation(value);
        }

        public static void setBabyStationOf(final State message, final BabyStationState value)  {
            message.setBabyStation(value);
        }

        public enum ScreenDataCase {
            PARENTSTATION,
            BABYSTATION,
            SCREENDATA_NOT_SET;
        }
        public enum Screen implements Internal.EnumLite {
            MAIN_SCREEN(0),
            BABY_STATION(1),
            PARENT_STATION(2),
            UNRECOGNIZED(-1);
            public final int value;

            static  {
                new Internal.EnumLiteMap<Screen>()  {
                    @Override
                    public Screen findValueByNumber(final int number)  {
                        final Screen result;
                        switch (number) {
                            case 0:
                                result = MAIN_SCREEN;
                                break;
                            case 1:
                                result = BABY_STATION;
                                break;
                            case 2:
                                result = PARENT_STATION;
                                break;
                            default:
                                result = null;
                        }
                        return result;
                    }
                };
            }

            private Screen(final int value)  {
                this.value = value;
            }

            @Override
            public int getNumber()  {
                if (this == UNRECOGNIZED) {
                    throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
                }
                return value;
            }

            public static Screen forNumber(final int value)  {
                final Screen result;
                switch (value) {
                    case 0:
                        result = MAIN_SCREEN;
                        break;
                    case 1:
                        result = BABY_STATION;
                        break;
                    case 2:
                        result = PARENT_STATION;
                        break;
                    default:
                        result = null;
                }
                return result;
            }

            public static final class ScreenVerifier implements Internal.EnumVerifier {
                static  {
                    new ScreenVerifier();
                }

                @Override
                public boolean isInRange(final int number)  {
                    return forNumber(number) != null;
                }
            }
        }

        private void clearScreenData()  {
            this.screenDataCase_ = 0;
            this.screenData_ = null;
        }

        public ScreenDataCase getScreenDataCase()  {
            switch (this.screenDataCase_) {
                case 0:
                    return ScreenDataCase.SCREENDATA_NOT_SET;
                case 10:
                    return ScreenDataCase.PARENTSTATION;
                case 11:
                    return ScreenDataCase.BABYSTATION;
                default:
                    return null;
            }
        }

        public State.Screen getSelectedScreen()  {
            State.Screen result = Screen.forNumber(this.selectedScreen_);
            if (result == null) {
                result = Screen.UNRECOGNIZED;
            }
            return result;
        }

        public int getSelectedScreenValue()  {
            return this.selectedScreen_;
        }

        private void setSelectedScreenValue(final int value)  {
            this.selectedScreen_ = value;
        }

        private void setSelectedScreen(final State.Screen value)  {
            this.selectedScreen_ = value.getNumber();
        }

        private void clearSelectedScreen()  {
            this.selectedScreen_ = 0;
        }

        public boolean hasParentStation()  {
            return this.screenDataCase_ == 10;
        }

        public ParentStationState getParentStation()  {
            if (this.screenDataCase_ == 10) {
                return (ParentStationState)this.screenData_;
            }
            return ParentStationState.getDefaultInstance();
        }

        private void setParentStation(final ParentStationState value)  {
            value.getClass();
            this.screenData_ = value;
            this.screenDataCase_ = 10;
        }

        private void mergeParentStation(final ParentStationState value)  {
            value.getClass();
            if (this.screenDataCase_ == 10 && this.screenData_ != ParentStationState.getDefaultInstance()) {
                this.screenData_ = ParentStationState.newBuilder((ParentStationState)this.screenData_).mergeFrom(value).buildPartial();
            } else {
                this.screenData_ = value;
            }
            this.screenDataCase_ = 10;
        }

        private void clearParentStation()  {
            if (this.screenDataCase_ == 10) {
                this.screenDataCase_ = 0;
                this.screenData_ = null;
            }
        }

        public boolean hasBabyStation()  {
            return this.screenDataCase_ == 11;
        }

        public BabyStationState getBabyStation()  {
            if (this.screenDataCase_ == 11) {
                return (BabyStationState)this.screenData_;
            }
            return BabyStationState.getDefaultInstance();
        }

        private void setBabyStation(final BabyStationState value)  {
            value.getClass();
            this.screenData_ = value;
            this.screenDataCase_ = 11;
        }

        private void mergeBabyStation(final BabyStationState value)  {
            value.getClass();
            if (this.screenDataCase_ == 11 && this.screenData_ != BabyStationState.getDefaultInstance()) {
                this.screenData_ = BabyStationState.newBuilder((BabyStationState)this.screenData_).mergeFrom(value).buildPartial();
            } else {
                this.screenData_ = value;
            }
            this.screenDataCase_ = 11;
        }

        private void clearBabyStation()  {
            if (this.screenDataCase_ == 11) {
                this.screenDataCase_ = 0;
                this.screenData_ = null;
            }
        }

        public static State parseFrom(final ByteBuffer data) throws InvalidProtocolBufferException  {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static State parseFrom(final ByteBuffer data, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException  {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static State parseFrom(final ByteString data) throws InvalidProtocolBufferException  {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static State parseFrom(final ByteString data, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException  {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static State parseFrom(final byte[] data) throws InvalidProtocolBufferException  {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static State parseFrom(final byte[] data, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException  {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static State parseFrom(final InputStream input) throws IOException  {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static State parseFrom(final InputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException  {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static State parseDelimitedFrom(final InputStream input) throws IOException  {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static State parseDelimitedFrom(final InputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException  {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static State parseFrom(final CodedInputStream input) throws IOException  {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static State parseFrom(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException  {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Parser<State> parser()  {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public static State.Builder newBuilder()  {
            return (State.Builder)DEFAULT_INSTANCE.createBuilder();
        }

        public static State.Builder newBuilder(final State message)  {
            return (State.Builder)DEFAULT_INSTANCE.createBuilder(message);
        }

        @Override
        public final Object dynamicMethod(final GeneratedMessageLite.MethodToInvoke method, final Object arg0, final Object arg1)  {
            final Object object;
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    object = new State();
                    break;
                case NEW_BUILDER:
                    object = new State.Builder();
                    break;
                case BUILD_MESSAGE_INFO:
                    final Object[] objects = {"screenData_", "screenDataCase_", "selectedScreen_", ParentStationState.class, BabyStationState.class};
                    object = newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0003\u0001\u0000\u0001\u000b\u0003\u0000\u0000\u0000\u0001\f\n<\u0000\u000b<\u0000", objects);
                    break;
                case GET_DEFAULT_INSTANCE:
                    object = DEFAULT_INSTANCE;
                    break;
                case GET_PARSER:
                    Parser<State> parser = PARSER;
                    if (parser == null)  {
                        synchronized (State.class) {
                            parser = PARSER;
                            if (parser == null)  {
                                parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    object = parser;
                    break;
                case GET_MEMOIZED_IS_INITIALIZED:
                    object = Byte.valueOf((byte) 1);
                    break;
                case SET_MEMOIZED_IS_INITIALIZED:
                    object = null;
                    break;
                default:
                    throw new UnsupportedOperationException();
            }
            return object;
        }

        public static State getDefaultState()  {
            return DEFAULT_INSTANCE;
        }

        public static State getDefaultInstance()  {
            return DEFAULT_INSTANCE;
        }

        static {
            final State result = new State();
            DEFAULT_INSTANCE = result;
            GeneratedMessageLite.registerDefaultInstance(State.class, result);
        }

        public static final class Builder extends GeneratedMessageLite.Builder<State, State.Builder> implements PbAppState.StateOrBuilder {
            public Builder()  {
                super(State.getDefaultState());
            }

            public final Builder setBabyStation(final BabyStationState value)  {
                copyOnWrite();
                State.setBabyStationOf(instance, value);
                return this;
            }

            public final void setParentStation2(final ParentStationState.Builder value)  {
                copyOnWrite();
                State.setParentStationOf(instance, value.build());
            }
        }
    }

    public interface StateOrBuilder extends MessageLiteOrBuilder {
    }

    public static final class BabyStationState extends GeneratedMessageLite<BabyStationState, BabyStationState.Builder> implements PbAppState.BabyStationStateOrBuilder {
        public static final int MONITORINGID_FIELD_NUMBER = 1;
        public static final int CONNECTEDBABYSTATIONS_FIELD_NUMBER = 2;
        public static final int LATESTACTIVITY_FIELD_NUMBER = 3;
        private MapFieldLite<String, ConnectedBabyStationState> connectedBabyStations_;
        private String monitoringId_;
        private long latestActivity_;
        private static final BabyStationState DEFAULT_INSTANCE;
        private static volatile Parser<BabyStationState> PARSER;

        private BabyStationState()  {
            this.connectedBabyStations_ = MapFieldLite.<String, ConnectedBabyStationState>emptyMapField();
            this.monitoringId_ = "";
        }

        public static void setMonitoringIdOf(final BabyStationState message, final String value)  {
            message.setMonitoringId(value);
        }

        public static Map getMutableConnectedBabyStationsOf(final BabyStationState message)  {
            return message.getMutableConnectedBabyStationsMap();
        }

        public String getMonitoringId()  {
            return this.monitoringId_;
        }

        public ByteString getMonitoringIdBytes()  {
            return ByteString.copyFromUtf8(this.monitoringId_);
        }

        private void setMonitoringId(final String value)  {
            value.getClass();
            this.monitoringId_ = value;
        }

        private void setMonitoringIdBytes(final ByteString value)  {
            checkByteStringIsUtf8(value);
            this.monitoringId_ = value.toStringUtf8();
        }

        private void clearMonitoringId()  {
            this.monitoringId_ = getDefaultInstance().getMonitoringId();
        }

        @Deprecated
        public Map<String, ConnectedBabyStationState> getConnectedBabyStations()  {
            return getConnectedBabyStationsMap();
        }

        public int getConnectedBabyStationsCount()  {
            return internalGetConnectedBabyStations().size();
        }

        public boolean containsConnectedBabyStations(final String key)  {
            key.getClass();
            return internalGetConnectedBabyStations().containsKey(key);
        }

        public Map<String, ConnectedBabyStationState> getConnectedBabyStationsMap()  {
            return Collections.unmodifiableMap(internalGetConnectedBabyStations());
        }

        public ConnectedBabyStationState getConnectedBabyStationsOrDefault(final String key, final ConnectedBabyStationState defaultValue)  {
            key.getClass();
            final MapFieldLite<String, ConnectedBabyStationState> map = internalGetConnectedBabyStations();
            return map.containsKey(key) ? map.get(key) : defaultValue;
        }

        public ConnectedBabyStationState getConnectedBabyStationsOrThrow(final String key)  {
            key.getClass();
            final MapFieldLite<String, ConnectedBabyStationState> map = internalGetConnectedBabyStations();
            if (!map.containsKey(key)) {
                throw new IllegalArgumentException();
            }
            return map.get(key);
        }

        private MapFieldLite<String, ConnectedBabyStationState> internalGetConnectedBabyStations()  {
            return this.connectedBabyStations_;
        }

        private MapFieldLite<String, ConnectedBabyStationState> internalGetMutableConnectedBabyStations()  {
            MapFieldLite<String, ConnectedBabyStationState> result = this.connectedBabyStations_;
            if (!result.isMutable()) {
                this.connectedBabyStations_ = result.mutableCopy();
                result = this.connectedBabyStations_;
            }
            return result;
        }

        private Map<String, ConnectedBabyStationState> getMutableConnectedBabyStationsMap()  {
            return internalGetMutableConnectedBabyStations();
        }

        public long getLatestActivity()  {
            return this.latestActivity_;
        }

        private void setLatestActivity(final long value)  {
            this.latestActivity_ = value;
        }

        private void clearLatestActivity()  {
            this.latestActivity_ = 0L;
        }

        public static BabyStationState parseFrom(final ByteBuffer data) throws InvalidProtocolBufferException  {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static BabyStationState parseFrom(final ByteBuffer data, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException  {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static BabyStationState parseFrom(final ByteString data) throws InvalidProtocolBufferException  {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static BabyStationState parseFrom(final ByteString data, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException  {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static BabyStationState parseFrom(final byte[] data) throws InvalidProtocolBufferException  {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static BabyStationState parseFrom(final byte[] data, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException  {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static BabyStationState parseFrom(final InputStream input) throws IOException  {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static BabyStationState parseFrom(final InputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException  {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static BabyStationState parseDelimitedFrom(final InputStream input) throws IOException  {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static BabyStationState parseDelimitedFrom(final InputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException  {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static BabyStationState parseFrom(final CodedInputStream input) throws IOException  {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static BabyStationState parseFrom(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException  {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Parser<BabyStationState> parser()  {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public static BabyStationState.Builder newBuilder()  {
            return (BabyStationState.Builder)DEFAULT_INSTANCE.createBuilder();
        }

        public static BabyStationState.Builder newBuilder(final BabyStationState message)  {
            return (BabyStationState.Builder)DEFAULT_INSTANCE.createBuilder(message);
        }

        @Override
        public final Object dynamicMethod(final GeneratedMessageLite.MethodToInvoke method, final Object arg0, final Object arg1)  {
            final Object object;
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    object = new BabyStationState();
                    break;
                case NEW_BUILDER:
                    object = new BabyStationState.Builder();
                    break;
                case BUILD_MESSAGE_INFO:
                    final Object[] objects = {"monitoringId_", "connectedBabyStations_", PbAppState.BabyStationState.ConnectedBabyStationsDefaultEntryHolder.defaultEntry, "latestActivity_"};
                    object = newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0001\u0000\u0000\u0001\u0208\u00022\u0003\u0002", objects);
                    break;
                case GET_DEFAULT_INSTANCE:
                    object = DEFAULT_INSTANCE;
                    break;
                case GET_PARSER:
                    Parser<BabyStationState> parser = PARSER;
                    if (parser == null)  {
                        synchronized (BabyStationState.class) {
                            parser = PARSER;
                            if (parser == null)  {
                                parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    object = parser;
                    break;
                case GET_MEMOIZED_IS_INITIALIZED:
                    object = Byte.valueOf((byte) 1);
                    break;
                case SET_MEMOIZED_IS_INITIALIZED:
                    object = null;
                    break;
                default:
                    throw new UnsupportedOperationException();
            }
            return object;
        }

        public static BabyStationState getDefaultState()  {
            return DEFAULT_INSTANCE;
        }

        public static BabyStationState getDefaultInstance()  {
            return DEFAULT_INSTANCE;
        }

        static {
            final BabyStationState result = new BabyStationState();
            DEFAULT_INSTANCE = result;
            GeneratedMessageLite.registerDefaultInstance(BabyStationState.class, result);
        }

        public static final class Builder extends GeneratedMessageLite.Builder<BabyStationState, BabyStationState.Builder> implements PbAppState.BabyStationStateOrBuilder {
            public Builder()  {
                super(BabyStationState.getDefaultState());
            }

            public final Builder setMonitoringId(final String value)  {
                copyOnWrite();
                BabyStationState.setMonitoringIdOf(instance, value);
                return this;
            }

            public final Builder putConnectedBabyStations(final String key, final ConnectedBabyStationState value)  {
                copyOnWrite();
                BabyStationState.getMutableConnectedBabyStationsOf(instance).put(key, value);
                return this;
            }
        }

        public static final class ConnectedBabyStationsDefaultEntryHolder {
            public static final MapEntryLite<String, ConnectedBabyStationState> defaultEntry;

            static  {
                defaultEntry = MapEntryLite.newDefaultInstance(WireFormat.FieldType.STRING, "", WireFormat.FieldType.MESSAGE, ConnectedBabyStationState.getDefaultInstance());
            }
        }

        public interface ConnectedBabyStationStateOrBuilder extends MessageLiteOrBuilder {
        }

        public static final class ConnectedBabyStationState extends GeneratedMessageLite<ConnectedBabyStationState, ConnectedBabyStationState.Builder> implements PbAppState.BabyStationState.ConnectedBabyStationStateOrBuilder {
            public static final int JID_FIELD_NUMBER = 1;
            public static final int SUPPORTEDFEATURES_FIELD_NUMBER = 2;
            public static final int PARENTSTATIONSTATE_FIELD_NUMBER = 3;
            public static final int PARENTSTATIONVERSION_FIELD_NUMBER = 4;
            public static final int PARENTSTATIONBUILD_FIELD_NUMBER = 5;
            public static final int PARENTSTATIONPLATFORM_FIELD_NUMBER = 6;
            private int supportedFeaturesMemoizedSerializedSize = -1;
            private String jid_ = "";
            private Internal.IntList supportedFeatures_ = emptyIntList();
            private ByteString parentStationState_;
            private String parentStationVersion_;
            private String parentStationBuild_;
            private String parentStationPlatform_;
            private static final ConnectedBabyStationState DEFAULT_INSTANCE;
            private static volatile Parser<ConnectedBabyStationState> PARSER;

            private ConnectedBabyStationState()  {
                this.parentStationState_ = ByteString.EMPTY;
                this.parentStationVersion_ = "";
                this.parentStationBuild_ = "";
                this.parentStationPlatform_ = "";
            }

            public static void setJidOf(final String value, final ConnectedBabyStationState message)  {
                message.setJid(value);
            }

            public static void addAllSupportedFeaturesOf(final ConnectedBabyStationState message, final ArrayList values)  {
                message.addAllSupportedFeatures(values);
            }

            public static void setParentStationStateOf(final ConnectedBabyStationState message, final ByteString value)  {
                message.setParentStationState(value);
            }

            public static void setParentStationVersionOf(final String value, final ConnectedBabyStationState message)  {
                message.setParentStationVersion(value);
            }

            public static void setParentStationBuildOf(final String value, final ConnectedBabyStationState message)  {
                message.setParentStationBuild(value);
            }

            public static void setParentStationPlatformOf(final String value, final ConnectedBabyStationState message)  {
                message.setParentStationPlatform(value);
            }

            public String getJid()  {
                return this.jid_;
            }

            public ByteString getJidBytes()  {
                return ByteString.copyFromUtf8(this.jid_);
            }

            private void setJid(final String value)  {
                value.getClass();
                this.jid_ = value;
            }

            private void setJidBytes(final ByteString value)  {
                checkByteStringIsUtf8(value);
                this.jid_ = value.toStringUtf8();
            }

            private void clearJid()  {
                this.jid_ = getDefaultInstance().getJid();
            }

            public List<Integer> getSupportedFeaturesList()  {
                return this.supportedFeatures_;
            }

            public int getSupportedFeaturesCount()  {
                return this.supportedFeatures_.size();
            }

            public int getSupportedFeatures(final int index)  {
                return this.supportedFeatures_.getInt(index);
            }

            private void ensureSupportedFeaturesIsMutable()  {
                Internal.IntList result = this.supportedFeatures_;
                if (!result.isModifiable()) {
                    this.supportedFeatures_ = GeneratedMessageLite.mutableCopy(result);
                }
            }

            private void setSupportedFeatures(final int index, final int value)  {
                this.ensureSupportedFeaturesIsMutable();
                this.supportedFeatures_.setInt(index, value);
            }

            private void addSupportedFeatures(final int value)  {
                this.ensureSupportedFeaturesIsMutable();
                this.supportedFeatures_.addInt(value);
            }

            private void addAllSupportedFeatures(final Iterable<? extends Integer> values)  {
                this.ensureSupportedFeaturesIsMutable();
                AbstractMessageLite.addAll(values, this.supportedFeatures_);
            }

            private void clearSupportedFeatures()  {
                this.supportedFeatures_ = emptyIntList();
            }

            public ByteString getParentStationState()  {
                return this.parentStationState_;
            }

            private void setParentStationState(final ByteString value)  {
                value.getClass();
                this.parentStationState_ = value;
            }

            private void clearParentStationState()  {
                this.parentStationState_ = getDefaultInstance().getParentStationState();
            }

            public String getParentStationVersion()  {
                return this.parentStationVersion_;
            }

            public ByteString getParentStationVersionBytes()  {
                return ByteString.copyFromUtf8(this.parentStationVersion_);
            }

            private void setParentStationVersion(final String value)  {
                value.getClass();
                this.parentStationVersion_ = value;
            }

            private void setParentStationVersionBytes(final ByteString value)  {
                checkByteStringIsUtf8(value);
                this.parentStationVersion_ = value.toStringUtf8();
            }

            private void clearParentStationVersion()  {
                this.parentStationVersion_ = getDefaultInstance().getParentStationVersion();
            }

            public String getParentStationBuild()  {
                return this.parentStationBuild_;
            }

            public ByteString getParentStationBuildBytes()  {
                return ByteString.copyFromUtf8(this.parentStationBuild_);
            }

            private void setParentStationBuild(final String value)  {
                value.getClass();
                this.parentStationBuild_ = value;
            }

            private void setParentStationBuildBytes(final ByteString value)  {
                checkByteStringIsUtf8(value);
                this.parentStationBuild_ = value.toStringUtf8();
            }

            private void clearParentStationBuild()  {
                this.parentStationBuild_ = getDefaultInstance().getParentStationBuild();
            }

            public String getParentStationPlatform()  {
                return this.parentStationPlatform_;
            }

            public ByteString getParentStationPlatformBytes()  {
                return ByteString.copyFromUtf8(this.parentStationPlatform_);
            }

            private void setParentStationPlatform(final String value)  {
                value.getClass();
                this.parentStationPlatform_ = value;
            }

            private void setParentStationPlatformBytes(final ByteString value)  {
                checkByteStringIsUtf8(value);
                this.parentStationPlatform_ = value.toStringUtf8();
            }

            private void clearParentStationPlatform()  {
                this.parentStationPlatform_ = getDefaultInstance().getParentStationPlatform();
            }

            public static ConnectedBabyStationState parseFrom(final ByteBuffer data) throws InvalidProtocolBufferException  {
                return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
            }

            public static ConnectedBabyStationState parseFrom(final ByteBuffer data, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException  {
                return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
            }

            public static ConnectedBabyStationState parseFrom(final ByteString data) throws InvalidProtocolBufferException  {
                return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
            }

            public static ConnectedBabyStationState parseFrom(final ByteString data, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException  {
                return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
            }

            public static ConnectedBabyStationState parseFrom(final byte[] data) throws InvalidProtocolBufferException  {
                return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
            }

            public static ConnectedBabyStationState parseFrom(final byte[] data, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException  {
                return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
            }

            public static ConnectedBabyStationState parseFrom(final InputStream input) throws IOException  {
                return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
            }

            public static ConnectedBabyStationState parseFrom(final InputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException  {
                return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
            }

            public static ConnectedBabyStationState parseDelimitedFrom(final InputStream input) throws IOException  {
                return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
            }

            public static ConnectedBabyStationState parseDelimitedFrom(final InputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException  {
                return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
            }

            public static ConnectedBabyStationState parseFrom(final CodedInputStream input) throws IOException  {
                return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
            }

            public static ConnectedBabyStationState parseFrom(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException  {
                return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
            }

            public static Parser<ConnectedBabyStationState> parser()  {
                return DEFAULT_INSTANCE.getParserForType();
            }

            public static ConnectedBabyStationState.Builder newBuilder()  {
                return (ConnectedBabyStationState.Builder)DEFAULT_INSTANCE.createBuilder();
            }

            public static ConnectedBabyStationState.Builder newBuilder(final ConnectedBabyStationState message)  {
                return (ConnectedBabyStationState.Builder)DEFAULT_INSTANCE.createBuilder(message);
            }

            @Override
            public final Object dynamicMethod(final GeneratedMessageLite.MethodToInvoke method, final Object arg0, final Object arg1)  {
                final Object object;
                switch (method) {
                    case NEW_MUTABLE_INSTANCE:
                        object = new ConnectedBabyStationState();
                        break;
                    case NEW_BUILDER:
                        object = new ConnectedBabyStationState.Builder();
                        break;
                    case BUILD_MESSAGE_INFO:
                        final Object[] objects = {"jid_", "supportedFeatures_", "parentStationState_", "parentStationVersion_", "parentStationBuild_", "parentStationPlatform_"};
                        object = newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0006\u0000\u0000\u0001\u0006\u0006\u0000\u0001\u0000\u0001\u0208\u0002'\u0003\n\u0004\u0208\u0005\u0208\u0006\u0208", objects);
                        break;
                    case GET_DEFAULT_INSTANCE:
                        object = DEFAULT_INSTANCE;
                        break;
                    case GET_PARSER:
                        Parser<ConnectedBabyStationState> parser = PARSER;
                        if (parser == null)  {
                            synchronized (ConnectedBabyStationState.class) {
                                parser = PARSER;
                                if (parser == null)  {
                                    parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                    PARSER = parser;
                                }
                            }
                        }
                        object = parser;
                        break;
                    case GET_MEMOIZED_IS_INITIALIZED:
                        object = Byte.valueOf((byte) 1);
                        break;
                    case SET_MEMOIZED_IS_INITIALIZED:
                        object = null;
                        break;
                    default:
                        throw new UnsupportedOperationException();
                }
                return object;
            }

            public static ConnectedBabyStationState getDefaultState()  {
                return DEFAULT_INSTANCE;
            }

            public static ConnectedBabyStationState getDefaultInstance()  {
                return DEFAULT_INSTANCE;
            }

            static {
                final ConnectedBabyStationState result = new ConnectedBabyStationState();
                DEFAULT_INSTANCE = result;
                GeneratedMessageLite.registerDefaultInstance(ConnectedBabyStationState.class, result);
            }

            public static final class Builder extends GeneratedMessageLite.Builder<ConnectedBabyStationState, ConnectedBabyStationState.Builder> implements PbAppState.BabyStationState.ConnectedBabyStationStateOrBuilder {
                public Builder()  {
                    super(ConnectedBabyStationState.getDefaultState());
                }

                public final Builder setJid(final String value)  {
                    copyOnWrite();
                    ConnectedBabyStationState.setJidOf(value, instance);
                    return this;
                }

                public final Builder addAllSupportedFeatures(final ArrayList values)  {
                    copyOnWrite();
                    ConnectedBabyStationState.addAllSupportedFeaturesOf(instance, values);
                    return this;
                }

                public final Builder setParentStationState(final ByteString value)  {
                    copyOnWrite();
                    ConnectedBabyStationState.setParentStationStateOf(instance, value);
                    return this;
                }

                public final Builder setParentStationVersion(final String value)  {
                    copyOnWrite();
                    ConnectedBabyStationState.setParentStationVersionOf(value, instance);
                    return this;
                }

                public final Builder setParentStationBuild(final String value)  {
                    copyOnWrite();
                    ConnectedBabyStationState.setParentStationBuildOf(value, instance);
                    return this;
                }

                public final Builder setParentStationPlatform(final String value)  {
                    copyOnWrite();
                    ConnectedBabyStationState.setParentStationPlatformOf(value, instance);
                    return this;
                }
            }
        }
    }

    public interface BabyStationStateOrBuilder extends MessageLiteOrBuilder {
    }

    public static final class ParentStationState extends GeneratedMessageLite<ParentStationState, ParentStationState.Builder> implements PbAppState.ParentStationStateOrBuilder {
        public static final int CONNECTEDPARENTSTATIONS_FIELD_NUMBER = 1;
        public static final int PERSONSTATIONDISPLAYTYPE_FIELD_NUMBER = 2;
        private int personStationDisplayType_;
        private MapFieldLite<String, ConnectedParentStationState> connectedParentStations_;
        private static final ParentStationState DEFAULT_INSTANCE;
        private static volatile Parser<ParentStationState> PARSER;

        private ParentStationState()  {
            this.connectedParentStations_ = MapFieldLite.<String, ConnectedParentStationState>emptyMapField();
        }

        public static Map getMutableConnectedParentStationsOf(final ParentStationState message)  {
            return message.getMutableConnectedParentStationsMap();
        }

        public static void setPersonStationDisplayTypeOf(final ParentStationState message, final ParentStationDisplayType value)  {
            message.setPersonStationDisplayType(value);
        }

        public boolean containsConnectedParentStations(final String key)  {
            key.getClass();
            return internalGetConnectedParentStations().containsKey(key);
        }

        @Deprecated
        public Map<String, ConnectedParentStationState> getConnectedParentStations()  {
            return getConnectedParentStationsMap();
        }

        public int getConnectedParentStationsCount()  {
            return internalGetConnectedParentStations().size();
        }

        public Map<String, ConnectedParentStationState> getConnectedParentStationsMap()  {
            return Collections.unmodifiableMap(internalGetConnectedParentStations());
        }

        public ConnectedParentStationState getConnectedParentStationsOrDefault(final String key, final ConnectedParentStationState defaultValue)  {
            key.getClass();
            final MapFieldLite<String, ConnectedParentStationState> map = internalGetConnectedParentStations();
            return map.containsKey(key) ? map.get(key) : defaultValue;
        }

        public ConnectedParentStationState getConnectedParentStationsOrThrow(final String key)  {
            key.getClass();
            final MapFieldLite<String, ConnectedParentStationState> map = internalGetConnectedParentStations();
            if (!map.containsKey(key)) {
                throw new IllegalArgumentException();
            }
            return map.get(key);
        }

        private MapFieldLite<String, ConnectedParentStationState> internalGetConnectedParentStations()  {
            return this.connectedParentStations_;
        }

        private MapFieldLite<String, ConnectedParentStationState> internalGetMutableConnectedParentStations()  {
            MapFieldLite<String, ConnectedParentStationState> result = this.connectedParentStations_;
            if (!result.isMutable()) {
                this.connectedParentStations_ = result.mutableCopy();
                result = this.connectedParentStations_;
            }
            return result;
        }

        private Map<String, ConnectedParentStationState> getMutableConnectedParentStationsMap()  {
            return internalGetMutableConnectedParentStations();
        }

        public int getPersonStationDisplayTypeValue()  {
            return this.personStationDisplayType_;
        }

        private void setPersonStationDisplayTypeValue(final int value)  {
            this.personStationDisplayType_ = value;
        }

        public ParentStationDisplayType getPersonStationDisplayType()  {
            ParentStationDisplayType result = null;
            switch (this.personStationDisplayType_) {
                case 0:
                    result = ParentStationDisplayType.SINGLE_STATION_VIEW;
                    break;
                case 1:
                    result = ParentStationDisplayType.DASHBOARD;
                    break;
                default:
                    result = null;
            }
            return result == null ? ParentStationDisplayType.UNRECOGNIZED : result;
        }

        private void setPersonStationDisplayType(final ParentStationDisplayType value)  {
            this.personStationDisplayType_ = value.getNumber();
        }

        private void clearPersonStationDisplayType()  {
            this.personStationDisplayType_ = 0;
        }

        public static ParentStationState parseFrom(final ByteBuffer data) throws InvalidProtocolBufferException  {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static ParentStationState parseFrom(final ByteBuffer data, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException  {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static ParentStationState parseFrom(final ByteString data) throws InvalidProtocolBufferException  {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static ParentStationState parseFrom(final ByteString data, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException  {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static ParentStationState parseFrom(final byte[] data) throws InvalidProtocolBufferException  {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static ParentStationState parseFrom(final byte[] data, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException  {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static ParentStationState parseFrom(final InputStream input) throws IOException  {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static ParentStationState parseFrom(final InputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException  {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static ParentStationState parseDelimitedFrom(final InputStream input) throws IOException  {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static ParentStationState parseDelimitedFrom(final InputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException  {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static ParentStationState parseFrom(final CodedInputStream input) throws IOException  {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static ParentStationState parseFrom(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException  {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Parser<ParentStationState> parser()  {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public static ParentStationState.Builder newBuilder()  {
            return (ParentStationState.Builder)DEFAULT_INSTANCE.createBuilder();
        }

        public static ParentStationState.Builder newBuilder(final ParentStationState message)  {
            return (ParentStationState.Builder)DEFAULT_INSTANCE.createBuilder(message);
        }

        @Override
        public final Object dynamicMethod(final GeneratedMessageLite.MethodToInvoke method, final Object arg0, final Object arg1)  {
            final Object object;
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    object = new ParentStationState();
                    break;
                case NEW_BUILDER:
                    object = new ParentStationState.Builder();
                    break;
                case BUILD_MESSAGE_INFO:
                    final Object[] objects = {"connectedParentStations_", PbAppState.ParentStationState.ConnectedParentStationsDefaultEntryHolder.defaultEntry, "personStationDisplayType_"};
                    object = newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0001\u0000\u0000\u00012\u0002\f", objects);
                    break;
                case GET_DEFAULT_INSTANCE:
                    object = DEFAULT_INSTANCE;
                    break;
                case GET_PARSER:
                    Parser<ParentStationState> parser = PARSER;
                    if (parser == null)  {
                        synchronized (ParentStationState.class) {
                            parser = PARSER;
                            if (parser == null)  {
                                parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    object = parser;
                    break;
                case GET_MEMOIZED_IS_INITIALIZED:
                    object = Byte.valueOf((byte) 1);
                    break;
                case SET_MEMOIZED_IS_INITIALIZED:
                    object = null;
                    break;
                default:
                    throw new UnsupportedOperationException();
            }
            return object;
        }

        public static ParentStationState getDefaultState()  {
            return DEFAULT_INSTANCE;
        }

        public static ParentStationState getDefaultInstance()  {
            return DEFAULT_INSTANCE;
        }

        static {
            final ParentStationState result = new ParentStationState();
            DEFAULT_INSTANCE = result;
            GeneratedMessageLite.registerDefaultInstance(ParentStationState.class, result);
        }

        public static final class Builder extends GeneratedMessageLite.Builder<ParentStationState, ParentStationState.Builder> implements PbAppState.ParentStationStateOrBuilder {
            public Builder()  {
                super(ParentStationState.getDefaultState());
            }
        }

        public enum ParentStationDisplayType implements Internal.EnumLite {
            SINGLE_STATION_VIEW(0),
            DASHBOARD(1),
            UNRECOGNIZED(-1);
            public final int value;

            static  {
                new Internal.EnumLiteMap<ParentStationDisplayType>()  {
                    @Override
                    public ParentStationDisplayType findValueByNumber(final int number)  {
                        final ParentStationDisplayType result;
                        switch (number) {
                            case 0:
                                result = SINGLE_STATION_VIEW;
                                break;
                            case 1:
                                result = DASHBOARD;
                                break;
                            default:
                                result = null;
                        }
                        return result;
                    }
                };
            }

            private ParentStationDisplayType(final int value)  {
                this.value = value;
            }

            @Override
            public int getNumber()  {
                if (this == UNRECOGNIZED) {
                    throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
                }
                return value;
            }

            public static final class ParentStationDisplayTypeVerifier implements Internal.EnumVerifier {
                static  {
                    new ParentStationDisplayTypeVerifier();
                }

                @Override
                public boolean isInRange(final int number)  {
                    final ParentStationDisplayType result;
                    switch (number) {
                        case 0:
                            result = SINGLE_STATION_VIEW;
                            break;
                        case 1:
                            result = DASHBOARD;
                            break;
                        default:
                            result = null;
                    }
                    return result != null;
                }
            }
        }

        public static final class ConnectedParentStationsDefaultEntryHolder {
            public static final MapEntryLite<String, ConnectedParentStationState> defaultEntry;

            static  {
                defaultEntry = MapEntryLite.newDefaultInstance(WireFormat.FieldType.STRING, "", WireFormat.FieldType.MESSAGE, ConnectedParentStationState.getDefaultInstance());
            }
        }

        public interface ConnectedParentStationStateOrBuilder extends MessageLiteOrBuilder {
        }

        public static final class ConnectedParentStationState extends GeneratedMessageLite<ConnectedParentStationState, ConnectedParentStationState.Builder> implements PbAppState.ParentStationState.ConnectedParentStationStateOrBuilder {
            public static final int JID_FIELD_NUMBER = 1;
            public static final int MONITORINGID_FIELD_NUMBER = 2;
            public static final int VIDEOENABLED_FIELD_NUMBER = 5;
            public static final int COMMANDSTOOLBARENABLED_FIELD_NUMBER = 6;
            public static final int ACTIVITYLOGOPENED_FIELD_NUMBER = 7;
            public static final int MUTEMODEENABLED_FIELD_NUMBER = 8;
            public static final int WANTSTOBEFRONTMOST_FIELD_NUMBER = 9;
            private String jid_ = "";
            private String monitoringId_ = "";
            private boolean videoEnabled_;
            private boolean commandsToolbarEnabled_;
            private boolean activityLogOpened_;
            private boolean muteModeEnabled_;
            private boolean wantsToBeFrontMost_;
            private static final ConnectedParentStationState DEFAULT_INSTANCE;
            private static volatile Parser<ConnectedParentStationState> PARSER;

            private ConnectedParentStationState()  {
            }

            public static void setJidOf(final String jid, final ConnectedParentStationState message)  {
                message.setJid(jid);
            }

            public String getJid()  {
                return this.jid_;
            }

            public ByteString getJidBytes()  {
                return ByteString.copyFromUtf8(this.jid_);
            }

            private void setJid(final String value)  {
                value.getClass();
                this.jid_ = value;
            }

            private void setJidBytes(final ByteString value)  {
                checkByteStringIsUtf8(value);
                this.jid_ = value.toStringUtf8();
            }

            private void clearJid()  {
                this.jid_ = getDefaultInstance().getJid();
            }

            public static void setMonitoringIdOf(final String monitoringId, final ConnectedParentStationState message)  {
                message.setMonitoringId(monitoringId);
            }

            public String getMonitoringId()  {
                return this.monitoringId_;
            }

            public ByteString getMonitoringIdBytes()  {
                return ByteString.copyFromUtf8(this.monitoringId_);
            }

            private void setMonitoringId(final String value)  {
                value.getClass();
                this.monitoringId_ = value;
            }

            private void setMonitoringIdBytes(final ByteString value)  {
                checkByteStringIsUtf8(value);
                this.monitoringId_ = value.toStringUtf8();
            }

            private void clearMonitoringId()  {
                this.monitoringId_ = getDefaultInstance().getMonitoringId();
            }

            public boolean getVideoEnabled()  {
                return this.videoEnabled_;
            }

            public static void setVideoEnabledOf(final ConnectedParentStationState message, final boolean value)  {
                message.setVideoEnabled(value);
            }

            private void setVideoEnabled(final boolean value)  {
                this.videoEnabled_ = value;
            }

            private void clearVideoEnabled()  {
                this.videoEnabled_ = false;
            }

            public boolean getCommandsToolbarEnabled()  {
                return this.commandsToolbarEnabled_;
            }

            private void setCommandsToolbarEnabled(final boolean value)  {
                this.commandsToolbarEnabled_ = value;
            }

            private void clearCommandsToolbarEnabled()  {
                this.commandsToolbarEnabled_ = false;
            }

            public boolean getActivityLogOpened()  {
                return this.activityLogOpened_;
            }

            public static void setActivityLogOpenedOf(final ConnectedParentStationState message, final boolean value)  {
                message.setActivityLogOpened(value);
            }

            private void setActivityLogOpened(final boolean value)  {
                this.activityLogOpened_ = value;
            }

            private void clearActivityLogOpened()  {
                this.activityLogOpened_ = false;
            }

            public boolean getMuteModeEnabled()  {
                return this.muteModeEnabled_;
            }

            public static void setMuteModeEnabledOf(final ConnectedParentStationState message, final boolean value)  {
                message.setMuteModeEnabled(value);
            }

            private void setMuteModeEnabled(final boolean value)  {
                this.muteModeEnabled_ = value;
            }

            private void clearMuteModeEnabled()  {
                this.muteModeEnabled_ = false;
            }

            public boolean getWantsToBeFrontMost()  {
                return this.wantsToBeFrontMost_;
            }

            public static void setWantsToBeFrontMostOf(final ConnectedParentStationState message, final boolean value)  {
                message.setWantsToBeFrontMost(value);
            }

            private void setWantsToBeFrontMost(final boolean value)  {
                this.wantsToBeFrontMost_ = value;
            }

            private void clearWantsToBeFrontMost()  {
                this.wantsToBeFrontMost_ = false;
            }

            public static ConnectedParentStationState parseFrom(final ByteBuffer data) throws InvalidProtocolBufferException  {
                return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
            }

            public static ConnectedParentStationState parseFrom(final ByteBuffer data, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException  {
                return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
            }

            public static ConnectedParentStationState parseFrom(final ByteString data) throws InvalidProtocolBufferException  {
                return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
            }

            public static ConnectedParentStationState parseFrom(final ByteString data, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException  {
                return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
            }

            public static ConnectedParentStationState parseFrom(final byte[] data) throws InvalidProtocolBufferException  {
                return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
            }

            public static ConnectedParentStationState parseFrom(final byte[] data, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException  {
                return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
            }

            public static ConnectedParentStationState parseFrom(final InputStream input) throws IOException  {
                return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
            }

            public static ConnectedParentStationState parseFrom(final InputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException  {
                return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
            }

            public static ConnectedParentStationState parseDelimitedFrom(final InputStream input) throws IOException  {
                return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
            }

            public static ConnectedParentStationState parseDelimitedFrom(final InputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException  {
                return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
            }

            public static ConnectedParentStationState parseFrom(final CodedInputStream input) throws IOException  {
                return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
            }

            public static ConnectedParentStationState parseFrom(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) throws IOException  {
                return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
            }

            public static Parser<ConnectedParentStationState> parser()  {
                return DEFAULT_INSTANCE.getParserForType();
            }

            public static ConnectedParentStationState.Builder newBuilder()  {
                return (ConnectedParentStationState.Builder)DEFAULT_INSTANCE.createBuilder();
            }

            public static ConnectedParentStationState.Builder newBuilder(final ConnectedParentStationState message)  {
                return (ConnectedParentStationState.Builder)DEFAULT_INSTANCE.createBuilder(message);
            }

            @Override
            public final Object dynamicMethod(final GeneratedMessageLite.MethodToInvoke method, final Object arg0, final Object arg1)  {
                final Object object;
                switch (method) {
                    case NEW_MUTABLE_INSTANCE:
                        object = new ConnectedParentStationState();
                        break;
                    case NEW_BUILDER:
                        object = new ConnectedParentStationState.Builder();
                        break;
                    case BUILD_MESSAGE_INFO:
                        final Object[] objects = {"jid_", "monitoringId_", "videoEnabled_", "commandsToolbarEnabled_", "activityLogOpened_", "muteModeEnabled_", "wantsToBeFrontMost_"};
                        object = newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0007\u0000\u0000\u0001\t\u0007\u0000\u0000\u0000\u0001\u0208\u0002\u0208\u0005\u0007\u0006\u0007\u0007\u0007\b\u0007\t\u0007", objects);
                        break;
                    case GET_DEFAULT_INSTANCE:
                        object = DEFAULT_INSTANCE;
                        break;
                    case GET_PARSER:
                        Parser<ConnectedParentStationState> parser = PARSER;
                        if (parser == null)  {
                            synchronized (ConnectedParentStationState.class) {
                                parser = PARSER;
                                if (parser == null)  {
                                    parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                    PARSER = parser;
                                }
                            }
                        }
                        object = parser;
                        break;
                    case GET_MEMOIZED_IS_INITIALIZED:
                        object = Byte.valueOf((byte) 1);
                        break;
                    case SET_MEMOIZED_IS_INITIALIZED:
                        object = null;
                        break;
                    default:
                        throw new UnsupportedOperationException();
                }
                return object;
            }

            public static ConnectedParentStationState getDefaultState()  {
                return DEFAULT_INSTANCE;
            }

            public static ConnectedParentStationState getDefaultInstance()  {
                return DEFAULT_INSTANCE;
            }

            static  {
                final ConnectedParentStationState result = new ConnectedParentStationState();
                DEFAULT_INSTANCE = result;
                GeneratedMessageLite.registerDefaultInstance(ConnectedParentStationState.class, result);
            }

            public static final class Builder extends GeneratedMessageLite.Builder<ConnectedParentStationState, ConnectedParentStationState.Builder> implements PbAppState.ParentStationState.ConnectedParentStationStateOrBuilder {
                public Builder()  {
                    super(ConnectedParentStationState.getDefaultState());
                }

                // Setters under the names the parent session writes them (jid, videoEnabled,
                // activityLogOpened, muteModeEnabled, wantsToBeFrontMost).
                public final Builder setRemoteJid(final String value)  {
                    copyOnWrite();
                    instance.setJid(value);
                    return this;
                }

                public final Builder setMonitoringId(final String value)  {
                    copyOnWrite();
                    instance.setMonitoringId(value);
                    return this;
                }

                public final Builder setHasVideo(final boolean value)  {
                    copyOnWrite();
                    instance.setVideoEnabled(value);
                    return this;
                }

                public final Builder setHasActivityLog(final boolean value)  {
                    copyOnWrite();
                    instance.setActivityLogOpened(value);
                    return this;
                }

                public final Builder setIsMuted(final boolean value)  {
                    copyOnWrite();
                    instance.setMuteModeEnabled(value);
                    return this;
                }

                public final Builder setIsActiveSession(final boolean value)  {
                    copyOnWrite();
                    instance.setWantsToBeFrontMost(value);
                    return this;
                }
            }
        }
    }

    public interface ParentStationStateOrBuilder extends MessageLiteOrBuilder {
    }
}
