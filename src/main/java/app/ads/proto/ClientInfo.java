/*
 * Serializes and parses a client description message in the nano protobuf format. It has twelve
 * scalar or string fields and a repeated nested record in field 13. Fields that hold their
 * default, an empty string or zero, are left off the wire, so an unset value and a default value
 * look the same after a round trip. writeTo and computeSerializedSize walk the fields under
 * identical presence tests. readFrom consumes tags until end of input and keeps unrecognised ones
 * as unknown field data, which super.writeTo writes back out; the constructor calls clear, so
 * every instance starts from the defaults.
 */
package app.ads.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class ClientInfo extends ExtendableMessageNano<ClientInfo> {
  public String packageName;
  public String appName;
  public long timestamp;
  public String model;
  public int screenWidth;
  public int screenHeight;
  public String language;
  public String region;
  public String carrier;
  public String osVersion;
  public String userAgent;
  public int connectionType;
  /**
   * Holds an empty array rather than null after clear; null entries inside it are skipped by both
   * writeTo and computeSerializedSize.
   */
  public NestedRecord[] locations;

  public ClientInfo() {
    clear();
  }

  /**
   * Parses into a freshly cleared instance, so defaults fill any field absent from the bytes;
   * malformed input throws instead of returning a partial message.
   */
  public static ClientInfo parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new ClientInfo(), data);
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output) throws IOException {
    // A field set to "" and one never set produce the same bytes, and both read back as "".
    if (packageName != null && !packageName.equals("")) {
      output.writeString(1, packageName);
    }
    if (appName != null && !appName.equals("")) {
      output.writeString(2, appName);
    }
    if (timestamp != 0L) {
      output.writeInt64(3, timestamp);
    }
    if (model != null && !model.equals("")) {
      output.writeString(4, model);
    }
    if (screenWidth != 0) {
      output.writeInt32(5, screenWidth);
    }
    if (screenHeight != 0) {
      output.writeInt32(6, screenHeight);
    }
    if (language != null && !language.equals("")) {
      output.writeString(7, language);
    }
    if (region != null && !region.equals("")) {
      output.writeString(8, region);
    }
    if (carrier != null && !carrier.equals("")) {
      output.writeString(9, carrier);
    }
    if (osVersion != null && !osVersion.equals("")) {
      output.writeString(10, osVersion);
    }
    if (userAgent != null && !userAgent.equals("")) {
      output.writeString(11, userAgent);
    }
    if (connectionType != 0) {
      output.writeInt32(12, connectionType);
    }
    // Each non-null element is written as its own length-delimited field 13, in array order; null
    // slots leave no trace.
    if (locations != null && locations.length > 0) {
      for (int i = 0; i < locations.length; i++) {
        NestedRecord location = locations[i];
        if (location != null) {
          output.writeMessage(13, location);
        }
      }
    }
    // Unknown fields kept from parsing are appended after the known ones, and
    // computeSerializedSize counts them by starting from super's size.
    super.writeTo(output);
  }

  @Override
  protected int computeSerializedSize() {
    // Must test exactly the same conditions as writeTo, because the library sizes its output
    // buffer from this number; any mismatch makes the written bytes disagree with the size.
    int size = super.computeSerializedSize();
    if (packageName != null && !packageName.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(1, packageName);
    }
    if (appName != null && !appName.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(2, appName);
    }
    if (timestamp != 0L) {
      size += CodedOutputByteBufferNano.computeInt64Size(3, timestamp);
    }
    if (model != null && !model.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(4, model);
    }
    if (screenWidth != 0) {
      size += CodedOutputByteBufferNano.computeInt32Size(5, screenWidth);
    }
    if (screenHeight != 0) {
      size += CodedOutputByteBufferNano.computeInt32Size(6, screenHeight);
    }
    if (language != null && !language.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(7, language);
    }
    if (region != null && !region.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(8, region);
    }
    if (carrier != null && !carrier.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(9, carrier);
    }
    if (osVersion != null && !osVersion.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(10, osVersion);
    }
    if (userAgent != null && !userAgent.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(11, userAgent);
    }
    if (connectionType != 0) {
      size += CodedOutputByteBufferNano.computeInt32Size(12, connectionType);
    }
    if (locations != null && locations.length > 0) {
      for (int i = 0; i < locations.length; i++) {
        NestedRecord location = locations[i];
        if (location != null) {
          size += CodedOutputByteBufferNano.computeMessageSize(13, location);
        }
      }
    }
    return size;
  }

  @Override
  public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
    return readFrom(input);
  }

  public ClientInfo readFrom(CodedInputByteBufferNano input) throws IOException {
    int tag;
    // A tag is the field number shifted left three bits, ORed with the wire type. For example, 10
    // is (1<<3)|2, a length-delimited field 1, and 24 is (3<<3)|0, a varint field 3. readTag
    // returns 0 at end of input, which ends the loop.
    while ((tag = input.readTag()) != 0) {
      switch (tag) {
        case 10:
          {
            packageName = input.readString();
            break;
          }
        case 18:
          {
            appName = input.readString();
            break;
          }
        case 24:
          {
            timestamp = input.readInt64();
            break;
          }
        case 34:
          {
            model = input.readString();
            break;
          }
        case 40:
          {
            screenWidth = input.readInt32();
            break;
          }
        case 48:
          {
            screenHeight = input.readInt32();
            break;
          }
        case 58:
          {
            language = input.readString();
            break;
          }
        case 66:
          {
            region = input.readString();
            break;
          }
        case 74:
          {
            carrier = input.readString();
            break;
          }
        case 82:
          {
            osVersion = input.readString();
            break;
          }
        case 90:
          {
            userAgent = input.readString();
            break;
          }
        case 96:
          {
            // Values outside the known range are ignored.
            int value = input.readInt32();
            // Tag 96 is field 12 as a varint. A value such as 5 is dropped here and not stored as
            // an unknown field, so connectionType keeps whatever it held before and a later write
            // cannot reproduce it.
            switch (value) {
              case 0:
              case 1:
              case 2:
                connectionType = value;
                break;
              default:
                break;
            }
            break;
          }
        case 106:
          {
            // Grow the array by the number of consecutive entries with this tag.
            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 106);
            // Worked case: locations already holds 2 records and three consecutive field-13
            // entries follow. The new array has 5 slots and the old two are copied. The loop fills
            // slots 2 and 3, each time consuming the next tag. Slot 4 is read without consuming a
            // tag, so the outer readTag sees whatever follows.
            int index = locations == null ? 0 : locations.length;
            NestedRecord[] newArray =
                new NestedRecord[index + arrayLength];
            if (index != 0) {
              System.arraycopy(locations, 0, newArray, 0, index);
            }
            for (; index < newArray.length - 1; ++index) {
              newArray[index] = new NestedRecord();
              input.readMessage(newArray[index]);
              // The returned tag is discarded because the length count above already established
              // that it is another field 13.
              input.readTag();
            }
            newArray[index] = new NestedRecord();
            input.readMessage(newArray[index]);
            // Parsing appends rather than replaces, so merging into an instance that already has
            // records extends its array.
            locations = newArray;
            break;
          }
        default:
          {
            // storeUnknownField returns false when the tag closes a group, and that ends this
            // message's parse early with the fields read so far.
            if (!super.storeUnknownField(input, tag)) {
              return this;
            }
            break;
          }
      }
    }
    return this;
  }

  /**
   * Restores every field to the default that writeTo omits. Setting cachedSize to -1 marks the
   * size as not yet computed, so the next size request recomputes it.
   */
  public ClientInfo clear() {
    packageName = "";
    appName = "";
    timestamp = 0L;
    model = "";
    screenWidth = 0;
    screenHeight = 0;
    language = "";
    region = "";
    carrier = "";
    osVersion = "";
    userAgent = "";
    connectionType = 0;
    locations = NestedRecord.emptyArray();
    unknownFieldData = null;
    cachedSize = -1;
    return this;
  }
}
