/*
 * Holds five optional fields, a status code, a flag and three strings, and reads and writes them
 * in the nano protobuf format. Null marks a field as absent; every non-null field, including false
 * or "", is written and counted in the size. readFrom accepts status only in the range 0 to 4 and
 * drops other values without keeping them as unknown data. equals and hashCode cover the same
 * fields plus unknown field data, with null and empty unknown data treated alike.
 */
package app.ads.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class SignalMessage extends ExtendableMessageNano<SignalMessage> {
  /**
   * After parsing, this holds only 0 to 4 or null. A value assigned directly is written as is,
   * even if it lies outside that range.
   */
  public Integer status;
  public Boolean enabled;
  public String name;
  public String token;
  public String locale;

  public SignalMessage() {
    clear();
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output) throws IOException {
    if (status != null) {
      // Unboxed after the null check; the value goes out as a varint under tag 8.
      output.writeInt32(1, status);
    }
    if (enabled != null) {
      output.writeBool(2, enabled);
    }
    if (name != null) {
      output.writeString(3, name);
    }
    if (token != null) {
      output.writeString(4, token);
    }
    if (locale != null) {
      output.writeString(5, locale);
    }
    // Unknown fields collected by readFrom follow the known ones, so an unrecognised field
    // survives a parse and rewrite.
    super.writeTo(output);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof SignalMessage)) {
      return false;
    }
    SignalMessage other = (SignalMessage) o;
    if (status == null) {
      if (other.status != null) {
        return false;
      }
    } else if (!status.equals(other.status)) {
      return false;
    }
    if (enabled == null) {
      if (other.enabled != null) {
        return false;
      }
    } else if (!enabled.equals(other.enabled)) {
      return false;
    }
    if (name == null) {
      if (other.name != null) {
        return false;
      }
    } else if (!name.equals(other.name)) {
      return false;
    }
    if (token == null) {
      if (other.token != null) {
        return false;
      }
    } else if (!token.equals(other.token)) {
      return false;
    }
    if (locale == null) {
      if (other.locale != null) {
        return false;
      }
    } else if (!locale.equals(other.locale)) {
      return false;
    }
    // Null and empty unknown field data compare equal, matching hashCode, which gives 0 for both.
    if (unknownFieldData == null || unknownFieldData.isEmpty()) {
      return other.unknownFieldData == null || other.unknownFieldData.isEmpty();
    } else {
      return unknownFieldData.equals(other.unknownFieldData);
    }
  }

  @Override
  public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
    return readFrom(input);
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (status != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(1, status);
    }
    if (enabled != null) {
      size += CodedOutputByteBufferNano.computeBoolSize(2, enabled);
    }
    if (name != null) {
      size += CodedOutputByteBufferNano.computeStringSize(3, name);
    }
    if (token != null) {
      size += CodedOutputByteBufferNano.computeStringSize(4, token);
    }
    if (locale != null) {
      size += CodedOutputByteBufferNano.computeStringSize(5, locale);
    }
    return size;
  }

  @Override
  public int hashCode() {
    int result = 17;
    result = 31 * result + getClass().getName().hashCode();
    // intValue is what Integer.hashCode returns, so this matches hashing the boxed value the way
    // the other fields are hashed.
    result = 31 * result + (status == null ? 0 : status.intValue());
    result = 31 * result + (enabled == null ? 0 : enabled.hashCode());
    result = 31 * result + (name == null ? 0 : name.hashCode());
    result = 31 * result + (token == null ? 0 : token.hashCode());
    result = 31 * result + (locale == null ? 0 : locale.hashCode());
    result =
        31 * result + (unknownFieldData == null || unknownFieldData.isEmpty() ? 0 : unknownFieldData.hashCode());
    return result;
  }

  public SignalMessage readFrom(CodedInputByteBufferNano input) throws IOException {
    int tag;
    while ((tag = input.readTag()) != 0) {
      switch (tag) {
        case 8:
          {
            // Values outside the known range are ignored.
            int value = input.readInt32();
            // Example: if the input holds field 1 as 2 and later as 7, status ends as 2. With only
            // 7 present, status stays null, and writing the message back omits field 1 entirely.
            switch (value) {
              case 0:
              case 1:
              case 2:
              case 3:
              case 4:
                status = Integer.valueOf(value);
                break;
              default:
                break;
            }
            break;
          }
        case 16:
          {
            // readBool treats any nonzero varint as true.
            enabled = Boolean.valueOf(input.readBool());
            break;
          }
        case 26:
          {
            name = input.readString();
            break;
          }
        case 34:
          {
            token = input.readString();
            break;
          }
        // 42 is (5<<3)|2, the length-delimited field 5.
        case 42:
          {
            locale = input.readString();
            break;
          }
        default:
          {
            // A false return means the tag closed a group, and parsing stops there with the fields
            // read so far.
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
   * Sets every field to absent. cachedSize of -1 makes the next size request recompute from
   * scratch.
   */
  public SignalMessage clear() {
    status = null;
    enabled = null;
    name = null;
    token = null;
    locale = null;
    unknownFieldData = null;
    cachedSize = -1;
    return this;
  }
}
