/*
 * Defines two protocol-buffer lite message types used by the socket layer: IMPing, with seven
 * optional int64 values and one optional bytes value, and IMHeartBeat, which declares no fields.
 * Incoming bytes go through each type's static PARSER into a private stream constructor, which
 * fills the field values, sets presence bits in bitField0_, and keeps any unrecognized fields as
 * raw bytes. Outgoing messages are assembled in a mutable Builder, frozen by buildPartial into an
 * immutable message, then written by writeTo in the byte count that getSerializedSize computes and
 * caches. Each message type has one shared default instance; the Builder's mergeFrom treats that
 * instance as a no-op source, and empty values are read from it.
 */
package cn.teltevex.aflibraries.network.socket.protobuf;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;

/**
 * Holder for the message types below; it keeps no state of its own, and the private constructor
 * stops anyone from creating instances of it.
 */
public final class IMOther {
    private IMOther() {
    }

    /**
     * Adds nothing to the registry, because none of the types below declare extensions.
     */
    public static void registerAllExtensions(ExtensionRegistryLite extensionRegistryLite) {
    }

    /**
     * Immutable once built or parsed: a bit in bitField0_ records whether each field is present,
     * and absent fields read as 0 or an empty ByteString.
     */
    public static final class IMPing extends GeneratedMessageLite implements IMPingOrBuilder {
        /**
         * Shared singleton built with the noInit constructor; the static block further down gives
         * its fields their default values, and Builder.mergeFrom compares against it by identity.
         */
        private static final IMPing defaultInstance = new IMPing(true);
        /**
         * Every parseFrom and parseDelimitedFrom overload below routes through this parser, which
         * builds the message with the private stream constructor.
         */
        public static Parser<IMPing> PARSER = new AbstractParser<IMPing>() {
            public IMPing parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new IMPing(input, extensionRegistry);
            }
        };
        /**
         * Wire tag numbers for each field; the tag on the wire is (number << 3) | wireType, so
         * these numbers must match the switch cases in the stream constructor.
         */
        public static final int LOCALPINGSTART_FIELD_NUMBER = 1;
        public static final int MSGSERVERARRIVE_FIELD_NUMBER = 2;
        public static final int DBPROXYARRIVE_FIELD_NUMBER = 3;
        public static final int SQLSTARTTIME_FIELD_NUMBER = 4;
        public static final int SQLENDTIME_FIELD_NUMBER = 5;
        public static final int MSGSERVERRSPARRIVE_FIELD_NUMBER = 6;
        public static final int LOCALARRIVE_FIELD_NUMBER = 7;
        public static final int ATTACH_DATA_FIELD_NUMBER = 20;
        private static final long serialVersionUID = 0L;
        /**
         * Raw bytes of every field whose tag this type does not handle, kept so that writeTo can
         * emit them again and round-tripping loses nothing.
         */
        private final ByteString unknownFields;
        /**
         * Presence bits: 1, 2, 4, 8, 16, 32 and 64 mark fields 1 to 7 and 128 marks field 20, so a
         * field explicitly set to 0 can be told apart from one that is missing.
         */
        private int bitField0_;
        private long localPingStart_;
        private long msgServerArrive_;
        private long dBProxyArrive_;
        private long sqlStartTime_;
        private long sqlEndTime_;
        private long msgServerRspArrive_;
        private long localArrive_;
        private ByteString attachData_;
        /**
         * Cache for isInitialized: -1 means not yet checked and 1 means initialized.
         */
        private byte memoizedIsInitialized = -1;
        /**
         * Cached result of getSerializedSize; -1 means it has not been computed yet.
         */
        private int memoizedSerializedSize = -1;

        /**
         * Used by Builder.buildPartial, which assigns the field values and presence bits after
         * this constructor returns; only the unknown fields are taken here.
         */
        private IMPing(GeneratedMessageLite.Builder builder) {
            super(builder);
            this.unknownFields = builder.getUnknownFields();
        }

        /**
         * Used only for the default instance; the long fields stay at Java's 0 and attachData_
         * stays null until the static block calls initFields.
         */
        private IMPing(boolean noInit) {
            this.unknownFields = ByteString.EMPTY;
        }

        public static IMPing getDefaultInstance() {
            return defaultInstance;
        }

        public IMPing getDefaultInstanceForType() {
            return defaultInstance;
        }

        /**
         * Reads tag after tag until the input ends (tag 0) or parseUnknownField returns false,
         * storing known fields directly and unknown ones as raw bytes.
         */
        private IMPing(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this.initFields();
            // Unknown fields are written into an in-memory buffer as they are met and frozen into
            // unknownFields once parsing stops, on either the success path or the failure path.
            ByteString.Output unknownFieldsOutput = ByteString.newOutput();
            CodedOutputStream unknownFieldsCodedOutput = CodedOutputStream.newInstance(unknownFieldsOutput);
            boolean done = false;

            while(!done) {
                try {
                    try {
                        int tag = input.readTag();
                        // Each case matches a whole tag, not just a field number: 8 is (1 << 3) |
                        // 0 for a varint in field 1, and 162 is (20 << 3) | 2 for length-delimited
                        // bytes in field 20. If a field appears twice, the later value overwrites
                        // the earlier one.
                        switch(tag) {
                            // readTag returns 0 once the input is exhausted, which ends the loop
                            // normally.
                            case 0:
                                done = true;
                                break;
                            case 8:
                                this.bitField0_ |= 1;
                                this.localPingStart_ = input.readInt64();
                                break;
                            case 16:
                                this.bitField0_ |= 2;
                                this.msgServerArrive_ = input.readInt64();
                                break;
                            case 24:
                                this.bitField0_ |= 4;
                                this.dBProxyArrive_ = input.readInt64();
                                break;
                            case 32:
                                this.bitField0_ |= 8;
                                this.sqlStartTime_ = input.readInt64();
                                break;
                            case 40:
                                this.bitField0_ |= 16;
                                this.sqlEndTime_ = input.readInt64();
                                break;
                            case 48:
                                this.bitField0_ |= 32;
                                this.msgServerRspArrive_ = input.readInt64();
                                break;
                            case 56:
                                this.bitField0_ |= 64;
                                this.localArrive_ = input.readInt64();
                                break;
                            case 162:
                                this.bitField0_ |= 128;
                                this.attachData_ = input.readBytes();
                                break;
                            // Any other tag goes here, including a known field number sent with a
                            // different wire type (tag 10 for field 1, say). It is kept as unknown
                            // bytes rather than rejected.
                            default:
                                if (!this.parseUnknownField(input, unknownFieldsCodedOutput, extensionRegistry, tag)) {
                                    done = true;
                                }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw e.setUnfinishedMessage(this);
                    } catch (IOException e) {
                        throw (new InvalidProtocolBufferException(e.getMessage())).setUnfinishedMessage(this);
                    }
                } catch (Throwable e) {
                    try {
                        unknownFieldsCodedOutput.flush();
                    } catch (IOException ignored) {
                        // keep whatever unknown fields were written so far
                    } finally {
                        this.unknownFields = unknownFieldsOutput.toByteString();
                    }

                    this.makeExtensionsImmutable();
                    throw e;
                }
            }

            // Normal end: the buffered coded output is flushed first, because without the flush
            // the snapshot could miss its last bytes.
            try {
                unknownFieldsCodedOutput.flush();
            } catch (IOException ignored) {
                // keep whatever unknown fields were written so far
            } finally {
                this.unknownFields = unknownFieldsOutput.toByteString();
            }

            this.makeExtensionsImmutable();
        }

        public Parser<IMPing> getParserForType() {
            return PARSER;
        }

        /**
         * Presence check for field 1; the matching getter returns 0 both when the field is absent
         * and when it was sent as 0, so only this method tells those cases apart.
         */
        public boolean hasLocalPingStart() {
            return (this.bitField0_ & 1) == 1;
        }

        public long getLocalPingStart() {
            return this.localPingStart_;
        }

        public boolean hasMsgServerArrive() {
            return (this.bitField0_ & 2) == 2;
        }

        public long getMsgServerArrive() {
            return this.msgServerArrive_;
        }

        public boolean hasDBProxyArrive() {
            return (this.bitField0_ & 4) == 4;
        }

        public long getDBProxyArrive() {
            return this.dBProxyArrive_;
        }

        public boolean hasSqlStartTime() {
            return (this.bitField0_ & 8) == 8;
        }

        public long getSqlStartTime() {
            return this.sqlStartTime_;
        }

        public boolean hasSqlEndTime() {
            return (this.bitField0_ & 16) == 16;
        }

        public long getSqlEndTime() {
            return this.sqlEndTime_;
        }

        public boolean hasMsgServerRspArrive() {
            return (this.bitField0_ & 32) == 32;
        }

        public long getMsgServerRspArrive() {
            return this.msgServerRspArrive_;
        }

        public boolean hasLocalArrive() {
            return (this.bitField0_ & 64) == 64;
        }

        public long getLocalArrive() {
            return this.localArrive_;
        }

        public boolean hasAttachData() {
            return (this.bitField0_ & 128) == 128;
        }

        /**
         * Never null for a parsed or built message: initFields and the Builder both start it at
         * ByteString.EMPTY, and the Builder's setter rejects null.
         */
        public ByteString getAttachData() {
            return this.attachData_;
        }

        /**
         * Resets values only and leaves bitField0_ unchanged; it is called at the start of stream
         * parsing and once in the static block for the default instance.
         */
        private void initFields() {
            this.localPingStart_ = 0L;
            this.msgServerArrive_ = 0L;
            this.dBProxyArrive_ = 0L;
            this.sqlStartTime_ = 0L;
            this.sqlEndTime_ = 0L;
            this.msgServerRspArrive_ = 0L;
            this.localArrive_ = 0L;
            this.attachData_ = ByteString.EMPTY;
        }

        /**
         * This type has no required fields, so the first call stores 1 and every call returns
         * true.
         */
        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            } else if (isInitialized == 0) {
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        /**
         * Fields are written in ascending field-number order and only when their presence bit is
         * set; a field set to 0 is still written because its bit is set.
         */
        public void writeTo(CodedOutputStream output) throws IOException {
            // Filling the size cache first keeps getSerializedSize consistent with what is about
            // to be written.
            this.getSerializedSize();
            if ((this.bitField0_ & 1) == 1) {
                output.writeInt64(1, this.localPingStart_);
            }

            if ((this.bitField0_ & 2) == 2) {
                output.writeInt64(2, this.msgServerArrive_);
            }

            if ((this.bitField0_ & 4) == 4) {
                output.writeInt64(3, this.dBProxyArrive_);
            }

            if ((this.bitField0_ & 8) == 8) {
                output.writeInt64(4, this.sqlStartTime_);
            }

            if ((this.bitField0_ & 16) == 16) {
                output.writeInt64(5, this.sqlEndTime_);
            }

            if ((this.bitField0_ & 32) == 32) {
                output.writeInt64(6, this.msgServerRspArrive_);
            }

            if ((this.bitField0_ & 64) == 64) {
                output.writeInt64(7, this.localArrive_);
            }

            if ((this.bitField0_ & 128) == 128) {
                output.writeBytes(20, this.attachData_);
            }

            // Unknown bytes are always appended after the known fields, so their position can
            // differ from the input even though their content is kept.
            output.writeRawBytes(this.unknownFields);
        }

        /**
         * Adds the encoded size of each present field, tag bytes included, plus the unknown bytes.
         * Example: localPingStart_ = 5 costs 1 tag byte plus 1 varint byte, so 2; a negative int64
         * costs 1 + 10 = 11; a 3-byte attachData costs 2 tag bytes (162 needs two varint bytes) +
         * 1 length byte + 3 = 6.
         */
        public int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;
                if ((this.bitField0_ & 1) == 1) {
                    size += CodedOutputStream.computeInt64Size(1, this.localPingStart_);
                }

                if ((this.bitField0_ & 2) == 2) {
                    size += CodedOutputStream.computeInt64Size(2, this.msgServerArrive_);
                }

                if ((this.bitField0_ & 4) == 4) {
                    size += CodedOutputStream.computeInt64Size(3, this.dBProxyArrive_);
                }

                if ((this.bitField0_ & 8) == 8) {
                    size += CodedOutputStream.computeInt64Size(4, this.sqlStartTime_);
                }

                if ((this.bitField0_ & 16) == 16) {
                    size += CodedOutputStream.computeInt64Size(5, this.sqlEndTime_);
                }

                if ((this.bitField0_ & 32) == 32) {
                    size += CodedOutputStream.computeInt64Size(6, this.msgServerRspArrive_);
                }

                if ((this.bitField0_ & 64) == 64) {
                    size += CodedOutputStream.computeInt64Size(7, this.localArrive_);
                }

                if ((this.bitField0_ & 128) == 128) {
                    size += CodedOutputStream.computeBytesSize(20, this.attachData_);
                }

                // Counts the unknown bytes exactly as writeTo emits them with writeRawBytes.
                size += this.unknownFields.size();
                // The cache is valid only because field values do not change after the message has
                // been parsed or returned by buildPartial.
                this.memoizedSerializedSize = size;
                return size;
            }
        }

        /**
         * Java serialization of this message is handed to the superclass's replacement object.
         */
        protected Object writeReplace() throws ObjectStreamException {
            return super.writeReplace();
        }

        /**
         * Byte-array and ByteString overloads report malformed data as
         * InvalidProtocolBufferException; the stream overloads below declare IOException instead.
         */
        public static IMPing parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static IMPing parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static IMPing parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static IMPing parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static IMPing parseFrom(InputStream input) throws IOException {
            return PARSER.parseFrom(input);
        }

        public static IMPing parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        /**
         * Reads a varint length prefix first and then parses exactly that many bytes, so several
         * messages can sit back to back on one stream.
         */
        public static IMPing parseDelimitedFrom(InputStream input) throws IOException {
            return PARSER.parseDelimitedFrom(input);
        }

        public static IMPing parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return PARSER.parseDelimitedFrom(input, extensionRegistry);
        }

        public static IMPing parseFrom(CodedInputStream input) throws IOException {
            return PARSER.parseFrom(input);
        }

        public static IMPing parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        /**
         * Returns a fresh builder in which every field is absent.
         */
        public static Builder newBuilder() {
            return Builder.create();
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * Starts a builder holding the prototype's present fields and its unknown fields; fields
         * absent from the prototype stay absent.
         */
        public static Builder newBuilder(IMPing prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        /**
         * The message itself stays unchanged; edits go only to the returned builder.
         */
        public Builder toBuilder() {
            return newBuilder(this);
        }

        static {
            // Runs after defaultInstance and PARSER are initialized, giving the shared default
            // instance 0 values and an empty attachment instead of null.
            defaultInstance.initFields();
        }

        /**
         * Mutable counterpart of IMPing with the same value fields and the same presence-bit
         * layout, which buildPartial copies across.
         */
        public static final class Builder extends GeneratedMessageLite.Builder<IMPing, Builder> implements IMPingOrBuilder {
            private int bitField0_;
            private long localPingStart_;
            private long msgServerArrive_;
            private long dBProxyArrive_;
            private long sqlStartTime_;
            private long sqlEndTime_;
            private long msgServerRspArrive_;
            private long localArrive_;
            private ByteString attachData_;

            private Builder() {
                // Starts the attachment at ByteString.EMPTY so that getAttachData never returns
                // null; the long fields start at Java's 0.
                this.attachData_ = ByteString.EMPTY;
                this.maybeForceBuilderInitialization();
            }

            private static Builder create() {
                return new Builder();
            }

            /**
             * Each mask is the complement of one presence bit: -2 is ~1 and clears field 1's bit,
             * and -129 is ~128 and clears the attachment's bit. After this call every field is
             * absent and holds its default.
             */
            public Builder clear() {
                super.clear();
                this.localPingStart_ = 0L;
                this.bitField0_ &= -2;
                this.msgServerArrive_ = 0L;
                this.bitField0_ &= -3;
                this.dBProxyArrive_ = 0L;
                this.bitField0_ &= -5;
                this.sqlStartTime_ = 0L;
                this.bitField0_ &= -9;
                this.sqlEndTime_ = 0L;
                this.bitField0_ &= -17;
                this.msgServerRspArrive_ = 0L;
                this.bitField0_ &= -33;
                this.localArrive_ = 0L;
                this.bitField0_ &= -65;
                this.attachData_ = ByteString.EMPTY;
                this.bitField0_ &= -129;
                return this;
            }

            /**
             * Copies by building a partial message and merging it into a new builder, so later
             * changes to either builder do not affect the other.
             */
            public Builder clone() {
                return create().mergeFrom(this.buildPartial());
            }

            public IMPing getDefaultInstanceForType() {
                return IMPing.getDefaultInstance();
            }

            /**
             * isInitialized is always true for this type, so the exception branch is never taken.
             */
            public IMPing build() {
                IMPing result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            /**
             * Every value is copied, but only the presence bits that are set move across; unset
             * fields already hold 0 or EMPTY, because every clear path resets the value as well as
             * the bit.
             */
            public IMPing buildPartial() {
                IMPing result = new IMPing(this);
                // The bits are rebuilt one by one and end up equal to the builder's bits:
                // from_bitField0_ = 129 (fields 1 and 20 set) gives to_bitField0_ = 129.
                int from_bitField0_ = this.bitField0_;
                int to_bitField0_ = 0;
                if ((from_bitField0_ & 1) == 1) {
                    to_bitField0_ |= 1;
                }

                result.localPingStart_ = this.localPingStart_;
                if ((from_bitField0_ & 2) == 2) {
                    to_bitField0_ |= 2;
                }

                result.msgServerArrive_ = this.msgServerArrive_;
                if ((from_bitField0_ & 4) == 4) {
                    to_bitField0_ |= 4;
                }

                result.dBProxyArrive_ = this.dBProxyArrive_;
                if ((from_bitField0_ & 8) == 8) {
                    to_bitField0_ |= 8;
                }

                result.sqlStartTime_ = this.sqlStartTime_;
                if ((from_bitField0_ & 16) == 16) {
                    to_bitField0_ |= 16;
                }

                result.sqlEndTime_ = this.sqlEndTime_;
                if ((from_bitField0_ & 32) == 32) {
                    to_bitField0_ |= 32;
                }

                result.msgServerRspArrive_ = this.msgServerRspArrive_;
                if ((from_bitField0_ & 64) == 64) {
                    to_bitField0_ |= 64;
                }

                result.localArrive_ = this.localArrive_;
                if ((from_bitField0_ & 128) == 128) {
                    to_bitField0_ |= 128;
                }

                result.attachData_ = this.attachData_;
                result.bitField0_ = to_bitField0_;
                return result;
            }

            /**
             * Only fields present in other overwrite this builder's values; absent ones leave them
             * untouched. The unknown bytes of other are appended after the builder's own, and
             * merging the shared default instance returns at once.
             */
            public Builder mergeFrom(IMPing other) {
                if (other == IMPing.getDefaultInstance()) {
                    return this;
                } else {
                    if (other.hasLocalPingStart()) {
                        this.setLocalPingStart(other.getLocalPingStart());
                    }

                    if (other.hasMsgServerArrive()) {
                        this.setMsgServerArrive(other.getMsgServerArrive());
                    }

                    if (other.hasDBProxyArrive()) {
                        this.setDBProxyArrive(other.getDBProxyArrive());
                    }

                    if (other.hasSqlStartTime()) {
                        this.setSqlStartTime(other.getSqlStartTime());
                    }

                    if (other.hasSqlEndTime()) {
                        this.setSqlEndTime(other.getSqlEndTime());
                    }

                    if (other.hasMsgServerRspArrive()) {
                        this.setMsgServerRspArrive(other.getMsgServerRspArrive());
                    }

                    if (other.hasLocalArrive()) {
                        this.setLocalArrive(other.getLocalArrive());
                    }

                    if (other.hasAttachData()) {
                        this.setAttachData(other.getAttachData());
                    }

                    this.setUnknownFields(this.getUnknownFields().concat(other.unknownFields));
                    return this;
                }
            }

            /**
             * The finally block merges whatever was parsed, even a partial message taken from a
             * failed parse, before the exception propagates. After a throw the builder can
             * therefore hold some fields from the bad input.
             */
            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                IMPing parsedMessage = null;

                try {
                    parsedMessage = (IMPing)IMPing.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (IMPing)e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (parsedMessage != null) {
                        this.mergeFrom(parsedMessage);
                    }

                }

                return this;
            }

            public boolean hasLocalPingStart() {
                return (this.bitField0_ & 1) == 1;
            }

            public long getLocalPingStart() {
                return this.localPingStart_;
            }

            /**
             * The bit is set even for 0, so setLocalPingStart(0) still puts 2 bytes on the wire
             * (tag 8 and varint 0), whereas an unset field puts none.
             */
            public Builder setLocalPingStart(long value) {
                this.bitField0_ |= 1;
                this.localPingStart_ = value;
                return this;
            }

            /**
             * Clears bit 1 with mask -2 (~1) and restores the default value, so the field is
             * neither written nor reported as present.
             */
            public Builder clearLocalPingStart() {
                this.bitField0_ &= -2;
                this.localPingStart_ = 0L;
                return this;
            }

            public boolean hasMsgServerArrive() {
                return (this.bitField0_ & 2) == 2;
            }

            public long getMsgServerArrive() {
                return this.msgServerArrive_;
            }

            /**
             * Same pattern as the other setters, using bit 2 and tag 16 on the wire.
             */
            public Builder setMsgServerArrive(long value) {
                this.bitField0_ |= 2;
                this.msgServerArrive_ = value;
                return this;
            }

            public Builder clearMsgServerArrive() {
                this.bitField0_ &= -3;
                this.msgServerArrive_ = 0L;
                return this;
            }

            public boolean hasDBProxyArrive() {
                return (this.bitField0_ & 4) == 4;
            }

            public long getDBProxyArrive() {
                return this.dBProxyArrive_;
            }

            /**
             * Uses presence bit 4 and is written as field 3.
             */
            public Builder setDBProxyArrive(long value) {
                this.bitField0_ |= 4;
                this.dBProxyArrive_ = value;
                return this;
            }

            public Builder clearDBProxyArrive() {
                this.bitField0_ &= -5;
                this.dBProxyArrive_ = 0L;
                return this;
            }

            public boolean hasSqlStartTime() {
                return (this.bitField0_ & 8) == 8;
            }

            public long getSqlStartTime() {
                return this.sqlStartTime_;
            }

            /**
             * Uses presence bit 8 and is written as field 4.
             */
            public Builder setSqlStartTime(long value) {
                this.bitField0_ |= 8;
                this.sqlStartTime_ = value;
                return this;
            }

            public Builder clearSqlStartTime() {
                this.bitField0_ &= -9;
                this.sqlStartTime_ = 0L;
                return this;
            }

            public boolean hasSqlEndTime() {
                return (this.bitField0_ & 16) == 16;
            }

            public long getSqlEndTime() {
                return this.sqlEndTime_;
            }

            /**
             * Uses presence bit 16 and is written as field 5.
             */
            public Builder setSqlEndTime(long value) {
                this.bitField0_ |= 16;
                this.sqlEndTime_ = value;
                return this;
            }

            public Builder clearSqlEndTime() {
                this.bitField0_ &= -17;
                this.sqlEndTime_ = 0L;
                return this;
            }

            public boolean hasMsgServerRspArrive() {
                return (this.bitField0_ & 32) == 32;
            }

            public long getMsgServerRspArrive() {
                return this.msgServerRspArrive_;
            }

            /**
             * Uses presence bit 32 and is written as field 6.
             */
            public Builder setMsgServerRspArrive(long value) {
                this.bitField0_ |= 32;
                this.msgServerRspArrive_ = value;
                return this;
            }

            public Builder clearMsgServerRspArrive() {
                this.bitField0_ &= -33;
                this.msgServerRspArrive_ = 0L;
                return this;
            }

            public boolean hasLocalArrive() {
                return (this.bitField0_ & 64) == 64;
            }

            public long getLocalArrive() {
                return this.localArrive_;
            }

            /**
             * Uses presence bit 64 and is written as field 7.
             */
            public Builder setLocalArrive(long value) {
                this.bitField0_ |= 64;
                this.localArrive_ = value;
                return this;
            }

            public Builder clearLocalArrive() {
                this.bitField0_ &= -65;
                this.localArrive_ = 0L;
                return this;
            }

            public boolean hasAttachData() {
                return (this.bitField0_ & 128) == 128;
            }

            public ByteString getAttachData() {
                return this.attachData_;
            }

            /**
             * A null value throws before any state changes, so the builder keeps its previous
             * attachment and bit.
             */
            public Builder setAttachData(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                } else {
                    this.bitField0_ |= 128;
                    this.attachData_ = value;
                    return this;
                }
            }

            /**
             * Restores the default instance's attachment, which the static block set to
             * ByteString.EMPTY.
             */
            public Builder clearAttachData() {
                this.bitField0_ &= -129;
                this.attachData_ = IMPing.getDefaultInstance().getAttachData();
                return this;
            }

            /**
             * Empty hook; IMPing has no nested message fields that would need builders created up
             * front.
             */
            private void maybeForceBuilderInitialization() {
            }

            /**
             * No required fields, so a builder is always ready to build.
             */
            public final boolean isInitialized() {
                return true;
            }
        }
    }

    /**
     * Read-only view shared by IMPing and its Builder, so code that only reads fields can accept
     * either.
     */
    public interface IMPingOrBuilder extends MessageLiteOrBuilder {
        boolean hasLocalPingStart();

        long getLocalPingStart();

        boolean hasMsgServerArrive();

        long getMsgServerArrive();

        boolean hasDBProxyArrive();

        long getDBProxyArrive();

        boolean hasSqlStartTime();

        long getSqlStartTime();

        boolean hasSqlEndTime();

        long getSqlEndTime();

        boolean hasMsgServerRspArrive();

        long getMsgServerRspArrive();

        boolean hasLocalArrive();

        long getLocalArrive();

        boolean hasAttachData();

        ByteString getAttachData();
    }

    /**
     * Declares no fields, so everything on the wire is kept as unknown bytes; the default
     * heartbeat encodes to zero bytes.
     */
    public static final class IMHeartBeat extends GeneratedMessageLite implements IMHeartBeatOrBuilder {
        /**
         * Shared singleton; Builder.mergeFrom treats merging it as a no-op.
         */
        private static final IMHeartBeat defaultInstance = new IMHeartBeat(true);
        /**
         * All parse overloads of this type delegate to this parser and its stream constructor.
         */
        public static Parser<IMHeartBeat> PARSER = new AbstractParser<IMHeartBeat>() {
            public IMHeartBeat parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new IMHeartBeat(input, extensionRegistry);
            }
        };
        private static final long serialVersionUID = 0L;
        private final ByteString unknownFields;
        private byte memoizedIsInitialized = -1;
        private int memoizedSerializedSize = -1;

        private IMHeartBeat(GeneratedMessageLite.Builder builder) {
            super(builder);
            this.unknownFields = builder.getUnknownFields();
        }

        private IMHeartBeat(boolean noInit) {
            this.unknownFields = ByteString.EMPTY;
        }

        public static IMHeartBeat getDefaultInstance() {
            return defaultInstance;
        }

        public IMHeartBeat getDefaultInstanceForType() {
            return defaultInstance;
        }

        /**
         * Every nonzero tag goes to the unknown-field buffer; parsing stops on tag 0 or when
         * parseUnknownField returns false.
         */
        private IMHeartBeat(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this.initFields();
            ByteString.Output unknownFieldsOutput = ByteString.newOutput();
            CodedOutputStream unknownFieldsCodedOutput = CodedOutputStream.newInstance(unknownFieldsOutput);
            boolean done = false;

            while(!done) {
                try {
                    try {
                        int tag = input.readTag();
                        switch(tag) {
                            case 0:
                                done = true;
                                break;
                            default:
                                if (!this.parseUnknownField(input, unknownFieldsCodedOutput, extensionRegistry, tag)) {
                                    done = true;
                                }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw e.setUnfinishedMessage(this);
                    } catch (IOException e) {
                        throw (new InvalidProtocolBufferException(e.getMessage())).setUnfinishedMessage(this);
                    }
                } catch (Throwable e) {
                    try {
                        unknownFieldsCodedOutput.flush();
                    } catch (IOException ignored) {
                        // keep whatever unknown fields were written so far
                    } finally {
                        this.unknownFields = unknownFieldsOutput.toByteString();
                    }

                    this.makeExtensionsImmutable();
                    throw e;
                }
            }

            // Flush before taking the snapshot so that the last buffered unknown bytes are not
            // lost.
            try {
                unknownFieldsCodedOutput.flush();
            } catch (IOException ignored) {
                // keep whatever unknown fields were written so far
            } finally {
                this.unknownFields = unknownFieldsOutput.toByteString();
            }

            this.makeExtensionsImmutable();
        }

        public Parser<IMHeartBeat> getParserForType() {
            return PARSER;
        }

        /**
         * Empty because there are no fields to reset, but it keeps the same construction order as
         * IMPing.
         */
        private void initFields() {
        }

        /**
         * No required fields, so this records 1 on the first call and returns true.
         */
        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            } else if (isInitialized == 0) {
                return false;
            } else {
                this.memoizedIsInitialized = 1;
                return true;
            }
        }

        /**
         * Writes only the kept unknown bytes; a heartbeat built with newBuilder().build() writes
         * nothing.
         */
        public void writeTo(CodedOutputStream output) throws IOException {
            this.getSerializedSize();
            output.writeRawBytes(this.unknownFields);
        }

        /**
         * Equals the number of unknown bytes, for example 0 for the default instance, and is
         * cached after the first call.
         */
        public int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            } else {
                size = 0;
                size += this.unknownFields.size();
                this.memoizedSerializedSize = size;
                return size;
            }
        }

        protected Object writeReplace() throws ObjectStreamException {
            return super.writeReplace();
        }

        public static IMHeartBeat parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static IMHeartBeat parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static IMHeartBeat parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static IMHeartBeat parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static IMHeartBeat parseFrom(InputStream input) throws IOException {
            return PARSER.parseFrom(input);
        }

        public static IMHeartBeat parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        public static IMHeartBeat parseDelimitedFrom(InputStream input) throws IOException {
            return PARSER.parseDelimitedFrom(input);
        }

        public static IMHeartBeat parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return PARSER.parseDelimitedFrom(input, extensionRegistry);
        }

        public static IMHeartBeat parseFrom(CodedInputStream input) throws IOException {
            return PARSER.parseFrom(input);
        }

        public static IMHeartBeat parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return PARSER.parseFrom(input, extensionRegistry);
        }

        public static Builder newBuilder() {
            return Builder.create();
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        public static Builder newBuilder(IMHeartBeat prototype) {
            return newBuilder().mergeFrom(prototype);
        }

        public Builder toBuilder() {
            return newBuilder(this);
        }

        static {
            defaultInstance.initFields();
        }

        /**
         * Holds only unknown fields, which the superclass builder keeps.
         */
        public static final class Builder extends GeneratedMessageLite.Builder<IMHeartBeat, Builder> implements IMHeartBeatOrBuilder {

            private Builder() {
                this.maybeForceBuilderInitialization();
            }

            private static Builder create() {
                return new Builder();
            }

            /**
             * Delegates entirely to the superclass, since there are no field values to reset.
             */
            public Builder clear() {
                super.clear();
                return this;
            }

            /**
             * Round-trips through buildPartial so that the clone shares no mutable state with this
             * builder.
             */
            public Builder clone() {
                return create().mergeFrom(buildPartial());
            }

            public IMHeartBeat getDefaultInstanceForType() {
                return IMHeartBeat.getDefaultInstance();
            }

            /**
             * isInitialized is always true here, so build never throws for missing fields.
             */
            public IMHeartBeat build() {
                IMHeartBeat result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                } else {
                    return result;
                }
            }

            /**
             * The constructor carries over only the unknown fields, because no others exist.
             */
            public IMHeartBeat buildPartial() {
                return new IMHeartBeat(this);
            }

            /**
             * Appends the other message's unknown bytes after this builder's own; merging the
             * default instance changes nothing.
             */
            public Builder mergeFrom(IMHeartBeat other) {
                if (other == IMHeartBeat.getDefaultInstance()) {
                    return this;
                } else {
                    this.setUnknownFields(this.getUnknownFields().concat(other.unknownFields));
                    return this;
                }
            }

            /**
             * As in IMPing, a partial message from a failed parse is merged before the exception
             * propagates.
             */
            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                IMHeartBeat parsedMessage = null;

                try {
                    parsedMessage = (IMHeartBeat)IMHeartBeat.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (IMHeartBeat)e.getUnfinishedMessage();
                    throw e;
                } finally {
                    if (parsedMessage != null) {
                        this.mergeFrom(parsedMessage);
                    }

                }

                return this;
            }

            private void maybeForceBuilderInitialization() {
            }

            /**
             * No required fields, so this always returns true.
             */
            public final boolean isInitialized() {
                return true;
            }
        }
    }

    /**
     * Empty read view shared by IMHeartBeat and its Builder, kept for symmetry with
     * IMPingOrBuilder.
     */
    public interface IMHeartBeatOrBuilder extends MessageLiteOrBuilder {
    }
}
