/*
 * Holds an optional level code, message and flag plus a repeated string list, and reads and writes
 * them in the nano protobuf format. Null marks a scalar field as absent, while the list is never
 * null after clear and skips null entries on write. readFrom accepts level only from 0 to 6 and
 * appends each run of field-4 strings to the existing list. computeSerializedSize counts the list
 * as string bodies plus one tag byte per non-null entry, which matches how writeTo emits them.
 * equals and hashCode cover all four fields and treat null and empty unknown field data alike.
 */
package app.ads.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class TagMessage extends ExtendableMessageNano<TagMessage> {
  public Integer level;
  public String message;
  public Boolean required;
  /**
   * After clear this is the library's empty string array rather than null; entries may still be
   * null, and such entries are neither written nor counted.
   */
  public String[] tags;

  public TagMessage() {
    clear();
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output) throws IOException {
    if (level != null) {
      output.writeInt32(1, level);
    }
    if (message != null) {
      output.writeString(2, message);
    }
    if (required != null) {
      output.writeBool(3, required);
    }
    // Each non-null string goes out as its own field 4, one tag per element, in array order.
    if (tags != null && tags.length > 0) {
      for (int i = 0; i < tags.length; i++) {
        String value = tags[i];
        if (value != null) {
          output.writeString(4, value);
        }
      }
    }
    super.writeTo(output);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof TagMessage)) {
      return false;
    }
    TagMessage other = (TagMessage) o;
    if (level == null) {
      if (other.level != null) {
        return false;
      }
    } else if (!level.equals(other.level)) {
      return false;
    }
    if (message == null) {
      if (other.message != null) {
        return false;
      }
    } else if (!message.equals(other.message)) {
      return false;
    }
    if (required == null) {
      if (other.required != null) {
        return false;
      }
    } else if (!required.equals(other.required)) {
      return false;
    }
    // The library helper compares the arrays element by element rather than by reference.
    if (!InternalNano.equals(tags, other.tags)) {
      return false;
    }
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
    if (level != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(1, level);
    }
    if (message != null) {
      size += CodedOutputByteBufferNano.computeStringSize(2, message);
    }
    if (required != null) {
      size += CodedOutputByteBufferNano.computeBoolSize(3, required);
    }
    if (tags != null && tags.length > 0) {
      // Example: tags {"ab", null, "c"}. "ab" needs a length byte plus 2 bytes and "c" a length
      // byte plus 1, giving repeatedSize 5. The null entry is skipped, so repeatedCount is 2 and
      // the list adds 7 bytes.
      int repeatedSize = 0;
      int repeatedCount = 0;
      for (int i = 0; i < tags.length; i++) {
        String value = tags[i];
        if (value != null) {
          ++repeatedCount;
          repeatedSize += CodedOutputByteBufferNano.computeStringSizeNoTag(value);
        }
      }
      // One tag byte per non-null entry.
      size += repeatedSize + repeatedCount * 1;
    }
    return size;
  }

  @Override
  public int hashCode() {
    int result = 17;
    result = 31 * result + getClass().getName().hashCode();
    // intValue equals Integer.hashCode, so the level contributes the same value the boxed hash
    // would give.
    result = 31 * result + (level == null ? 0 : level.intValue());
    result = 31 * result + (message == null ? 0 : message.hashCode());
    result = 31 * result + (required == null ? 0 : required.hashCode());
    // The array is hashed through the same library family as the equals check, so equal lists hash
    // alike.
    result = 31 * result + InternalNano.hashCode(tags);
    result =
        31 * result + (unknownFieldData == null || unknownFieldData.isEmpty() ? 0 : unknownFieldData.hashCode());
    return result;
  }

  public TagMessage readFrom(CodedInputByteBufferNano input) throws IOException {
    int tag;
    while ((tag = input.readTag()) != 0) {
      switch (tag) {
        case 8:
          {
            // Values outside the known range are ignored.
            int value = input.readInt32();
            // Tag 8 is field 1 as a varint. A value of 7 is dropped, leaving level as it was, or
            // null if field 1 never held 0 to 6.
            switch (value) {
              case 0:
              case 1:
              case 2:
              case 3:
              case 4:
              case 5:
              case 6:
                level = Integer.valueOf(value);
                break;
              default:
                break;
            }
            break;
          }
        case 18:
          {
            message = input.readString();
            break;
          }
        case 24:
          {
            required = Boolean.valueOf(input.readBool());
            break;
          }
        case 34:
          {
            // Grow the array by the number of consecutive entries with this tag.
            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 34);
            // Example: after clear the list is empty, so index starts at 0. With two consecutive
            // field-4 strings the new array has 2 slots. Slot 0 is read and the following tag
            // consumed, then slot 1 is read without consuming one, so the outer readTag sees the
            // next field.
            int index = this.tags == null ? 0 : this.tags.length;
            String[] newArray = new String[index + arrayLength];
            if (index != 0) {
              System.arraycopy(this.tags, 0, newArray, 0, index);
            }
            for (; index < newArray.length - 1; ++index) {
              newArray[index] = input.readString();
              // The discarded tag is known to be 34, because only consecutive field-4 entries were
              // counted.
              input.readTag();
            }
            newArray[index] = input.readString();
            // Parsing appends, so a second merge or a later run of field 4 extends the list
            // instead of replacing it.
            tags = newArray;
            break;
          }
        default:
          {
            // Stops parsing and keeps what was read when storeUnknownField reports that the tag
            // closed a group.
            if (!super.storeUnknownField(input, tag)) {
              return this;
            }
            break;
          }
      }
    }
    return this;
  }

  public TagMessage clear() {
    level = null;
    message = null;
    required = null;
    // A shared empty array, so this message and its readers never see a null list after
    // construction.
    tags = WireFormatNano.EMPTY_STRING_ARRAY;
    unknownFieldData = null;
    cachedSize = -1;
    return this;
  }
}
