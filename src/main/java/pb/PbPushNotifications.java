package pb;

import com.google.protobuf.AbstractMessageLite;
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
import java.util.List;

public final class PbPushNotifications {
    public static final class AndroidPushNotification
            extends GeneratedMessageLite<AndroidPushNotification, AndroidPushNotification.Builder>
            implements AndroidPushNotificationOrBuilder {
        public static final int DATA_FIELD_NUMBER = 2;
        public static final int NOTIFICATION_FIELD_NUMBER = 1;
        private static volatile Parser<AndroidPushNotification> PARSER = null;
        private static final AndroidPushNotification DEFAULT_INSTANCE = new AndroidPushNotification();
        private String notification_ = "";
        private String data_ = "";

        private AndroidPushNotification() {
        }

        public String getNotification() {
            return this.notification_;
        }

        public com.google.protobuf.ByteString getNotificationBytes() {
            return com.google.protobuf.ByteString.copyFromUtf8(this.notification_);
        }

        private void setNotification(String notification) {
            notification.getClass();
            this.notification_ = notification;
        }

        private void setNotificationBytes(com.google.protobuf.ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.notification_ = value.toStringUtf8();
        }

        private void clearNotification() {
            this.notification_ = getDefaultInstance().getNotification();
        }

        public String getData() {
            return this.data_;
        }

        public com.google.protobuf.ByteString getDataBytes() {
            return com.google.protobuf.ByteString.copyFromUtf8(this.data_);
        }

        private void setData(String data) {
            data.getClass();
            this.data_ = data;
        }

        private void setDataBytes(com.google.protobuf.ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.data_ = value.toStringUtf8();
        }

        private void clearData() {
            this.data_ = getDefaultInstance().getData();
        }

        // Gives outside code access to the private setter.
        public static void setDataOn(AndroidPushNotification notification, String data) {
            notification.setData(data);
        }

        public static AndroidPushNotification defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static AndroidPushNotification getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static AndroidPushNotification parseFrom(com.google.protobuf.ByteString data) throws InvalidProtocolBufferException {
            return (AndroidPushNotification)parseFrom(DEFAULT_INSTANCE, data);
        }

        public static AndroidPushNotification parseFrom(com.google.protobuf.ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (AndroidPushNotification)parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static AndroidPushNotification parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (AndroidPushNotification)parseFrom(DEFAULT_INSTANCE, data);
        }

        public static AndroidPushNotification parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (AndroidPushNotification)parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static AndroidPushNotification parseFrom(InputStream input) throws IOException {
            return (AndroidPushNotification)parseFrom(DEFAULT_INSTANCE, input);
        }

        public static AndroidPushNotification parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (AndroidPushNotification)parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static AndroidPushNotification parseDelimitedFrom(InputStream input) throws IOException {
            return (AndroidPushNotification)parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static AndroidPushNotification parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (AndroidPushNotification)parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static AndroidPushNotification parseFrom(CodedInputStream input) throws IOException {
            return (AndroidPushNotification)parseFrom(DEFAULT_INSTANCE, input);
        }

        public static AndroidPushNotification parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (AndroidPushNotification)parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static AndroidPushNotification parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return (AndroidPushNotification)parseFrom(DEFAULT_INSTANCE, data);
        }

        public static AndroidPushNotification parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (AndroidPushNotification)parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder)((Builder)DEFAULT_INSTANCE.createBuilder());
        }

        public static Builder newBuilder(AndroidPushNotification prototype) {
            return (Builder)((Builder)DEFAULT_INSTANCE.createBuilder(prototype));
        }

        public static Parser<AndroidPushNotification> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        @Override
        public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new AndroidPushNotification();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO:
                    Object[] objects = new Object[]{"notification_", "data_"};
                    String info = "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001Ȉ\u0002Ȉ";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<AndroidPushNotification> parser = PARSER;
                    if (parser == null) {
                        synchronized(AndroidPushNotification.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }

                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte)1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        static {
            GeneratedMessageLite.registerDefaultInstance(AndroidPushNotification.class, DEFAULT_INSTANCE);
        }

        public static final class Builder extends GeneratedMessageLite.Builder<AndroidPushNotification, Builder> implements AndroidPushNotificationOrBuilder {
            public Builder() {
                super(AndroidPushNotification.defaultInstance());
            }
        }
    }

    public interface AndroidPushNotificationOrBuilder extends MessageLiteOrBuilder {
    }

    public static final class IOSPushNotification
            extends GeneratedMessageLite<IOSPushNotification, IOSPushNotification.Builder>
            implements IOSPushNotificationOrBuilder {
        private static volatile Parser<IOSPushNotification> PARSER = null;
        public static final int PAYLOAD_FIELD_NUMBER = 1;
        private static final IOSPushNotification DEFAULT_INSTANCE = new IOSPushNotification();
        private String payload_ = "";

        private IOSPushNotification() {
        }

        public String getPayload() {
            return this.payload_;
        }

        public com.google.protobuf.ByteString getPayloadBytes() {
            return com.google.protobuf.ByteString.copyFromUtf8(this.payload_);
        }

        private void setPayload(String payload) {
            payload.getClass();
            this.payload_ = payload;
        }

        private void setPayloadBytes(com.google.protobuf.ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.payload_ = value.toStringUtf8();
        }

        private void clearPayload() {
            this.payload_ = getDefaultInstance().getPayload();
        }

        // Gives outside code access to the private setter.
        public static void setPayloadOn(IOSPushNotification notification, String payload) {
            notification.setPayload(payload);
        }

        public static IOSPushNotification defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static IOSPushNotification getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static IOSPushNotification parseFrom(com.google.protobuf.ByteString data) throws InvalidProtocolBufferException {
            return (IOSPushNotification)parseFrom(DEFAULT_INSTANCE, data);
        }

        public static IOSPushNotification parseFrom(com.google.protobuf.ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (IOSPushNotification)parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static IOSPushNotification parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (IOSPushNotification)parseFrom(DEFAULT_INSTANCE, data);
        }

        public static IOSPushNotification parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (IOSPushNotification)parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static IOSPushNotification parseFrom(InputStream input) throws IOException {
            return (IOSPushNotification)parseFrom(DEFAULT_INSTANCE, input);
        }

        public static IOSPushNotification parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (IOSPushNotification)parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static IOSPushNotification parseDelimitedFrom(InputStream input) throws IOException {
            return (IOSPushNotification)parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static IOSPushNotification parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (IOSPushNotification)parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static IOSPushNotification parseFrom(CodedInputStream input) throws IOException {
            return (IOSPushNotification)parseFrom(DEFAULT_INSTANCE, input);
        }

        public static IOSPushNotification parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (IOSPushNotification)parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static IOSPushNotification parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return (IOSPushNotification)parseFrom(DEFAULT_INSTANCE, data);
        }

        public static IOSPushNotification parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (IOSPushNotification)parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder)((Builder)DEFAULT_INSTANCE.createBuilder());
        }

        public static Builder newBuilder(IOSPushNotification prototype) {
            return (Builder)((Builder)DEFAULT_INSTANCE.createBuilder(prototype));
        }

        public static Parser<IOSPushNotification> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        @Override
        public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new IOSPushNotification();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO:
                    Object[] objects = new Object[]{"payload_"};
                    String info = "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001Ȉ";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<IOSPushNotification> parser = PARSER;
                    if (parser == null) {
                        synchronized(IOSPushNotification.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }

                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte)1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        static {
            GeneratedMessageLite.registerDefaultInstance(IOSPushNotification.class, DEFAULT_INSTANCE);
        }

        public static final class Builder extends GeneratedMessageLite.Builder<IOSPushNotification, Builder> implements IOSPushNotificationOrBuilder {
            public Builder() {
                super(IOSPushNotification.defaultInstance());
            }
        }
    }

    public interface IOSPushNotificationOrBuilder extends MessageLiteOrBuilder {
    }

    public static final class PushNotification
            extends GeneratedMessageLite<PushNotification, PushNotification.Builder>
            implements PushNotificationOrBuilder {
        public static final int ANDROIDPUSHNOTIFICATION_FIELD_NUMBER = 2;
        public static final int CHANNEL_FIELD_NUMBER = 3;
        public static final int IOSPUSHNOTIFICATION_FIELD_NUMBER = 1;
        private static volatile Parser<PushNotification> PARSER = null;
        private static final PushNotification DEFAULT_INSTANCE = new PushNotification();
        private AndroidPushNotification androidPushNotification_;
        private IOSPushNotification iosPushNotification_;
        private String channel_ = "";

        private PushNotification() {
        }

        public boolean hasIosPushNotification() {
            return this.iosPushNotification_ != null;
        }

        public IOSPushNotification getIosPushNotification() {
            return this.iosPushNotification_ == null ? IOSPushNotification.getDefaultInstance() : this.iosPushNotification_;
        }

        private void setIosPushNotification(IOSPushNotification iosPushNotification) {
            iosPushNotification.getClass();
            this.iosPushNotification_ = iosPushNotification;
        }

        private void clearIosPushNotification() {
            this.iosPushNotification_ = null;
        }

        private void mergeIosPushNotification(IOSPushNotification iosPushNotification) {
            iosPushNotification.getClass();
            if (this.iosPushNotification_ != null && this.iosPushNotification_ != IOSPushNotification.getDefaultInstance()) {
                this.iosPushNotification_ = (IOSPushNotification)IOSPushNotification.newBuilder(this.iosPushNotification_).mergeFrom(iosPushNotification).buildPartial();
            } else {
                this.iosPushNotification_ = iosPushNotification;
            }

        }

        public boolean hasAndroidPushNotification() {
            return this.androidPushNotification_ != null;
        }

        public AndroidPushNotification getAndroidPushNotification() {
            return this.androidPushNotification_ == null ? AndroidPushNotification.getDefaultInstance() : this.androidPushNotification_;
        }

        private void setAndroidPushNotification(AndroidPushNotification androidPushNotification) {
            androidPushNotification.getClass();
            this.androidPushNotification_ = androidPushNotification;
        }

        private void clearAndroidPushNotification() {
            this.androidPushNotification_ = null;
        }

        private void mergeAndroidPushNotification(AndroidPushNotification androidPushNotification) {
            androidPushNotification.getClass();
            if (this.androidPushNotification_ != null && this.androidPushNotification_ != AndroidPushNotification.getDefaultInstance()) {
                this.androidPushNotification_ = (AndroidPushNotification)AndroidPushNotification.newBuilder(this.androidPushNotification_).mergeFrom(androidPushNotification).buildPartial();
            } else {
                this.androidPushNotification_ = androidPushNotification;
            }

        }

        public String getChannel() {
            return this.channel_;
        }

        public com.google.protobuf.ByteString getChannelBytes() {
            return com.google.protobuf.ByteString.copyFromUtf8(this.channel_);
        }

        private void setChannel(String channel) {
            channel.getClass();
            this.channel_ = channel;
        }

        private void setChannelBytes(com.google.protobuf.ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.channel_ = value.toStringUtf8();
        }

        private void clearChannel() {
            this.channel_ = getDefaultInstance().getChannel();
        }

        // Give outside code access to the private setters.
        public static void setAndroidPushNotificationOn(PushNotification notification, AndroidPushNotification androidPushNotification) {
            notification.setAndroidPushNotification(androidPushNotification);
        }

        public static void setChannelOn(PushNotification notification, String channel) {
            notification.setChannel(channel);
        }

        public static void setIosPushNotificationOn(PushNotification notification, IOSPushNotification iosPushNotification) {
            notification.setIosPushNotification(iosPushNotification);
        }

        public static PushNotification defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static PushNotification getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static PushNotification parseFrom(com.google.protobuf.ByteString data) throws InvalidProtocolBufferException {
            return (PushNotification)parseFrom(DEFAULT_INSTANCE, data);
        }

        public static PushNotification parseFrom(com.google.protobuf.ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (PushNotification)parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static PushNotification parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (PushNotification)parseFrom(DEFAULT_INSTANCE, data);
        }

        public static PushNotification parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (PushNotification)parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static PushNotification parseFrom(InputStream input) throws IOException {
            return (PushNotification)parseFrom(DEFAULT_INSTANCE, input);
        }

        public static PushNotification parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (PushNotification)parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static PushNotification parseDelimitedFrom(InputStream input) throws IOException {
            return (PushNotification)parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static PushNotification parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (PushNotification)parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static PushNotification parseFrom(CodedInputStream input) throws IOException {
            return (PushNotification)parseFrom(DEFAULT_INSTANCE, input);
        }

        public static PushNotification parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (PushNotification)parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static PushNotification parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return (PushNotification)parseFrom(DEFAULT_INSTANCE, data);
        }

        public static PushNotification parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (PushNotification)parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder)((Builder)DEFAULT_INSTANCE.createBuilder());
        }

        public static Builder newBuilder(PushNotification prototype) {
            return (Builder)((Builder)DEFAULT_INSTANCE.createBuilder(prototype));
        }

        public static Parser<PushNotification> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        @Override
        public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new PushNotification();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO:
                    Object[] objects = new Object[]{"iosPushNotification_", "androidPushNotification_", "channel_"};
                    String info = "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\t\u0002\t\u0003Ȉ";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<PushNotification> parser = PARSER;
                    if (parser == null) {
                        synchronized(PushNotification.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }

                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte)1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        static {
            GeneratedMessageLite.registerDefaultInstance(PushNotification.class, DEFAULT_INSTANCE);
        }

        public static final class Builder extends GeneratedMessageLite.Builder<PushNotification, Builder> implements PushNotificationOrBuilder {
            public Builder() {
                super(PushNotification.defaultInstance());
            }
        }
    }

    public interface PushNotificationOrBuilder extends MessageLiteOrBuilder {
    }

    public static final class PushNotificationsSettings
            extends GeneratedMessageLite<PushNotificationsSettings, PushNotificationsSettings.Builder>
            implements PushNotificationsSettingsOrBuilder {
        private static volatile Parser<PushNotificationsSettings> PARSER = null;
        public static final int RESTRICTEDCHANNELS_FIELD_NUMBER = 1;
        private static final PushNotificationsSettings DEFAULT_INSTANCE = new PushNotificationsSettings();
        private Internal.ProtobufList<RestrictedChannel> restrictedChannels_;

        private PushNotificationsSettings() {
            this.restrictedChannels_ = emptyProtobufList();
        }

        public List<RestrictedChannel> getRestrictedChannelsList() {
            return this.restrictedChannels_;
        }

        public List<? extends RestrictedChannelOrBuilder> getRestrictedChannelsOrBuilderList() {
            return this.restrictedChannels_;
        }

        public int getRestrictedChannelsCount() {
            return this.restrictedChannels_.size();
        }

        public RestrictedChannel getRestrictedChannels(int index) {
            return (RestrictedChannel)this.restrictedChannels_.get(index);
        }

        public RestrictedChannelOrBuilder getRestrictedChannelsOrBuilder(int index) {
            return (RestrictedChannelOrBuilder)this.restrictedChannels_.get(index);
        }

        private void ensureRestrictedChannelsIsMutable() {
            Internal.ProtobufList<RestrictedChannel> tmp = this.restrictedChannels_;
            if (!tmp.isModifiable()) {
                this.restrictedChannels_ = GeneratedMessageLite.mutableCopy(tmp);
            }

        }

        private void setRestrictedChannels(int index, RestrictedChannel value) {
            value.getClass();
            this.ensureRestrictedChannelsIsMutable();
            this.restrictedChannels_.set(index, value);
        }

        private void addRestrictedChannels(RestrictedChannel value) {
            value.getClass();
            this.ensureRestrictedChannelsIsMutable();
            this.restrictedChannels_.add(value);
        }

        private void addRestrictedChannels(int index, RestrictedChannel value) {
            value.getClass();
            this.ensureRestrictedChannelsIsMutable();
            this.restrictedChannels_.add(index, value);
        }

        private void addAllRestrictedChannels(Iterable<? extends RestrictedChannel> values) {
            this.ensureRestrictedChannelsIsMutable();
            AbstractMessageLite.addAll(values, this.restrictedChannels_);
        }

        private void clearRestrictedChannels() {
            this.restrictedChannels_ = emptyProtobufList();
        }

        private void removeRestrictedChannels(int index) {
            this.ensureRestrictedChannelsIsMutable();
            this.restrictedChannels_.remove(index);
        }

        // Gives outside code access to the private adder.
        public static void addChannelTo(PushNotificationsSettings settings, RestrictedChannel channel) {
            settings.addRestrictedChannels(channel);
        }

        public static PushNotificationsSettings defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static PushNotificationsSettings getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static PushNotificationsSettings parseFrom(com.google.protobuf.ByteString data) throws InvalidProtocolBufferException {
            return (PushNotificationsSettings)parseFrom(DEFAULT_INSTANCE, data);
        }

        public static PushNotificationsSettings parseFrom(com.google.protobuf.ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (PushNotificationsSettings)parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static PushNotificationsSettings parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (PushNotificationsSettings)parseFrom(DEFAULT_INSTANCE, data);
        }

        public static PushNotificationsSettings parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (PushNotificationsSettings)parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static PushNotificationsSettings parseFrom(InputStream input) throws IOException {
            return (PushNotificationsSettings)parseFrom(DEFAULT_INSTANCE, input);
        }

        public static PushNotificationsSettings parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (PushNotificationsSettings)parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static PushNotificationsSettings parseDelimitedFrom(InputStream input) throws IOException {
            return (PushNotificationsSettings)parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static PushNotificationsSettings parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (PushNotificationsSettings)parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static PushNotificationsSettings parseFrom(CodedInputStream input) throws IOException {
            return (PushNotificationsSettings)parseFrom(DEFAULT_INSTANCE, input);
        }

        public static PushNotificationsSettings parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (PushNotificationsSettings)parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static PushNotificationsSettings parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return (PushNotificationsSettings)parseFrom(DEFAULT_INSTANCE, data);
        }

        public static PushNotificationsSettings parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (PushNotificationsSettings)parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder)((Builder)DEFAULT_INSTANCE.createBuilder());
        }

        public static Builder newBuilder(PushNotificationsSettings prototype) {
            return (Builder)((Builder)DEFAULT_INSTANCE.createBuilder(prototype));
        }

        public static Parser<PushNotificationsSettings> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        @Override
        public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new PushNotificationsSettings();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO:
                    Object[] objects = new Object[]{"restrictedChannels_", RestrictedChannel.class};
                    String info = "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000\u0001\u001b";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<PushNotificationsSettings> parser = PARSER;
                    if (parser == null) {
                        synchronized(PushNotificationsSettings.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }

                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte)1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        static {
            GeneratedMessageLite.registerDefaultInstance(PushNotificationsSettings.class, DEFAULT_INSTANCE);
        }

        public static final class Builder extends GeneratedMessageLite.Builder<PushNotificationsSettings, Builder> implements PushNotificationsSettingsOrBuilder {
            public Builder() {
                super(PushNotificationsSettings.defaultInstance());
            }

            public final void addRestrictedChannel(RestrictedChannel.Builder value) {
                this.copyOnWrite();
                PushNotificationsSettings.addChannelTo(this.instance, value.build());
            }
        }
    }

    public interface PushNotificationsSettingsOrBuilder extends MessageLiteOrBuilder {
    }

    public static final class RegisterPushNotificationId
            extends GeneratedMessageLite<RegisterPushNotificationId, RegisterPushNotificationId.Builder>
            implements RegisterPushNotificationIdOrBuilder {
        public static final int DEVICEIDENTIFIER_FIELD_NUMBER = 1;
        private static volatile Parser<RegisterPushNotificationId> PARSER = null;
        public static final int PUSHNOTIFICATIONSSETTINGS_FIELD_NUMBER = 3;
        public static final int TYPE_FIELD_NUMBER = 2;
        private static final RegisterPushNotificationId DEFAULT_INSTANCE = new RegisterPushNotificationId();
        private PushNotificationsSettings pushNotificationsSettings_;
        private int type_;
        private String deviceIdentifier_ = "";

        private RegisterPushNotificationId() {
        }

        public String getDeviceIdentifier() {
            return this.deviceIdentifier_;
        }

        public com.google.protobuf.ByteString getDeviceIdentifierBytes() {
            return com.google.protobuf.ByteString.copyFromUtf8(this.deviceIdentifier_);
        }

        private void setDeviceIdentifier(String deviceIdentifier) {
            deviceIdentifier.getClass();
            this.deviceIdentifier_ = deviceIdentifier;
        }

        private void setDeviceIdentifierBytes(com.google.protobuf.ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.deviceIdentifier_ = value.toStringUtf8();
        }

        private void clearDeviceIdentifier() {
            this.deviceIdentifier_ = getDefaultInstance().getDeviceIdentifier();
        }

        public int getTypeValue() {
            return this.type_;
        }

        public SystemType getType() {
            SystemType result;
            switch (this.type_) {
                case 0:
                    result = SystemType.IOS;
                    break;
                case 1:
                    result = SystemType.ANDROID;
                    break;
                default:
                    result = null;
            }
            return result == null ? SystemType.UNRECOGNIZED : result;
        }

        private void setTypeValue(int value) {
            this.type_ = value;
        }

        private void setType(SystemType value) {
            this.type_ = value.getNumber();
        }

        private void clearType() {
            this.type_ = 0;
        }

        public boolean hasPushNotificationsSettings() {
            return this.pushNotificationsSettings_ != null;
        }

        public PushNotificationsSettings getPushNotificationsSettings() {
            return this.pushNotificationsSettings_ == null ? PushNotificationsSettings.getDefaultInstance() : this.pushNotificationsSettings_;
        }

        private void setPushNotificationsSettings(PushNotificationsSettings pushNotificationsSettings) {
            pushNotificationsSettings.getClass();
            this.pushNotificationsSettings_ = pushNotificationsSettings;
        }

        private void clearPushNotificationsSettings() {
            this.pushNotificationsSettings_ = null;
        }

        private void mergePushNotificationsSettings(PushNotificationsSettings pushNotificationsSettings) {
            pushNotificationsSettings.getClass();
            if (this.pushNotificationsSettings_ != null && this.pushNotificationsSettings_ != PushNotificationsSettings.getDefaultInstance()) {
                this.pushNotificationsSettings_ = (PushNotificationsSettings)PushNotificationsSettings.newBuilder(this.pushNotificationsSettings_).mergeFrom(pushNotificationsSettings).buildPartial();
            } else {
                this.pushNotificationsSettings_ = pushNotificationsSettings;
            }

        }

        // Give outside code access to the private setters.
        public static void setDeviceIdentifierOn(RegisterPushNotificationId id, String deviceIdentifier) {
            id.setDeviceIdentifier(deviceIdentifier);
        }

        public static void setPushNotificationsSettingsOn(RegisterPushNotificationId id, PushNotificationsSettings settings) {
            id.setPushNotificationsSettings(settings);
        }

        public static void setAndroidTypeOn(RegisterPushNotificationId id) {
            id.setType(SystemType.ANDROID);
        }

        public static RegisterPushNotificationId defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static RegisterPushNotificationId getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static RegisterPushNotificationId parseFrom(com.google.protobuf.ByteString data) throws InvalidProtocolBufferException {
            return (RegisterPushNotificationId)parseFrom(DEFAULT_INSTANCE, data);
        }

        public static RegisterPushNotificationId parseFrom(com.google.protobuf.ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (RegisterPushNotificationId)parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static RegisterPushNotificationId parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (RegisterPushNotificationId)parseFrom(DEFAULT_INSTANCE, data);
        }

        public static RegisterPushNotificationId parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (RegisterPushNotificationId)parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static RegisterPushNotificationId parseFrom(InputStream input) throws IOException {
            return (RegisterPushNotificationId)parseFrom(DEFAULT_INSTANCE, input);
        }

        public static RegisterPushNotificationId parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (RegisterPushNotificationId)parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static RegisterPushNotificationId parseDelimitedFrom(InputStream input) throws IOException {
            return (RegisterPushNotificationId)parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static RegisterPushNotificationId parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (RegisterPushNotificationId)parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static RegisterPushNotificationId parseFrom(CodedInputStream input) throws IOException {
            return (RegisterPushNotificationId)parseFrom(DEFAULT_INSTANCE, input);
        }

        public static RegisterPushNotificationId parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (RegisterPushNotificationId)parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static RegisterPushNotificationId parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return (RegisterPushNotificationId)parseFrom(DEFAULT_INSTANCE, data);
        }

        public static RegisterPushNotificationId parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (RegisterPushNotificationId)parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder)((Builder)DEFAULT_INSTANCE.createBuilder());
        }

        public static Builder newBuilder(RegisterPushNotificationId prototype) {
            return (Builder)((Builder)DEFAULT_INSTANCE.createBuilder(prototype));
        }

        public static Parser<RegisterPushNotificationId> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        @Override
        public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new RegisterPushNotificationId();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO:
                    Object[] objects = new Object[]{"deviceIdentifier_", "type_", "pushNotificationsSettings_"};
                    String info = "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001Ȉ\u0002\f\u0003\t";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<RegisterPushNotificationId> parser = PARSER;
                    if (parser == null) {
                        synchronized(RegisterPushNotificationId.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }

                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte)1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        static {
            GeneratedMessageLite.registerDefaultInstance(RegisterPushNotificationId.class, DEFAULT_INSTANCE);
        }

        public static final class Builder extends GeneratedMessageLite.Builder<RegisterPushNotificationId, Builder> implements RegisterPushNotificationIdOrBuilder {
            public Builder() {
                super(RegisterPushNotificationId.defaultInstance());
            }

            public Builder setDeviceIdentifier(String value) {
                copyOnWrite();
                instance.setDeviceIdentifier(value);
                return this;
            }

            public Builder setType(SystemType value) {
                copyOnWrite();
                instance.setType(value);
                return this;
            }

            public Builder setPushNotificationsSettings(PushNotificationsSettings.Builder value) {
                copyOnWrite();
                instance.setPushNotificationsSettings(value.build());
                return this;
            }
        }

        public static enum SystemType implements Internal.EnumLite {
            IOS(0),
            ANDROID(1),
            UNRECOGNIZED(-1);

            public final int number;

            static {
                new Internal.EnumLiteMap<SystemType>() {
                    @Override
                    public SystemType findValueByNumber(int number) {
                        SystemType type;
                        switch (number) {
                            case 0:
                                type = SystemType.IOS;
                                break;
                            case 1:
                                type = SystemType.ANDROID;
                                break;
                            default:
                                type = null;
                        }
                        return type;
                    }
                };
            }

            @Override
            public final int getNumber() {
                if (this == UNRECOGNIZED) {
                    throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
                } else {
                    return this.number;
                }
            }

            private SystemType(int value) {
                this.number = value;
            }

            public static final class SystemTypeVerifier implements Internal.EnumVerifier {
                static {
                    new SystemTypeVerifier();
                }

                @Override
                public boolean isInRange(int number) {
                    SystemType type;
                    switch (number) {
                        case 0:
                            type = SystemType.IOS;
                            break;
                        case 1:
                            type = SystemType.ANDROID;
                            break;
                        default:
                            type = null;
                    }
                    return type != null;
                }
            }
        }
    }

    public interface RegisterPushNotificationIdOrBuilder extends MessageLiteOrBuilder {
    }

    public static final class RestrictedChannel
            extends GeneratedMessageLite<RestrictedChannel, RestrictedChannel.Builder>
            implements RestrictedChannelOrBuilder {
        public static final int NAME_FIELD_NUMBER = 1;
        private static volatile Parser<RestrictedChannel> PARSER = null;
        private static final RestrictedChannel DEFAULT_INSTANCE = new RestrictedChannel();
        private String name_ = "";

        private RestrictedChannel() {
        }

        public String getName() {
            return this.name_;
        }

        public com.google.protobuf.ByteString getNameBytes() {
            return com.google.protobuf.ByteString.copyFromUtf8(this.name_);
        }

        private void setName(String name) {
            name.getClass();
            this.name_ = name;
        }

        private void setNameBytes(com.google.protobuf.ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.name_ = value.toStringUtf8();
        }

        private void clearName() {
            this.name_ = getDefaultInstance().getName();
        }

        // Gives outside code access to the private setter.
        public static void setNameOn(RestrictedChannel channel, String name) {
            channel.setName(name);
        }

        public static RestrictedChannel defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static RestrictedChannel getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static RestrictedChannel parseFrom(com.google.protobuf.ByteString data) throws InvalidProtocolBufferException {
            return (RestrictedChannel)parseFrom(DEFAULT_INSTANCE, data);
        }

        public static RestrictedChannel parseFrom(com.google.protobuf.ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (RestrictedChannel)parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static RestrictedChannel parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return (RestrictedChannel)parseFrom(DEFAULT_INSTANCE, data);
        }

        public static RestrictedChannel parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (RestrictedChannel)parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static RestrictedChannel parseFrom(InputStream input) throws IOException {
            return (RestrictedChannel)parseFrom(DEFAULT_INSTANCE, input);
        }

        public static RestrictedChannel parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (RestrictedChannel)parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static RestrictedChannel parseDelimitedFrom(InputStream input) throws IOException {
            return (RestrictedChannel)parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static RestrictedChannel parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (RestrictedChannel)parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static RestrictedChannel parseFrom(CodedInputStream input) throws IOException {
            return (RestrictedChannel)parseFrom(DEFAULT_INSTANCE, input);
        }

        public static RestrictedChannel parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return (RestrictedChannel)parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static RestrictedChannel parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return (RestrictedChannel)parseFrom(DEFAULT_INSTANCE, data);
        }

        public static RestrictedChannel parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return (RestrictedChannel)parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder)((Builder)DEFAULT_INSTANCE.createBuilder());
        }

        public static Builder newBuilder(RestrictedChannel prototype) {
            return (Builder)((Builder)DEFAULT_INSTANCE.createBuilder(prototype));
        }

        public static Parser<RestrictedChannel> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        @Override
        public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new RestrictedChannel();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO:
                    Object[] objects = new Object[]{"name_"};
                    String info = "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001Ȉ";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<RestrictedChannel> parser = PARSER;
                    if (parser == null) {
                        synchronized(RestrictedChannel.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }

                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte)1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        static {
            GeneratedMessageLite.registerDefaultInstance(RestrictedChannel.class, DEFAULT_INSTANCE);
        }

        public static final class Builder extends GeneratedMessageLite.Builder<RestrictedChannel, Builder> implements RestrictedChannelOrBuilder {
            public Builder() {
                super(RestrictedChannel.defaultInstance());
            }

            public Builder setName(String value) {
                copyOnWrite();
                instance.setName(value);
                return this;
            }
        }
    }

    public interface RestrictedChannelOrBuilder extends MessageLiteOrBuilder {
    }
}
