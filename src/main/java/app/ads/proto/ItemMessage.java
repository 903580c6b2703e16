/*
 * Holds an optional integer, an optional string and an optional nested message, and reads and
 * writes them in the nano protobuf format. Presence is tracked by null: non-null fields are
 * written and counted, null ones are skipped. Field 3 carries the nested message length-delimited,
 * and parsing merges into the existing child instead of replacing it. equals and hashCode recurse
 * into the child and ignore the difference between null and empty unknown field data. emptyArray
 * lazily builds a shared zero-length array of this type.
 */
package app.ads.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class ItemMessage extends ExtendableMessageNano<ItemMessage> {
  private static volatile ItemMessage[] EMPTY;

  public Integer count;
  public String label;
  /**
   * Compared and hashed through its own equals and hashCode, so two items are equal only if their
   * children match field by field.
   */
  public NestedMessage child;

  public ItemMessage() {
    clear();
  }

  public static ItemMessage[] emptyArray() {
    if (EMPTY == null) {
      synchronized (InternalNano.LAZY_INIT_LOCK) {
        // Created at most once under the library's shared lock; later calls return the same
        // zero-length array.
        if (EMPTY == null) {
          EMPTY = new ItemMessage[0];
        }
      }
    }
    return EMPTY;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output) throws IOException {
    if (count != null) {
      // A negative count is written as a ten-byte varint by writeInt32, and computeInt32Size below
      // accounts for the same length.
      output.writeInt32(1, count);
    }
    if (label != null) {
      output.writeString(2, label);
    }
    if (child != null) {
      // Written as a length prefix followed by the child's own bytes; the prefix comes from the
      // child's serialized size.
      output.writeMessage(3, child);
    }
    super.writeTo(output);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof ItemMessage)) {
      return false;
    }
    ItemMessage other = (ItemMessage) o;
    if (count == null) {
      if (other.count != null) {
        return false;
      }
    } else if (!count.equals(other.count)) {
      return false;
    }
    if (label == null) {
      if (other.label != null) {
        return false;
      }
    } else if (!label.equals(other.label)) {
      return false;
    }
    if (child == null) {
      if (other.child != null) {
        return false;
      }
    } else if (!child.equals(other.child)) {
      return false;
    }
    // Null and empty unknown field data are treated as equal, in step with hashCode, which maps
    // both to 0.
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
    if (count != null) {
      size += CodedOutputByteBufferNano.computeInt32Size(1, count);
    }
    if (label != null) {
      size += CodedOutputByteBufferNano.computeStringSize(2, label);
    }
    if (child != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(3, child);
    }
    return size;
  }

  @Override
  public int hashCode() {
    int result = 17;
    // The class name is folded in so equal-looking messages of different types tend to hash apart.
    result = 31 * result + getClass().getName().hashCode();
    result = 31 * result + (count == null ? 0 : count.hashCode());
    result = 31 * result + (label == null ? 0 : label.hashCode());
    result = 31 * result + (child == null ? 0 : child.hashCode());
    result =
        31 * result + (unknownFieldData == null || unknownFieldData.isEmpty() ? 0 : unknownFieldData.hashCode());
    return result;
  }

  public ItemMessage readFrom(CodedInputByteBufferNano input) throws IOException {
    int tag;
    while ((tag = input.readTag()) != 0) {
      switch (tag) {
        // 8 is (1<<3)|0, a varint field 1; 18 and 26 are the length-delimited fields 2 and 3.
        case 8:
          {
            count = Integer.valueOf(input.readInt32());
            break;
          }
        case 18:
          {
            label = input.readString();
            break;
          }
        case 26:
          {
            // An existing child is reused, so two occurrences of field 3 merge into one child:
            // later scalar fields overwrite earlier ones and its repeated fields append.
            if (child == null) {
              child = new NestedMessage();
            }
            input.readMessage(child);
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

  public ItemMessage clear() {
    count = null;
    label = null;
    // The child is dropped, not cleared, so the next parse allocates a fresh one rather than
    // merging into old data.
    child = null;
    unknownFieldData = null;
    cachedSize = -1;
    return this;
  }
}
