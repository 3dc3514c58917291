/*
 * Defines a Protocol Buffers message that carries an encryption algorithm enum, a list of
 * byte-string key ids, three text fields (provider, track type, policy), a content id as raw bytes
 * and an unsigned 32-bit key period. Built message instances are immutable: they come either from
 * PARSER, which runs the stream-reading constructor, or from the mutable Builder, whose
 * buildPartial copies its fields and remaps its presence bits to the message's layout. Each side
 * keeps presence in its own bitField0_, and writeTo and getSerializedSize emit only the fields
 * whose bits are set, followed by any unknown fields kept from parsing. The outer static
 * initializer turns serialized descriptor data into the file descriptor and the field accessor
 * table that the reflective methods depend on, and the message's own static block creates the
 * default instance.
 */
package com.amazon.avod.drm.widevine;

/**
 * Holds the message type, its accessor interface and the file-level descriptor state; the private
 * constructor keeps the holder itself from being instantiated.
 */
public final class WidevineHeader {

  private WidevineHeader() {
  }

  /**
   * Adds nothing to the registry: the file descriptor built at the end of this class is given no
   * dependencies, and its assigner returns null instead of an extension registry.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
  }

  /**
   * Protobuf type {@code widevine_drm.WidevineCencHeader}
   */
  public static final class WidevineCencHeader extends
      com.google.protobuf.GeneratedMessage
      implements WidevineCencHeaderOrBuilder {
    // Use WidevineCencHeader.newBuilder() to construct.
    private WidevineCencHeader(final com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      // Used only by Builder.buildPartial, which assigns every field and the presence bits
      // directly after this constructor returns.
      super(builder);
      // Carries over the builder's unknown fields so values the parser did not recognise survive a
      // toBuilder and build round trip.
      unknownFields = builder.getUnknownFields();
    }
    /**
     * Used only by the static block to make the default instance; the fields keep Java defaults
     * until initFields runs on it.
     */
    private WidevineCencHeader(final boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    /**
     * Shared instance with every field unset, returned by getDefaultInstance and used as the
     * identity shortcut in Builder.mergeFrom.
     */
    private static final WidevineCencHeader defaultInstance;
    public static WidevineCencHeader getDefaultInstance() {
      return defaultInstance;
    }

    public WidevineCencHeader getDefaultInstanceForType() {
      return defaultInstance;
    }

    /**
     * Fields read from the wire that this type does not declare, together with enum numbers that
     * Algorithm does not know; writeTo writes them back after the known fields.
     */
    private final com.google.protobuf.UnknownFieldSet unknownFields;
    @Override
    public final com.google.protobuf.UnknownFieldSet
    getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Reads tags until the end of input, or until parseUnknownField reports an end-group tag, and
     * dispatches on each tag, which is the field number shifted left by three ORed with the wire
     * type: 8 is field 1 as a varint, 18 is field 2 length-delimited (2 << 3 | 2), and 56 is field
     * 7 as a varint.
     */
    private WidevineCencHeader(
        final com.google.protobuf.CodedInputStream input,
        final com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Sets defaults first so that any field absent from the input reads as its default rather
      // than as null.
      initFields();
      // Local flag whose bit 0x2 records that keyId_ has been replaced by a fresh ArrayList; the
      // finally block uses it to decide whether to freeze the list.
      int mutable_bitField0_ = 0;
      final com.google.protobuf.UnknownFieldSet.Builder unknownFields =
          com.google.protobuf.UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          final int tag = input.readTag();
          switch (tag) {
            // Tag 0 is returned by readTag at the end of the input, so an empty input yields a
            // message with every field unset.
            case 0:
              done = true;
              break;
            // Any other tag goes into the unknown field set; a false result means an end-group tag
            // was read, which also ends the loop.
            default: {
              if (!parseUnknownField(input, unknownFields,
                  extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            case 8: {
              // The raw varint is decoded first; a number Algorithm does not declare, for example
              // 5, is kept as unknown varint field 1 so it is written out again, while
              // hasAlgorithm stays false and getAlgorithm returns UNENCRYPTED.
              final int rawValue = input.readEnum();
              final Algorithm value = Algorithm.valueOf(rawValue);
              if (value == null) {
                unknownFields.mergeVarintField(1, rawValue);
              } else {
                bitField0_ |= 0x00000001;
                algorithm_ = value;
              }
              break;
            }
            case 18: {
              // The first key id swaps the shared immutable empty list for a new ArrayList; later
              // ones append, so duplicates and their order are kept exactly as read.
              if (!((mutable_bitField0_ & 0x00000002) == 0x00000002)) {
                keyId_ = new java.util.ArrayList<com.google.protobuf.ByteString>();
                mutable_bitField0_ |= 0x00000002;
              }
              keyId_.add(input.readBytes());
              break;
            }
            case 26: {
              // In the message, bit 0x2 marks provider; the builder uses 0x2 for list ownership
              // instead, which is why buildPartial shifts bits. If a field appears more than once
              // in the input, the last value read wins.
              bitField0_ |= 0x00000002;
              // Text fields are stored as raw bytes here and decoded only when getProvider is
              // called.
              provider_ = input.readBytes();
              break;
            }
            case 34: {
              bitField0_ |= 0x00000004;
              contentId_ = input.readBytes();
              break;
            }
            case 42: {
              bitField0_ |= 0x00000008;
              trackType_ = input.readBytes();
              break;
            }
            case 50: {
              bitField0_ |= 0x00000010;
              policy_ = input.readBytes();
              break;
            }
            case 56: {
              bitField0_ |= 0x00000020;
              // readUInt32 returns the 32 varint bits in a signed int, so a wire value of
              // 4294967295 is held and returned as -1.
              keyPeriod_ = input.readUInt32();
              break;
            }
          }
        }
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // Attaches whatever was read so far, so Builder.mergeFrom can still merge the partial
        // message before the exception propagates.
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        // Any other I/O failure is rewrapped so callers see a single exception type, again
        // carrying the partial message.
        throw new com.google.protobuf.InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs on success and on failure alike, so even a partial message has a read-only key id
        // list and a built unknown field set.
        if (((mutable_bitField0_ & 0x00000002) == 0x00000002)) {
          keyId_ = java.util.Collections.unmodifiableList(keyId_);
        }
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    /**
     * Returns the message descriptor that the outer static initializer stored; calling it forces
     * that initializer to run first.
     */
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return WidevineHeader.internal_static_widevine_drm_WidevineCencHeader_descriptor;
    }

    /**
     * Lets the reflective getField and setField paths find the accessor methods named in the table
     * built by the outer static initializer.
     */
    protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
        internalGetFieldAccessorTable() {
      return WidevineHeader.internal_static_widevine_drm_WidevineCencHeader_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              WidevineCencHeader.class, Builder.class);
    }

    /**
     * Each parseFrom and parseDelimitedFrom below delegates to this parser, and it in turn runs
     * the stream-reading constructor.
     */
    public static com.google.protobuf.Parser<WidevineCencHeader> PARSER =
        new com.google.protobuf.AbstractParser<WidevineCencHeader>() {
      public WidevineCencHeader parsePartialFrom(
          final com.google.protobuf.CodedInputStream input,
          final com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return new WidevineCencHeader(input, extensionRegistry);
      }
    };

    @Override
    public com.google.protobuf.Parser<WidevineCencHeader> getParserForType() {
      return PARSER;
    }

    /**
     * Protobuf enum {@code widevine_drm.WidevineCencHeader.Algorithm}
     */
    public enum Algorithm
        implements com.google.protobuf.ProtocolMessageEnum {
      /**
       * <code>UNENCRYPTED = 0;</code>
       */
      UNENCRYPTED(0, 0),
      /**
       * <code>AESCTR = 1;</code>
       */
      AESCTR(1, 1),
      ;

      /**
       * <code>UNENCRYPTED = 0;</code>
       */
      public static final int UNENCRYPTED_VALUE = 0;
      /**
       * <code>AESCTR = 1;</code>
       */
      public static final int AESCTR_VALUE = 1;


      /**
       * Returns the wire number, which is the second constructor argument, not the position in the
       * descriptor's value list.
       */
      @Override
      public final int getNumber() { return value; }

      /**
       * Returns null for any number other than 0 or 1; the parsing constructor relies on this null
       * to route unrecognised values to the unknown fields.
       */
      public static Algorithm valueOf(final int value) {
        switch (value) {
          case 0: return UNENCRYPTED;
          case 1: return AESCTR;
          default: return null;
        }
      }

      /**
       * Number-to-constant lookup used by the library, backed by valueOf so it also yields null
       * for unknown numbers.
       */
      public static com.google.protobuf.Internal.EnumLiteMap<Algorithm>
          internalGetValueMap() {
        return internalValueMap;
      }
      private static com.google.protobuf.Internal.EnumLiteMap<Algorithm>
          internalValueMap =
            new com.google.protobuf.Internal.EnumLiteMap<Algorithm>() {
              @Override
              public Algorithm findValueByNumber(final int number) {
                return Algorithm.valueOf(number);
              }
            };

      /**
       * Looks the constant up by its index, its position among the enum's declared values, which
       * differs from its wire number in general even though both are equal here.
       */
      @Override
      public final com.google.protobuf.Descriptors.EnumValueDescriptor
          getValueDescriptor() {
        return getDescriptor().getValues().get(index);
      }
      @Override
      public final com.google.protobuf.Descriptors.EnumDescriptor
          getDescriptorForType() {
        return getDescriptor();
      }
      /**
       * Algorithm is the first and only enum type nested in the message, hence index 0.
       */
      public static final com.google.protobuf.Descriptors.EnumDescriptor
          getDescriptor() {
        return WidevineCencHeader.getDescriptor().getEnumTypes().get(0);
      }

      /**
       * Cached once because values() returns a new copy of the array on every call.
       */
      private static final Algorithm[] VALUES = values();

      /**
       * Rejects descriptors that belong to any other enum type, then maps the descriptor's index
       * straight onto the cached array.
       */
      public static Algorithm valueOf(
          final com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
        if (desc.getType() != getDescriptor()) {
          throw new IllegalArgumentException(
            "EnumValueDescriptor is not for this type.");
        }
        return VALUES[desc.getIndex()];
      }

      /**
       * Position among the declared values, used for descriptor lookups.
       */
      private final int index;
      /**
       * Number written to and read from the wire.
       */
      private final int value;

      private Algorithm(final int index, final int value) {
        this.index = index;
        this.value = value;
      }

      // @@protoc_insertion_point(enum_scope:widevine_drm.WidevineCencHeader.Algorithm)
    }

    /**
     * Presence bits of a built message: 0x1 algorithm, 0x2 provider, 0x4 content id, 0x8 track
     * type, 0x10 policy, 0x20 key period; key ids have no bit, and an empty list means none are
     * present.
     */
    private int bitField0_;
    // optional .widevine_drm.WidevineCencHeader.Algorithm algorithm = 1;
    public static final int ALGORITHM_FIELD_NUMBER = 1;
    private Algorithm algorithm_;
    /**
     * <code>optional .widevine_drm.WidevineCencHeader.Algorithm algorithm = 1;</code>
     */
    @Override
    public boolean hasAlgorithm() {
      // Reports whether the field was present in the input or set on the builder; after a parse,
      // an unknown enum number leaves this false.
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * <code>optional .widevine_drm.WidevineCencHeader.Algorithm algorithm = 1;</code>
     */
    @Override
    public Algorithm getAlgorithm() {
      return algorithm_;
    }

    // repeated bytes key_id = 2;
    public static final int KEY_ID_FIELD_NUMBER = 2;
    /**
     * Read-only once parsing or buildPartial is done, so getKeyIdList can hand it out without
     * copying.
     */
    private java.util.List<com.google.protobuf.ByteString> keyId_;
    /**
     * <code>repeated bytes key_id = 2;</code>
     */
    @Override
    public java.util.List<com.google.protobuf.ByteString>
        getKeyIdList() {
      return keyId_;
    }
    /**
     * <code>repeated bytes key_id = 2;</code>
     */
    @Override
    public int getKeyIdCount() {
      return keyId_.size();
    }
    /**
     * <code>repeated bytes key_id = 2;</code>
     */
    @Override
    public com.google.protobuf.ByteString getKeyId(final int index) {
      // Throws IndexOutOfBoundsException for an index outside zero to getKeyIdCount minus one, as
      // List.get does.
      return keyId_.get(index);
    }

    // optional string provider = 3;
    public static final int PROVIDER_FIELD_NUMBER = 3;
    /**
     * Holds either a String or a ByteString; getProvider and getProviderBytes convert between the
     * two on demand and keep the converted form.
     */
    private Object provider_;
    /**
     * <code>optional string provider = 3;</code>
     */
    @Override
    public boolean hasProvider() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * <code>optional string provider = 3;</code>
     */
    @Override
    public String getProvider() {
      // On first call after parsing, decodes the stored bytes as UTF-8 and replaces the field with
      // the String only when the bytes are valid UTF-8, so invalid input keeps its original bytes
      // for getProviderBytes and writeTo while the caller still gets the decoded text.
      final Object ref = provider_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        final com.google.protobuf.ByteString bs =
            (com.google.protobuf.ByteString) ref;
        final String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          provider_ = s;
        }
        return s;
      }
    }
    /**
     * <code>optional string provider = 3;</code>
     */
    @Override
    public com.google.protobuf.ByteString
        getProviderBytes() {
      // Encodes a stored String to UTF-8 once and keeps the bytes, so repeated size and write
      // calls do not encode it again.
      final Object ref = provider_;
      if (ref instanceof String) {
        final com.google.protobuf.ByteString b =
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        provider_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    // optional bytes content_id = 4;
    public static final int CONTENT_ID_FIELD_NUMBER = 4;
    /**
     * Raw bytes with no text conversion; an unset field reads as the empty ByteString.
     */
    private com.google.protobuf.ByteString contentId_;
    /**
     * <code>optional bytes content_id = 4;</code>
     */
    @Override
    public boolean hasContentId() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    /**
     * <code>optional bytes content_id = 4;</code>
     */
    @Override
    public com.google.protobuf.ByteString getContentId() {
      return contentId_;
    }

    // optional string track_type = 5;
    public static final int TRACK_TYPE_FIELD_NUMBER = 5;
    /**
     * Same String-or-ByteString storage as provider_, converted lazily by the two accessors below.
     */
    private Object trackType_;
    /**
     * <code>optional string track_type = 5;</code>
     */
    @Override
    public boolean hasTrackType() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    /**
     * <code>optional string track_type = 5;</code>
     */
    @Override
    public String getTrackType() {
      // Decodes lazily and keeps the String only when the bytes are valid UTF-8, following the
      // same pattern as getProvider.
      final Object ref = trackType_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        final com.google.protobuf.ByteString bs =
            (com.google.protobuf.ByteString) ref;
        final String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          trackType_ = s;
        }
        return s;
      }
    }
    /**
     * <code>optional string track_type = 5;</code>
     */
    @Override
    public com.google.protobuf.ByteString
        getTrackTypeBytes() {
      // Encodes a stored String once and keeps the ByteString in its place.
      final Object ref = trackType_;
      if (ref instanceof String) {
        final com.google.protobuf.ByteString b =
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        trackType_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    // optional string policy = 6;
    public static final int POLICY_FIELD_NUMBER = 6;
    /**
     * Same String-or-ByteString storage as provider_.
     */
    private Object policy_;
    /**
     * <code>optional string policy = 6;</code>
     */
    @Override
    public boolean hasPolicy() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    /**
     * <code>optional string policy = 6;</code>
     */
    @Override
    public String getPolicy() {
      // Decodes lazily and keeps the String only for valid UTF-8, like getProvider.
      final Object ref = policy_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        final com.google.protobuf.ByteString bs =
            (com.google.protobuf.ByteString) ref;
        final String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          policy_ = s;
        }
        return s;
      }
    }
    /**
     * <code>optional string policy = 6;</code>
     */
    @Override
    public com.google.protobuf.ByteString
        getPolicyBytes() {
      // Encodes a stored String once and keeps the bytes.
      final Object ref = policy_;
      if (ref instanceof String) {
        final com.google.protobuf.ByteString b =
            com.google.protobuf.ByteString.copyFromUtf8(
                (String) ref);
        policy_ = b;
        return b;
      } else {
        return (com.google.protobuf.ByteString) ref;
      }
    }

    // optional uint32 key_period = 7;
    public static final int KEY_PERIOD_FIELD_NUMBER = 7;
    /**
     * Unsigned on the wire but held in a Java int, so values above 2147483647 appear negative.
     */
    private int keyPeriod_;
    /**
     * <code>optional uint32 key_period = 7;</code>
     */
    @Override
    public boolean hasKeyPeriod() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    /**
     * <code>optional uint32 key_period = 7;</code>
     */
    @Override
    public int getKeyPeriod() {
      return keyPeriod_;
    }

    /**
     * Defaults that the parsing constructor and the default instance start from; the list is the
     * shared immutable empty list until a key id is read.
     */
    private void initFields() {
      algorithm_ = Algorithm.UNENCRYPTED;
      keyId_ = java.util.Collections.emptyList();
      provider_ = "";
      contentId_ = com.google.protobuf.ByteString.EMPTY;
      trackType_ = "";
      policy_ = "";
      keyPeriod_ = 0;
    }
    /**
     * Cache for isInitialized: -1 means not yet computed, 1 means true; since the message declares
     * no required fields, the check always ends true.
     */
    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
      final byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      memoizedIsInitialized = 1;
      return true;
    }

    /**
     * Writes the set fields in field-number order and then the unknown fields, so a parse followed
     * by writeTo reproduces the known fields and keeps unrecognised ones.
     */
    @Override
    public void writeTo(final com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Computes and caches the total size before any bytes are written.
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeEnum(1, algorithm_.getNumber());
      }
      // Each key id is written as its own length-delimited record with tag 2, so an empty list
      // writes nothing at all.
      for (int i = 0; i < keyId_.size(); i++) {
        output.writeBytes(2, keyId_.get(i));
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        // Goes through getProviderBytes so a String value is encoded once and then reused.
        output.writeBytes(3, getProviderBytes());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeBytes(4, contentId_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeBytes(5, getTrackTypeBytes());
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeBytes(6, getPolicyBytes());
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        // writeUInt32 treats the int as unsigned, so -1 is written as 4294967295 in a five-byte
        // varint.
        output.writeUInt32(7, keyPeriod_);
      }
      getUnknownFields().writeTo(output);
    }

    /**
     * Cached size; it stays valid because a built message's encoded content doesn't change after
     * construction, and the lazy String and ByteString swaps keep the same bytes.
     */
    private int memoizedSerializedSize = -1;
    @Override
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      // Sums the tag, length prefix and payload of each set field, using the same presence checks
      // as writeTo so the two always agree.
      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(1, algorithm_.getNumber());
      }
      {
        // Each key id costs one tag byte, since tag 18 fits in a single varint byte, plus its
        // length prefix and payload; for two 16-byte ids, dataSize is 2 × (1 + 16) = 34, and the
        // tags bring the total to 36.
        int dataSize = 0;
        for (int i = 0; i < keyId_.size(); i++) {
          dataSize += com.google.protobuf.CodedOutputStream
            .computeBytesSizeNoTag(keyId_.get(i));
        }
        size += dataSize;
        size += 1 * getKeyIdList().size();
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(3, getProviderBytes());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(4, contentId_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(5, getTrackTypeBytes());
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(6, getPolicyBytes());
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(7, keyPeriod_);
      }
      // Unknown fields count toward the size because writeTo writes them too.
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Java serialization goes through the superclass's replacement object instead of the fields of
     * this class.
     */
    private static final long serialVersionUID = 0L;
    @Override
    protected Object writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }

    /**
     * Each parseFrom overload hands its input to PARSER; the overloads differ only in the input
     * type and in whether an extension registry is passed.
     */
    public static WidevineCencHeader parseFrom(
        final com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static WidevineCencHeader parseFrom(
        final com.google.protobuf.ByteString data,
        final com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static WidevineCencHeader parseFrom(final byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static WidevineCencHeader parseFrom(
        final byte[] data,
        final com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static WidevineCencHeader parseFrom(final java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static WidevineCencHeader parseFrom(
        final java.io.InputStream input,
        final com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix and then that many bytes as one message, so a single stream can
     * hold several messages written back to back.
     */
    public static WidevineCencHeader parseDelimitedFrom(final java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static WidevineCencHeader parseDelimitedFrom(
        final java.io.InputStream input,
        final com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static WidevineCencHeader parseFrom(
        final com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static WidevineCencHeader parseFrom(
        final com.google.protobuf.CodedInputStream input,
        final com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    /**
     * Starts from a builder with every field unset.
     */
    public static Builder newBuilder() { return Builder.create(); }
    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copies every set field, the key ids and the unknown fields of prototype into a fresh
     * builder.
     */
    public static Builder newBuilder(final WidevineCencHeader prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    @Override
    public Builder toBuilder() { return newBuilder(this); }

    /**
     * Builder tied to a parent builder, so its onChanged calls can notify that parent.
     */
    @Override
    protected Builder newBuilderForType(
        final com.google.protobuf.GeneratedMessage.BuilderParent parent) {
      final Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code widevine_drm.WidevineCencHeader}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder>
       implements WidevineCencHeaderOrBuilder {
      /**
       * Same message descriptor the message class returns, taken from the outer static state.
       */
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return WidevineHeader.internal_static_widevine_drm_WidevineCencHeader_descriptor;
      }

      /**
       * Builder side of the reflective accessor table; both classes must be passed so setters and
       * getters can both be found.
       */
      @Override
      protected com.google.protobuf.GeneratedMessage.FieldAccessorTable
          internalGetFieldAccessorTable() {
        return WidevineHeader.internal_static_widevine_drm_WidevineCencHeader_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                WidevineCencHeader.class, Builder.class);
      }

      // Construct using com.amazon.avod.drm.widevine.WidevineHeader.WidevineCencHeader.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      /**
       * The parent is informed of changes through onChanged, which each setter calls.
       */
      private Builder(
          final com.google.protobuf.GeneratedMessage.BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * Has nothing to set up, since the message has no nested message fields that would need
       * field builders.
       */
      private void maybeForceBuilderInitialization() {
        if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
        }
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * Resets every field to its default and clears its bit; the builder's bits are 0x1
       * algorithm, 0x2 key id list owned, 0x4 provider, 0x8 content id, 0x10 track type, 0x20
       * policy and 0x40 key period.
       */
      @Override
      public Builder clear() {
        super.clear();
        algorithm_ = Algorithm.UNENCRYPTED;
        bitField0_ = (bitField0_ & ~0x00000001);
        keyId_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000002);
        provider_ = "";
        bitField0_ = (bitField0_ & ~0x00000004);
        contentId_ = com.google.protobuf.ByteString.EMPTY;
        bitField0_ = (bitField0_ & ~0x00000008);
        trackType_ = "";
        bitField0_ = (bitField0_ & ~0x00000010);
        policy_ = "";
        bitField0_ = (bitField0_ & ~0x00000020);
        keyPeriod_ = 0;
        bitField0_ = (bitField0_ & ~0x00000040);
        return this;
      }

      @Override
      public Builder clone() {
        // Goes through buildPartial, which freezes the key id list; both builders then share that
        // read-only list until either one changes it and makes its own copy.
        return create().mergeFrom(buildPartial());
      }

      @Override
      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return WidevineHeader.internal_static_widevine_drm_WidevineCencHeader_descriptor;
      }

      @Override
      public WidevineCencHeader getDefaultInstanceForType() {
        return WidevineCencHeader.getDefaultInstance();
      }

      @Override
      public WidevineCencHeader build() {
        // isInitialized always returns true for this message, so this never throws and behaves the
        // same as buildPartial.
        final WidevineCencHeader result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      @Override
      public WidevineCencHeader buildPartial() {
        // Copies each field and shifts the builder's bits into the message layout; a builder value
        // of 0x45 (algorithm, provider, key period) becomes 0x01 | 0x02 | 0x20 = 0x23 in the
        // message.
        final WidevineCencHeader result = new WidevineCencHeader(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.algorithm_ = algorithm_;
        // Freezes the builder's own list and drops ownership so the built message can share it; a
        // later add on this builder copies it first instead of changing the built message.
        if (((bitField0_ & 0x00000002) == 0x00000002)) {
          keyId_ = java.util.Collections.unmodifiableList(keyId_);
          bitField0_ = (bitField0_ & ~0x00000002);
        }
        result.keyId_ = keyId_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000002;
        }
        result.provider_ = provider_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000004;
        }
        result.contentId_ = contentId_;
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000008;
        }
        result.trackType_ = trackType_;
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x00000010;
        }
        result.policy_ = policy_;
        if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
          to_bitField0_ |= 0x00000020;
        }
        result.keyPeriod_ = keyPeriod_;
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }

      @Override
      public Builder mergeFrom(final com.google.protobuf.Message other) {
        // Other message types go through the superclass's reflective, field-by-field merge.
        if (other instanceof WidevineCencHeader) {
          return mergeFrom((WidevineCencHeader)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(final WidevineCencHeader other) {
        // Merging the default instance changes nothing, so it returns before touching any field.
        if (other == WidevineCencHeader.getDefaultInstance()) return this;
        // Fields set in other overwrite the values here; unset fields leave this builder's values
        // untouched.
        if (other.hasAlgorithm()) {
          setAlgorithm(other.getAlgorithm());
        }
        // Key ids are appended rather than replaced, so merging a message with ids [a] into a
        // builder holding [b] gives [b, a].
        if (!other.keyId_.isEmpty()) {
          if (keyId_.isEmpty()) {
            // An empty list here simply adopts the other read-only list without copying, and
            // clearing the ownership bit makes the next change copy it first.
            keyId_ = other.keyId_;
            bitField0_ = (bitField0_ & ~0x00000002);
          } else {
            ensureKeyIdIsMutable();
            keyId_.addAll(other.keyId_);
          }
          onChanged();
        }
        if (other.hasProvider()) {
          bitField0_ |= 0x00000004;
          // Copies the stored object as it is, String or ByteString, so no decoding or encoding
          // happens during the merge.
          provider_ = other.provider_;
          onChanged();
        }
        if (other.hasContentId()) {
          setContentId(other.getContentId());
        }
        if (other.hasTrackType()) {
          bitField0_ |= 0x00000010;
          trackType_ = other.trackType_;
          onChanged();
        }
        if (other.hasPolicy()) {
          bitField0_ |= 0x00000020;
          policy_ = other.policy_;
          onChanged();
        }
        if (other.hasKeyPeriod()) {
          setKeyPeriod(other.getKeyPeriod());
        }
        // Unknown fields from other are merged with those already held here rather than replacing
        // them.
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      @Override
      public final boolean isInitialized() {
        // No required fields are declared, so a builder is always ready to build.
        return true;
      }

      @Override
      public Builder mergeFrom(
          final com.google.protobuf.CodedInputStream input,
          final com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        // Parses a whole message first and merges it into this builder afterwards.
        WidevineCencHeader parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          // Recovers the partially read message from the exception so the finally block can still
          // merge the fields read before the error.
          parsedMessage = (WidevineCencHeader) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Builder presence bits, laid out as listed for clear(); bit 0x2 means the key id list is
       * this builder's own ArrayList.
       */
      private int bitField0_;

      // optional .widevine_drm.WidevineCencHeader.Algorithm algorithm = 1;
      private Algorithm algorithm_ = Algorithm.UNENCRYPTED;
      /**
       * <code>optional .widevine_drm.WidevineCencHeader.Algorithm algorithm = 1;</code>
       */
      @Override
      public boolean hasAlgorithm() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * <code>optional .widevine_drm.WidevineCencHeader.Algorithm algorithm = 1;</code>
       */
      @Override
      public Algorithm getAlgorithm() {
        return algorithm_;
      }
      /**
       * <code>optional .widevine_drm.WidevineCencHeader.Algorithm algorithm = 1;</code>
       */
      public Builder setAlgorithm(final Algorithm value) {
        // Null is rejected; since only declared constants can be passed, unrecognised enum numbers
        // can't be set through the builder.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
        algorithm_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional .widevine_drm.WidevineCencHeader.Algorithm algorithm = 1;</code>
       */
      public Builder clearAlgorithm() {
        // Clears presence and restores UNENCRYPTED, so the field is not written.
        bitField0_ = (bitField0_ & ~0x00000001);
        algorithm_ = Algorithm.UNENCRYPTED;
        onChanged();
        return this;
      }

      // repeated bytes key_id = 2;
      private java.util.List<com.google.protobuf.ByteString> keyId_ = java.util.Collections.emptyList();
      /**
       * Copy-on-write: copies the current list, shared empty, frozen after build, or adopted from
       * another message, into an ArrayList owned by this builder, and does so only once until the
       * bit is cleared again.
       */
      private void ensureKeyIdIsMutable() {
        if (!((bitField0_ & 0x00000002) == 0x00000002)) {
          keyId_ = new java.util.ArrayList<com.google.protobuf.ByteString>(keyId_);
          bitField0_ |= 0x00000002;
         }
      }
      /**
       * <code>repeated bytes key_id = 2;</code>
       */
      @Override
      public java.util.List<com.google.protobuf.ByteString>
          getKeyIdList() {
        // Returns a read-only view over the live list, so later builder changes show through it.
        return java.util.Collections.unmodifiableList(keyId_);
      }
      /**
       * <code>repeated bytes key_id = 2;</code>
       */
      @Override
      public int getKeyIdCount() {
        return keyId_.size();
      }
      /**
       * <code>repeated bytes key_id = 2;</code>
       */
      @Override
      public com.google.protobuf.ByteString getKeyId(final int index) {
        return keyId_.get(index);
      }
      /**
       * <code>repeated bytes key_id = 2;</code>
       */
      public Builder setKeyId(
          final int index, final com.google.protobuf.ByteString value) {
        // index must lie within the current list; ArrayList.set throws otherwise, and null values
        // are rejected before any copy is made.
        if (value == null) {
    throw new NullPointerException();
  }
  ensureKeyIdIsMutable();
        keyId_.set(index, value);
        onChanged();
        return this;
      }
      /**
       * <code>repeated bytes key_id = 2;</code>
       */
      public Builder addKeyId(final com.google.protobuf.ByteString value) {
        // Null is rejected before the list is copied, so a failed call leaves the builder
        // unchanged.
        if (value == null) {
    throw new NullPointerException();
  }
  ensureKeyIdIsMutable();
        keyId_.add(value);
        onChanged();
        return this;
      }
      /**
       * <code>repeated bytes key_id = 2;</code>
       */
      public Builder addAllKeyId(
          final Iterable<? extends com.google.protobuf.ByteString> values) {
        // Makes the list owned before the superclass appends every element of values in iteration
        // order.
        ensureKeyIdIsMutable();
        super.addAll(values, keyId_);
        onChanged();
        return this;
      }
      /**
       * <code>repeated bytes key_id = 2;</code>
       */
      public Builder clearKeyId() {
        // Drops back to the shared empty list rather than emptying the owned one, which the last
        // built message may still share.
        keyId_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000002);
        onChanged();
        return this;
      }

      // optional string provider = 3;
      private Object provider_ = "";
      /**
       * <code>optional string provider = 3;</code>
       */
      @Override
      public boolean hasProvider() {
        // Builder bit 0x4 marks provider; buildPartial maps it to the message's bit 0x2.
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      /**
       * <code>optional string provider = 3;</code>
       */
      @Override
      public String getProvider() {
        // Same lazy decoding as the message accessor: the String is kept only when the stored
        // bytes are valid UTF-8.
        final Object ref = provider_;
        if (!(ref instanceof String)) {
          final com.google.protobuf.ByteString bs = (com.google.protobuf.ByteString) ref;
          final String s = bs.toStringUtf8();
          if (bs.isValidUtf8()) {
            provider_ = s;
          }
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * <code>optional string provider = 3;</code>
       */
      @Override
      public com.google.protobuf.ByteString
          getProviderBytes() {
        // Encodes a stored String once and keeps the resulting bytes.
        final Object ref = provider_;
        if (ref instanceof String) {
          final com.google.protobuf.ByteString b = com.google.protobuf.ByteString
                  .copyFromUtf8((String) ref);
          provider_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * <code>optional string provider = 3;</code>
       */
      public Builder setProvider(final String value) {
        // Null is rejected; the String is stored as is and only encoded when bytes are requested.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000004;
        provider_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional string provider = 3;</code>
       */
      public Builder clearProvider() {
        bitField0_ = (bitField0_ & ~0x00000004);
        // Resets to the default instance's value, which is the empty string, and clears presence
        // so the field is not written.
        provider_ = getDefaultInstance().getProvider();
        onChanged();
        return this;
      }
      /**
       * <code>optional string provider = 3;</code>
       */
      public Builder setProviderBytes(
          final com.google.protobuf.ByteString value) {
        // Stores the bytes without checking UTF-8, so getProvider may later return decoded text
        // that differs from these bytes.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000004;
        provider_ = value;
        onChanged();
        return this;
      }

      // optional bytes content_id = 4;
      private com.google.protobuf.ByteString contentId_ = com.google.protobuf.ByteString.EMPTY;
      /**
       * <code>optional bytes content_id = 4;</code>
       */
      @Override
      public boolean hasContentId() {
        // Builder bit 0x8 marks content id; buildPartial maps it to message bit 0x4.
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      /**
       * <code>optional bytes content_id = 4;</code>
       */
      @Override
      public com.google.protobuf.ByteString getContentId() {
        return contentId_;
      }
      /**
       * <code>optional bytes content_id = 4;</code>
       */
      public Builder setContentId(final com.google.protobuf.ByteString value) {
        // Null is rejected; the bytes are stored as given.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000008;
        contentId_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional bytes content_id = 4;</code>
       */
      public Builder clearContentId() {
        bitField0_ = (bitField0_ & ~0x00000008);
        // Restores the default instance's empty bytes and clears presence.
        contentId_ = getDefaultInstance().getContentId();
        onChanged();
        return this;
      }

      // optional string track_type = 5;
      private Object trackType_ = "";
      /**
       * <code>optional string track_type = 5;</code>
       */
      @Override
      public boolean hasTrackType() {
        // Builder bit 0x10 marks track type; buildPartial maps it to message bit 0x8.
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      /**
       * <code>optional string track_type = 5;</code>
       */
      @Override
      public String getTrackType() {
        // Lazily decodes stored bytes and keeps the String only for valid UTF-8.
        final Object ref = trackType_;
        if (!(ref instanceof String)) {
          final com.google.protobuf.ByteString bs = (com.google.protobuf.ByteString) ref;
          final String s = bs.toStringUtf8();
          if (bs.isValidUtf8()) {
            trackType_ = s;
          }
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * <code>optional string track_type = 5;</code>
       */
      @Override
      public com.google.protobuf.ByteString
          getTrackTypeBytes() {
        // Encodes a stored String once and keeps the bytes.
        final Object ref = trackType_;
        if (ref instanceof String) {
          final com.google.protobuf.ByteString b = com.google.protobuf.ByteString
                  .copyFromUtf8((String) ref);
          trackType_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * <code>optional string track_type = 5;</code>
       */
      public Builder setTrackType(final String value) {
        // Null is rejected; the String is encoded only when bytes are requested.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000010;
        trackType_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional string track_type = 5;</code>
       */
      public Builder clearTrackType() {
        bitField0_ = (bitField0_ & ~0x00000010);
        // Restores the default empty string and clears presence.
        trackType_ = getDefaultInstance().getTrackType();
        onChanged();
        return this;
      }
      /**
       * <code>optional string track_type = 5;</code>
       */
      public Builder setTrackTypeBytes(
          final com.google.protobuf.ByteString value) {
        // Stored without a UTF-8 check, as setProviderBytes does.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000010;
        trackType_ = value;
        onChanged();
        return this;
      }

      // optional string policy = 6;
      private Object policy_ = "";
      /**
       * <code>optional string policy = 6;</code>
       */
      @Override
      public boolean hasPolicy() {
        // Builder bit 0x20 marks policy; buildPartial maps it to message bit 0x10.
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }
      /**
       * <code>optional string policy = 6;</code>
       */
      @Override
      public String getPolicy() {
        // Lazily decodes stored bytes and keeps the String only for valid UTF-8.
        final Object ref = policy_;
        if (!(ref instanceof String)) {
          final com.google.protobuf.ByteString bs = (com.google.protobuf.ByteString) ref;
          final String s = bs.toStringUtf8();
          if (bs.isValidUtf8()) {
            policy_ = s;
          }
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * <code>optional string policy = 6;</code>
       */
      @Override
      public com.google.protobuf.ByteString
          getPolicyBytes() {
        // Encodes a stored String once and keeps the bytes.
        final Object ref = policy_;
        if (ref instanceof String) {
          final com.google.protobuf.ByteString b = com.google.protobuf.ByteString
                  .copyFromUtf8((String) ref);
          policy_ = b;
          return b;
        } else {
          return (com.google.protobuf.ByteString) ref;
        }
      }
      /**
       * <code>optional string policy = 6;</code>
       */
      public Builder setPolicy(final String value) {
        // Null is rejected; the String is stored as given.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000020;
        policy_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional string policy = 6;</code>
       */
      public Builder clearPolicy() {
        bitField0_ = (bitField0_ & ~0x00000020);
        // Restores the default empty string and clears presence.
        policy_ = getDefaultInstance().getPolicy();
        onChanged();
        return this;
      }
      /**
       * <code>optional string policy = 6;</code>
       */
      public Builder setPolicyBytes(
          final com.google.protobuf.ByteString value) {
        // Stored without a UTF-8 check, like the other bytes setters.
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000020;
        policy_ = value;
        onChanged();
        return this;
      }

      // optional uint32 key_period = 7;
      private int keyPeriod_ ;
      /**
       * <code>optional uint32 key_period = 7;</code>
       */
      @Override
      public boolean hasKeyPeriod() {
        // Builder bit 0x40 marks key period; buildPartial maps it to message bit 0x20.
        return ((bitField0_ & 0x00000040) == 0x00000040);
      }
      /**
       * <code>optional uint32 key_period = 7;</code>
       */
      @Override
      public int getKeyPeriod() {
        return keyPeriod_;
      }
      /**
       * <code>optional uint32 key_period = 7;</code>
       */
      public Builder setKeyPeriod(final int value) {
        // Any int is accepted; negative values are written as large unsigned numbers, so -1 goes
        // out as 4294967295.
        bitField0_ |= 0x00000040;
        keyPeriod_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint32 key_period = 7;</code>
       */
      public Builder clearKeyPeriod() {
        // Restores 0 and clears presence, so the field is not written.
        bitField0_ = (bitField0_ & ~0x00000040);
        keyPeriod_ = 0;
        onChanged();
        return this;
      }

      // @@protoc_insertion_point(builder_scope:widevine_drm.WidevineCencHeader)
    }

    static {
      // Runs when the message class is first initialised; initFields must follow the no-init
      // constructor, or the default instance would hold null fields.
      defaultInstance = new WidevineCencHeader(true);
      defaultInstance.initFields();
    }

    // @@protoc_insertion_point(class_scope:widevine_drm.WidevineCencHeader)
  }

  /**
 * Protobuf interface {@code widevine_drm.WidevineCencHeader}
 */
public interface WidevineCencHeaderOrBuilder extends
      com.google.protobuf.MessageOrBuilder {

    /**
     * <code>optional .widevine_drm.WidevineCencHeader.Algorithm algorithm = 1;</code>
     */
    boolean hasAlgorithm();
    /**
     * <code>optional .widevine_drm.WidevineCencHeader.Algorithm algorithm = 1;</code>
     */
    WidevineCencHeader.Algorithm getAlgorithm();

    /**
     * <code>repeated bytes key_id = 2;</code>
     */
    java.util.List<com.google.protobuf.ByteString> getKeyIdList();
    /**
     * <code>repeated bytes key_id = 2;</code>
     */
    int getKeyIdCount();
    /**
     * <code>repeated bytes key_id = 2;</code>
     */
    com.google.protobuf.ByteString getKeyId(int index);

    /**
     * <code>optional string provider = 3;</code>
     */
    boolean hasProvider();
    /**
     * <code>optional string provider = 3;</code>
     */
    String getProvider();
    /**
     * <code>optional string provider = 3;</code>
     */
    com.google.protobuf.ByteString
        getProviderBytes();

    /**
     * <code>optional bytes content_id = 4;</code>
     */
    boolean hasContentId();
    /**
     * <code>optional bytes content_id = 4;</code>
     */
    com.google.protobuf.ByteString getContentId();

    /**
     * <code>optional string track_type = 5;</code>
     */
    boolean hasTrackType();
    /**
     * <code>optional string track_type = 5;</code>
     */
    String getTrackType();
    /**
     * <code>optional string track_type = 5;</code>
     */
    com.google.protobuf.ByteString
        getTrackTypeBytes();

    /**
     * <code>optional string policy = 6;</code>
     */
    boolean hasPolicy();
    /**
     * <code>optional string policy = 6;</code>
     */
    String getPolicy();
    /**
     * <code>optional string policy = 6;</code>
     */
    com.google.protobuf.ByteString
        getPolicyBytes();

    /**
     * <code>optional uint32 key_period = 7;</code>
     */
    boolean hasKeyPeriod();
    /**
     * <code>optional uint32 key_period = 7;</code>
     */
    int getKeyPeriod();
  }
  /**
   * Message descriptor, filled by the static block below and read by both getDescriptor methods
   * and the accessor table.
   */
  private static final com.google.protobuf.Descriptors.Descriptor
    internal_static_widevine_drm_WidevineCencHeader_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_widevine_drm_WidevineCencHeader_fieldAccessorTable;

  /**
   * File-level descriptor, set by the assigner during the static block below.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized file descriptor split into string pieces; the library parses it into descriptors
    // while this class is initialised.
    final String[] descriptorData = {
      "\n\025widevine_header.proto\022\014widevine_drm\"\353" +
          "\001\n\022WidevineCencHeader\022=\n\talgorithm\030\001 \001(" +
          "\0162*.widevine_drm.WidevineCencHeader.Algo" +
          "rithm\022\016\n\006key_id\030\002 \003(\014\022\020\n\010provider\030\003 \001(\t" +
          "\022\022\n\ncontent_id\030\004 \001(\014\022\022\n\ntrack_type\030\005 \001(" +
          "\t\022\016\n\006policy\030\006 \001(\t\022\022\n\nkey_period\030\007 \001(\r\"(" +
          "\n\tAlgorithm\022\017\n\013UNENCRYPTED\020\000\022\n\n\006AESCTR\020\001" +
          "B\036\n\034com.amazon.avod.drm.widevine"
    };
    // Receives the built file descriptor and stores it; returning null means there are no
    // extensions to register.
    final com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
            new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
              @Override
              public com.google.protobuf.ExtensionRegistry assignDescriptors(
                  final com.google.protobuf.Descriptors.FileDescriptor root) {
                descriptor = root;
                return null;
              }
            };
    // Builds the file from the serialized data with an empty dependency array, so it depends on no
    // other descriptor files.
    com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
        }, assigner);
    // The message is the first message type in the file, hence index 0.
    internal_static_widevine_drm_WidevineCencHeader_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // The camel-case names must follow the descriptor's field order, since the table pairs each
    // name with the field at the same position to find methods such as getKeyIdList and
    // hasProvider.
    internal_static_widevine_drm_WidevineCencHeader_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_widevine_drm_WidevineCencHeader_descriptor,
        new String[] { "Algorithm", "KeyId", "Provider", "ContentId", "TrackType", "Policy", "KeyPeriod", });
  }

  // @@protoc_insertion_point(outer_class_scope)
}
