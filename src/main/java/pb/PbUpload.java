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

public final class PbUpload {

    public interface DataMessageOrBuilder extends
            MessageLiteOrBuilder {
    }

    public static  final class DataMessage extends
            GeneratedMessageLite<
                    DataMessage, DataMessage.Builder> implements
            DataMessageOrBuilder {
        private DataMessage() {
            data_ = ByteString.EMPTY;
        }
        public static final int DATA_FIELD_NUMBER = 1;
        private ByteString data_;

        public ByteString getData() {
            return data_;
        }

        private void setData(ByteString value) {
            value.getClass();

            data_ = value;
        }

        private void clearData() {

            data_ = getDefaultInstance().getData();
        }

        public static DataMessage parseFrom(
                ByteBuffer data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static DataMessage parseFrom(
                ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static DataMessage parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static DataMessage parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static DataMessage parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static DataMessage parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static DataMessage parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static DataMessage parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static DataMessage parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static DataMessage parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static DataMessage parseFrom(
                CodedInputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static DataMessage parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }
        public static Builder newBuilder(DataMessage prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        DataMessage, Builder> implements
                DataMessageOrBuilder {
            public Builder() {
                super(DataMessage.defaultInstance());
            }

            public Builder setData(ByteString value) {
                copyOnWrite();
                DataMessage.assignData(instance, value);
                return this;
            }
        }
        @java.lang.Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        public final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new DataMessage();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "data_",
                    };
                    String info =
                            "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\n";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    com.google.protobuf.Parser<DataMessage> parser = PARSER;
                    if (parser == null) {
                        synchronized (DataMessage.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<>(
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


        private static final DataMessage DEFAULT_INSTANCE;

        static {
            DataMessage defaultInstance = new DataMessage();

            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite.registerDefaultInstance(
                    DataMessage.class, defaultInstance);
        }

        public static DataMessage getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile com.google.protobuf.Parser<DataMessage> PARSER;

        public static com.google.protobuf.Parser<DataMessage> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public static DataMessage defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static void assignData(DataMessage this_, ByteString value) {
            this_.setData(value);
        }
    }

    public interface MessageOrBuilder extends
            MessageLiteOrBuilder {
    }

    public static  final class Message extends
            GeneratedMessageLite<
                    Message, Message.Builder> implements
            MessageOrBuilder {
        private Message() {
        }
        private int messageCase_ = 0;
        private Object message_;
        public enum MessageCase {
            PREPAREUPLOADMESSAGE,
            FINISHUPLOADMESSAGE,
            UPLOADDIDPREPAREMESSAGE,
            UPLOADDIDFINISHMESSAGE,
            SAMPLEFILEDIDUPLOADMESSAGE,
            DATAMESSAGE,
            MESSAGE_NOT_SET
        }

        public MessageCase
        getMessageCase() {
            switch (messageCase_) {
                case 0: return MessageCase.MESSAGE_NOT_SET;
                case 1: return MessageCase.PREPAREUPLOADMESSAGE;
                case 2: return MessageCase.FINISHUPLOADMESSAGE;
                case 10: return MessageCase.UPLOADDIDPREPAREMESSAGE;
                case 11: return MessageCase.UPLOADDIDFINISHMESSAGE;
                case 12: return MessageCase.SAMPLEFILEDIDUPLOADMESSAGE;
                case 20: return MessageCase.DATAMESSAGE;
                default: return null;
            }
        }

        private void clearMessage() {
            messageCase_ = 0;
            message_ = null;
        }

        public static final int PREPAREUPLOADMESSAGE_FIELD_NUMBER = 1;

        public boolean hasPrepareUploadMessage() {
            return messageCase_ == 1;
        }

        public PbUpload.PrepareUploadMessage getPrepareUploadMessage() {
            if (messageCase_ == 1) {
                return (PbUpload.PrepareUploadMessage) message_;
            }
            return PbUpload.PrepareUploadMessage.getDefaultInstance();
        }

        private void setPrepareUploadMessage(PbUpload.PrepareUploadMessage value) {
            value.getClass();
            message_ = value;
            messageCase_ = 1;
        }

        private void mergePrepareUploadMessage(PbUpload.PrepareUploadMessage value) {
            value.getClass();
            if (messageCase_ == 1 &&
                    message_ != PbUpload.PrepareUploadMessage.getDefaultInstance()) {
                message_ = PbUpload.PrepareUploadMessage.newBuilder((PbUpload.PrepareUploadMessage) message_)
                        .mergeFrom(value).buildPartial();
            } else {
                message_ = value;
            }
            messageCase_ = 1;
        }

        private void clearPrepareUploadMessage() {
            if (messageCase_ == 1) {
                messageCase_ = 0;
                message_ = null;
            }
        }

        public static final int FINISHUPLOADMESSAGE_FIELD_NUMBER = 2;

        public boolean hasFinishUploadMessage() {
            return messageCase_ == 2;
        }

        public PbUpload.FinishUploadMessage getFinishUploadMessage() {
            if (messageCase_ == 2) {
                return (PbUpload.FinishUploadMessage) message_;
            }
            return PbUpload.FinishUploadMessage.getDefaultInstance();
        }

        private void setFinishUploadMessage(PbUpload.FinishUploadMessage value) {
            value.getClass();
            message_ = value;
            messageCase_ = 2;
        }

        private void mergeFinishUploadMessage(PbUpload.FinishUploadMessage value) {
            value.getClass();
            if (messageCase_ == 2 &&
                    message_ != PbUpload.FinishUploadMessage.getDefaultInstance()) {
                message_ = PbUpload.FinishUploadMessage.newBuilder((PbUpload.FinishUploadMessage) message_)
                        .mergeFrom(value).buildPartial();
            } else {
                message_ = value;
            }
            messageCase_ = 2;
        }

        private void clearFinishUploadMessage() {
            if (messageCase_ == 2) {
                messageCase_ = 0;
                message_ = null;
            }
        }

        public static final int UPLOADDIDPREPAREMESSAGE_FIELD_NUMBER = 10;

        public boolean hasUploadDidPrepareMessage() {
            return messageCase_ == 10;
        }

        public PbUpload.UploadDidPrepareMessage getUploadDidPrepareMessage() {
            if (messageCase_ == 10) {
                return (PbUpload.UploadDidPrepareMessage) message_;
            }
            return PbUpload.UploadDidPrepareMessage.getDefaultInstance();
        }

        private void setUploadDidPrepareMessage(PbUpload.UploadDidPrepareMessage value) {
            value.getClass();
            message_ = value;
            messageCase_ = 10;
        }

        private void mergeUploadDidPrepareMessage(PbUpload.UploadDidPrepareMessage value) {
            value.getClass();
            if (messageCase_ == 10 &&
                    message_ != PbUpload.UploadDidPrepareMessage.getDefaultInstance()) {
                message_ = PbUpload.UploadDidPrepareMessage.newBuilder((PbUpload.UploadDidPrepareMessage) message_)
                        .mergeFrom(value).buildPartial();
            } else {
                message_ = value;
            }
            messageCase_ = 10;
        }

        private void clearUploadDidPrepareMessage() {
            if (messageCase_ == 10) {
                messageCase_ = 0;
                message_ = null;
            }
        }

        public static final int UPLOADDIDFINISHMESSAGE_FIELD_NUMBER = 11;

        public boolean hasUploadDidFinishMessage() {
            return messageCase_ == 11;
        }

        public PbUpload.UploadDidFinishMessage getUploadDidFinishMessage() {
            if (messageCase_ == 11) {
                return (PbUpload.UploadDidFinishMessage) message_;
            }
            return PbUpload.UploadDidFinishMessage.getDefaultInstance();
        }

        private void setUploadDidFinishMessage(PbUpload.UploadDidFinishMessage value) {
            value.getClass();
            message_ = value;
            messageCase_ = 11;
        }

        private void mergeUploadDidFinishMessage(PbUpload.UploadDidFinishMessage value) {
            value.getClass();
            if (messageCase_ == 11 &&
                    message_ != PbUpload.UploadDidFinishMessage.getDefaultInstance()) {
                message_ = PbUpload.UploadDidFinishMessage.newBuilder((PbUpload.UploadDidFinishMessage) message_)
                        .mergeFrom(value).buildPartial();
            } else {
                message_ = value;
            }
            messageCase_ = 11;
        }

        private void clearUploadDidFinishMessage() {
            if (messageCase_ == 11) {
                messageCase_ = 0;
                message_ = null;
            }
        }

        public static final int SAMPLEFILEDIDUPLOADMESSAGE_FIELD_NUMBER = 12;

        public boolean hasSampleFileDidUploadMessage() {
            return messageCase_ == 12;
        }

        public PbUpload.SampleFileDidUploadMessage getSampleFileDidUploadMessage() {
            if (messageCase_ == 12) {
                return (PbUpload.SampleFileDidUploadMessage) message_;
            }
            return PbUpload.SampleFileDidUploadMessage.getDefaultInstance();
        }

        private void setSampleFileDidUploadMessage(PbUpload.SampleFileDidUploadMessage value) {
            value.getClass();
            message_ = value;
            messageCase_ = 12;
        }

        private void mergeSampleFileDidUploadMessage(PbUpload.SampleFileDidUploadMessage value) {
            value.getClass();
            if (messageCase_ == 12 &&
                    message_ != PbUpload.SampleFileDidUploadMessage.getDefaultInstance()) {
                message_ = PbUpload.SampleFileDidUploadMessage.newBuilder((PbUpload.SampleFileDidUploadMessage) message_)
                        .mergeFrom(value).buildPartial();
            } else {
                message_ = value;
            }
            messageCase_ = 12;
        }

        private void clearSampleFileDidUploadMessage() {
            if (messageCase_ == 12) {
                messageCase_ = 0;
                message_ = null;
            }
        }

        public static final int DATAMESSAGE_FIELD_NUMBER = 20;

        public boolean hasDataMessage() {
            return messageCase_ == 20;
        }

        public PbUpload.DataMessage getDataMessage() {
            if (messageCase_ == 20) {
                return (PbUpload.DataMessage) message_;
            }
            return PbUpload.DataMessage.getDefaultInstance();
        }

        private void setDataMessage(PbUpload.DataMessage value) {
            value.getClass();
            message_ = value;
            messageCase_ = 20;
        }

        private void mergeDataMessage(PbUpload.DataMessage value) {
            value.getClass();
            if (messageCase_ == 20 &&
                    message_ != PbUpload.DataMessage.getDefaultInstance()) {
                message_ = PbUpload.DataMessage.newBuilder((PbUpload.DataMessage) message_)
                        .mergeFrom(value).buildPartial();
            } else {
                message_ = value;
            }
            messageCase_ = 20;
        }

        private void clearDataMessage() {
            if (messageCase_ == 20) {
                messageCase_ = 0;
                message_ = null;
            }
        }

        public static PbUpload.Message parseFrom(
                ByteBuffer data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static PbUpload.Message parseFrom(
                ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static PbUpload.Message parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static PbUpload.Message parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static PbUpload.Message parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static PbUpload.Message parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static PbUpload.Message parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static PbUpload.Message parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static PbUpload.Message parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static PbUpload.Message parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static PbUpload.Message parseFrom(
                CodedInputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static PbUpload.Message parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }
        public static Builder newBuilder(PbUpload.Message prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        PbUpload.Message, Builder> implements
                MessageOrBuilder {
            public Builder() {
                super(PbUpload.Message.defaultInstance());
            }

            public Builder setPrepareUploadMessage(PrepareUploadMessage value) {
                copyOnWrite();
                Message.assignPrepareUploadMessage(instance, value);
                return this;
            }

            public Builder setFinishUploadMessage(FinishUploadMessage value) {
                copyOnWrite();
                Message.assignFinishUploadMessage(instance, value);
                return this;
            }

            public Builder setDataMessage(DataMessage value) {
                copyOnWrite();
                Message.assignDataMessage(instance, value);
                return this;
            }
        }
        @java.lang.Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        public final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new PbUpload.Message();
                }
                case NEW_BUILDER: {
                    return new PbUpload.Message.Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "message_",
                            "messageCase_",
                            PbUpload.PrepareUploadMessage.class,
                            PbUpload.FinishUploadMessage.class,
                            PbUpload.UploadDidPrepareMessage.class,
                            PbUpload.UploadDidFinishMessage.class,
                            PbUpload.SampleFileDidUploadMessage.class,
                            PbUpload.DataMessage.class,
                    };
                    String info =
                            "\u0000\u0006\u0001\u0000\u0001\u0014\u0006\u0000\u0000\u0000\u0001<\u0000\u0002<\u0000\n" +
                                    "<\u0000\u000b<\u0000\f<\u0000\u0014<\u0000";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    com.google.protobuf.Parser<PbUpload.Message> parser = PARSER;
                    if (parser == null) {
                        synchronized (PbUpload.Message.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<>(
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


        private static final PbUpload.Message DEFAULT_INSTANCE;

        static {
            PbUpload.Message defaultInstance = new PbUpload.Message();

            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite.registerDefaultInstance(
                    PbUpload.Message.class, defaultInstance);
        }

        public static PbUpload.Message getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile com.google.protobuf.Parser<PbUpload.Message> PARSER;

        public static com.google.protobuf.Parser<PbUpload.Message> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public static Message defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static void assignPrepareUploadMessage(Message this_, PrepareUploadMessage value) {
            this_.setPrepareUploadMessage(value);
        }

        public static void assignFinishUploadMessage(Message this_, FinishUploadMessage value) {
            this_.setFinishUploadMessage(value);
        }

        public static void assignDataMessage(Message this_, DataMessage value) {
            this_.setDataMessage(value);
        }
    }

    public interface SampleFileDidUploadMessageOrBuilder extends
            MessageLiteOrBuilder {
    }

    public static  final class SampleFileDidUploadMessage extends
            GeneratedMessageLite<
                    SampleFileDidUploadMessage, SampleFileDidUploadMessage.Builder> implements
            SampleFileDidUploadMessageOrBuilder {
        private SampleFileDidUploadMessage() {
            signedUrl_ = "";
        }
        public static final int SIGNEDURL_FIELD_NUMBER = 1;
        private String signedUrl_;

        public String getSignedUrl() {
            return signedUrl_;
        }

        public ByteString
        getSignedUrlBytes() {
            return ByteString.copyFromUtf8(signedUrl_);
        }

        private void setSignedUrl(
                String value) {
            value.getClass();

            signedUrl_ = value;
        }

        private void clearSignedUrl() {

            signedUrl_ = getDefaultInstance().getSignedUrl();
        }

        private void setSignedUrlBytes(
                ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            signedUrl_ = value.toStringUtf8();
        }

        public static SampleFileDidUploadMessage parseFrom(
                ByteBuffer data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static SampleFileDidUploadMessage parseFrom(
                ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static SampleFileDidUploadMessage parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static SampleFileDidUploadMessage parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static SampleFileDidUploadMessage parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static SampleFileDidUploadMessage parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static SampleFileDidUploadMessage parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static SampleFileDidUploadMessage parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static SampleFileDidUploadMessage parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static SampleFileDidUploadMessage parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static SampleFileDidUploadMessage parseFrom(
                CodedInputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static SampleFileDidUploadMessage parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }
        public static Builder newBuilder(SampleFileDidUploadMessage prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        SampleFileDidUploadMessage, Builder> implements
                SampleFileDidUploadMessageOrBuilder {
            public Builder() {
                super(SampleFileDidUploadMessage.defaultInstance());
            }
        }
        @java.lang.Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        public final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new SampleFileDidUploadMessage();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "signedUrl_",
                    };
                    String info =
                            "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\u0208";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    com.google.protobuf.Parser<SampleFileDidUploadMessage> parser = PARSER;
                    if (parser == null) {
                        synchronized (SampleFileDidUploadMessage.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<>(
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


        private static final SampleFileDidUploadMessage DEFAULT_INSTANCE;

        static {
            SampleFileDidUploadMessage defaultInstance = new SampleFileDidUploadMessage();

            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite.registerDefaultInstance(
                    SampleFileDidUploadMessage.class, defaultInstance);
        }

        public static SampleFileDidUploadMessage getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile com.google.protobuf.Parser<SampleFileDidUploadMessage> PARSER;

        public static com.google.protobuf.Parser<SampleFileDidUploadMessage> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public static SampleFileDidUploadMessage defaultInstance() {
            return DEFAULT_INSTANCE;
        }
    }

    public interface UploadDidFinishMessageOrBuilder extends
            MessageLiteOrBuilder {
    }

    public static  final class UploadDidFinishMessage extends
            GeneratedMessageLite<
                    UploadDidFinishMessage, UploadDidFinishMessage.Builder> implements
            UploadDidFinishMessageOrBuilder {
        private UploadDidFinishMessage() {
        }

        public static UploadDidFinishMessage parseFrom(
                ByteBuffer data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static UploadDidFinishMessage parseFrom(
                ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static UploadDidFinishMessage parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static UploadDidFinishMessage parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static UploadDidFinishMessage parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static UploadDidFinishMessage parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static UploadDidFinishMessage parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static UploadDidFinishMessage parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static UploadDidFinishMessage parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static UploadDidFinishMessage parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static UploadDidFinishMessage parseFrom(
                CodedInputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static UploadDidFinishMessage parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }
        public static Builder newBuilder(UploadDidFinishMessage prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        UploadDidFinishMessage, Builder> implements
                UploadDidFinishMessageOrBuilder {
            public Builder() {
                super(UploadDidFinishMessage.defaultInstance());
            }
        }
        @java.lang.Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        public final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new UploadDidFinishMessage();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = null;
                    String info =
                            "\u0000\u0000";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    com.google.protobuf.Parser<UploadDidFinishMessage> parser = PARSER;
                    if (parser == null) {
                        synchronized (UploadDidFinishMessage.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<>(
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


        private static final UploadDidFinishMessage DEFAULT_INSTANCE;

        static {
            UploadDidFinishMessage defaultInstance = new UploadDidFinishMessage();

            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite.registerDefaultInstance(
                    UploadDidFinishMessage.class, defaultInstance);
        }

        public static UploadDidFinishMessage getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile com.google.protobuf.Parser<UploadDidFinishMessage> PARSER;

        public static com.google.protobuf.Parser<UploadDidFinishMessage> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public static UploadDidFinishMessage defaultInstance() {
            return DEFAULT_INSTANCE;
        }
    }

    public interface UploadDidPrepareMessageOrBuilder extends
            MessageLiteOrBuilder {
    }

    public static  final class UploadDidPrepareMessage extends
            GeneratedMessageLite<
                    UploadDidPrepareMessage, UploadDidPrepareMessage.Builder> implements
            UploadDidPrepareMessageOrBuilder {
        private UploadDidPrepareMessage() {
        }

        public static UploadDidPrepareMessage parseFrom(
                ByteBuffer data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static UploadDidPrepareMessage parseFrom(
                ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static UploadDidPrepareMessage parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static UploadDidPrepareMessage parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static UploadDidPrepareMessage parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static UploadDidPrepareMessage parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static UploadDidPrepareMessage parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static UploadDidPrepareMessage parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static UploadDidPrepareMessage parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static UploadDidPrepareMessage parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static UploadDidPrepareMessage parseFrom(
                CodedInputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static UploadDidPrepareMessage parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }
        public static Builder newBuilder(UploadDidPrepareMessage prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        UploadDidPrepareMessage, Builder> implements
                UploadDidPrepareMessageOrBuilder {
            public Builder() {
                super(UploadDidPrepareMessage.defaultInstance());
            }
        }
        @java.lang.Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        public final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new UploadDidPrepareMessage();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = null;
                    String info =
                            "\u0000\u0000";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    com.google.protobuf.Parser<UploadDidPrepareMessage> parser = PARSER;
                    if (parser == null) {
                        synchronized (UploadDidPrepareMessage.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<>(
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


        private static final UploadDidPrepareMessage DEFAULT_INSTANCE;

        static {
            UploadDidPrepareMessage defaultInstance = new UploadDidPrepareMessage();

            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite.registerDefaultInstance(
                    UploadDidPrepareMessage.class, defaultInstance);
        }

        public static UploadDidPrepareMessage getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile com.google.protobuf.Parser<UploadDidPrepareMessage> PARSER;

        public static com.google.protobuf.Parser<UploadDidPrepareMessage> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public static UploadDidPrepareMessage defaultInstance() {
            return DEFAULT_INSTANCE;
        }
    }

    public interface FinishUploadMessageOrBuilder extends
            MessageLiteOrBuilder {
    }

    public static  final class FinishUploadMessage extends
            GeneratedMessageLite<
                    FinishUploadMessage, FinishUploadMessage.Builder> implements
            FinishUploadMessageOrBuilder {
        private FinishUploadMessage() {
        }

        public static FinishUploadMessage parseFrom(
                ByteBuffer data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static FinishUploadMessage parseFrom(
                ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static FinishUploadMessage parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static FinishUploadMessage parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static FinishUploadMessage parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static FinishUploadMessage parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static FinishUploadMessage parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static FinishUploadMessage parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static FinishUploadMessage parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static FinishUploadMessage parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static FinishUploadMessage parseFrom(
                CodedInputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static FinishUploadMessage parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }
        public static Builder newBuilder(FinishUploadMessage prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        FinishUploadMessage, Builder> implements
                FinishUploadMessageOrBuilder {
            public Builder() {
                super(FinishUploadMessage.defaultInstance());
            }
        }
        @java.lang.Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        public final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new FinishUploadMessage();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = null;
                    String info =
                            "\u0000\u0000";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    com.google.protobuf.Parser<FinishUploadMessage> parser = PARSER;
                    if (parser == null) {
                        synchronized (FinishUploadMessage.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<>(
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


        private static final FinishUploadMessage DEFAULT_INSTANCE;

        static {
            FinishUploadMessage defaultInstance = new FinishUploadMessage();

            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite.registerDefaultInstance(
                    FinishUploadMessage.class, defaultInstance);
        }

        public static FinishUploadMessage getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile com.google.protobuf.Parser<FinishUploadMessage> PARSER;

        public static com.google.protobuf.Parser<FinishUploadMessage> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public static FinishUploadMessage defaultInstance() {
            return DEFAULT_INSTANCE;
        }
    }

    public interface PrepareUploadMessageOrBuilder extends
            MessageLiteOrBuilder {
    }

    public static  final class PrepareUploadMessage extends
            GeneratedMessageLite<
                    PrepareUploadMessage, PrepareUploadMessage.Builder> implements
            PrepareUploadMessageOrBuilder {
        private PrepareUploadMessage() {
            fileName_ = "";
            mediaType_ = 0;
        }
        public static final int FILENAME_FIELD_NUMBER = 1;
        private String fileName_;

        public String getFileName() {
            return fileName_;
        }

        public ByteString
        getFileNameBytes() {
            return ByteString.copyFromUtf8(fileName_);
        }

        private void setFileName(
                String value) {
            value.getClass();

            fileName_ = value;
        }

        private void clearFileName() {

            fileName_ = getDefaultInstance().getFileName();
        }

        private void setFileNameBytes(
                ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            fileName_ = value.toStringUtf8();
        }

        public static final int MEDIATYPE_FIELD_NUMBER = 2;
        private int mediaType_;

        public int getMediaTypeValue() {
            return mediaType_;
        }

        private void setMediaTypeValue(int value) {
            mediaType_ = value;
        }

        public MediaType getMediaType() {
            MediaType result = MediaType.forNumber(mediaType_);
            return result == null ? MediaType.UNRECOGNIZED : result;
        }

        private void setMediaType(MediaType value) {
            mediaType_ = value.getNumber();
        }

        private void clearMediaType() {

            mediaType_ = 0;
        }

        public static final int PREPARESAMPLE_FIELD_NUMBER = 3;
        private boolean prepareSample_;

        public boolean getPrepareSample() {
            return prepareSample_;
        }

        private void setPrepareSample(boolean value) {

            prepareSample_ = value;
        }

        private void clearPrepareSample() {

            prepareSample_ = false;
        }

        public static PrepareUploadMessage parseFrom(
                ByteBuffer data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static PrepareUploadMessage parseFrom(
                ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static PrepareUploadMessage parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static PrepareUploadMessage parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static PrepareUploadMessage parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }
        public static PrepareUploadMessage parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static PrepareUploadMessage parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static PrepareUploadMessage parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static PrepareUploadMessage parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static PrepareUploadMessage parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static PrepareUploadMessage parseFrom(
                CodedInputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static PrepareUploadMessage parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }
        public static Builder newBuilder(PrepareUploadMessage prototype) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
        }

        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        PrepareUploadMessage, Builder> implements
                PrepareUploadMessageOrBuilder {
            public Builder() {
                super(PrepareUploadMessage.defaultInstance());
            }

            public Builder setFileName(String value) {
                copyOnWrite();
                PrepareUploadMessage.assignFileName(instance, value);
                return this;
            }

            public Builder setMediaType(MediaType value) {
                copyOnWrite();
                PrepareUploadMessage.assignMediaType(instance, value);
                return this;
            }

            public Builder setPrepareSample(boolean value) {
                copyOnWrite();
                PrepareUploadMessage.assignPrepareSample(instance, value);
                return this;
            }
        }
        @java.lang.Override
        @SuppressWarnings({"unchecked", "fallthrough"})
        public final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new PrepareUploadMessage();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = new Object[] {
                            "fileName_",
                            "mediaType_",
                            "prepareSample_",
                    };
                    String info =
                            "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u0208\u0002\f" +
                                    "\u0003\u0007";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    com.google.protobuf.Parser<PrepareUploadMessage> parser = PARSER;
                    if (parser == null) {
                        synchronized (PrepareUploadMessage.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser =
                                        new DefaultInstanceBasedParser<>(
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


        private static final PrepareUploadMessage DEFAULT_INSTANCE;

        static {
            PrepareUploadMessage defaultInstance = new PrepareUploadMessage();

            DEFAULT_INSTANCE = defaultInstance;
            GeneratedMessageLite.registerDefaultInstance(
                    PrepareUploadMessage.class, defaultInstance);
        }

        public static PrepareUploadMessage getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile com.google.protobuf.Parser<PrepareUploadMessage> PARSER;

        public static com.google.protobuf.Parser<PrepareUploadMessage> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        public static PrepareUploadMessage defaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static void assignFileName(PrepareUploadMessage this_, String value) {
            this_.setFileName(value);
        }

        public static void assignMediaType(PrepareUploadMessage this_, MediaType value) {
            this_.setMediaType(value);
        }

        public static void assignPrepareSample(PrepareUploadMessage this_, boolean value) {
            this_.setPrepareSample(value);
        }
    }

    public enum MediaType
            implements Internal.EnumLite {
        AUDIO(0),
        VIDEO(1),
        PHOTO(2),
        UNRECOGNIZED(-1),
        ;

        public final int value;

        // The value map is built once on class load and not kept.
        static {
            new Internal.EnumLiteMap<MediaType>() {
                @java.lang.Override
                public final MediaType findValueByNumber(int number) {
                    return MediaType.forNumber(number);
                }
            };
        }

        private MediaType(int value) {
            this.value = value;
        }

        public static MediaType forNumber(int value) {
            switch (value) {
                case 0: return AUDIO;
                case 1: return VIDEO;
                case 2: return PHOTO;
                default: return null;
            }
        }

        @java.lang.Override
        public final int getNumber() {
            if (this == UNRECOGNIZED) {
                throw new java.lang.IllegalArgumentException(
                        "Can't get the number of an unknown enum value.");
            }
            return value;
        }

        public static final class MediaTypeVerifier implements
                Internal.EnumVerifier {
            static {
                new MediaTypeVerifier();
            }

            @java.lang.Override
            public final boolean isInRange(int number) {
                return MediaType.forNumber(number) != null;
            }
        }
    }
}
