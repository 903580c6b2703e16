/*
 * Holds three optional message fields and reads and writes them in the nano protobuf format. Each
 * field's presence is tracked by a null boxed value: null means absent and is skipped on write,
 * while any non-null value, even false or "", is written. equals and hashCode compare the same
 * fields and treat null and empty unknown field data alike, which keeps the two consistent.
 * emptyArray lazily creates one shared zero-length array of this type.
 */
package app.ads.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class FlagMessage extends ExtendableMessageNano<FlagMessage> {
  /**
   * volatile so a thread that skips the lock in emptyArray sees the fully created array and not a
   * half-published reference.
   */
  private static volatile FlagMessage[] EMPTY;

  public String label;
  public Boolean active;
  public Boolean hidden;

  public FlagMessage() {
    clear();
  }

  public static FlagMessage[] emptyArray() {
    // The outer null test avoids taking the lock once the array exists. The inner test stops two
    // threads that both saw null from each creating an array.
    if (EMPTY == null) {
      synchronized (InternalNano.LAZY_INIT_LOCK) {
        if (EMPTY == null) {
          EMPTY = new FlagMessage[0];
        }
      }
    }
    return EMPTY;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output) throws IOException {
    if (label != null) {
      output.writeString(1, label);
    }
    if (active != null) {
      // Auto-unboxed; the null check above is what keeps this from throwing.
      output.writeBool(2, active);
    }
    if (hidden != null) {
      output.writeBool(3, hidden);
    }
    super.writeTo(output);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof FlagMessage)) {
      return false;
    }
    FlagMessage other = (FlagMessage) o;
    if (label == null) {
      if (other.label != null) {
        return false;
      }
    } else if (!label.equals(other.label)) {
      return false;
    }
    if (active == null) {
      if (other.active != null) {
        return false;
      }
    } else if (!active.equals(other.active)) {
      return false;
    }
    if (hidden == null) {
      if (other.hidden != null) {
        return false;
      }
    } else if (!hidden.equals(other.hidden)) {
      return false;
    }
    // Null and empty unknown field data count as equal here, matching hashCode, which maps both to
    // 0.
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
    if (label != null) {
      size += CodedOutputByteBufferNano.computeStringSize(1, label);
    }
    if (active != null) {
      size += CodedOutputByteBufferNano.computeBoolSize(2, active);
    }
    if (hidden != null) {
      size += CodedOutputByteBufferNano.computeBoolSize(3, hidden.booleanValue());
    }
    return size;
  }

  @Override
  public int hashCode() {
    int result = 17;
    // Mixing in the class name makes messages of different types with equal field values tend to
    // hash apart.
    result = 31 * result + getClass().getName().hashCode();
    result = 31 * result + (label == null ? 0 : label.hashCode());
    result = 31 * result + (active == null ? 0 : active.hashCode());
    result = 31 * result + (hidden == null ? 0 : hidden.hashCode());
    result =
        31 * result + (unknownFieldData == null || unknownFieldData.isEmpty() ? 0 : unknownFieldData.hashCode());
    return result;
  }

  public FlagMessage readFrom(CodedInputByteBufferNano input) throws IOException {
    int tag;
    while ((tag = input.readTag()) != 0) {
      switch (tag) {
        case 10:
          {
            // Each occurrence overwrites the last, so if field 1 appears twice in the input the
            // later string wins.
            label = input.readString();
            break;
          }
        case 16:
          {
            active = Boolean.valueOf(input.readBool());
            break;
          }
        case 24:
          {
            hidden = Boolean.valueOf(input.readBool());
            break;
          }
        default:
          {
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
   * Returns every field to absent rather than to a default value, so a cleared message serializes
   * to nothing but its unknown fields.
   */
  public FlagMessage clear() {
    label = null;
    active = null;
    hidden = null;
    unknownFieldData = null;
    cachedSize = -1;
    return this;
  }
}
