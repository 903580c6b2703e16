/*
 * A protobuf nano message with two repeated int64 fields: field 1 is held in firstValues and field
 * 2 in secondValues. writeTo emits each element under its own tag, and computeSerializedSize must
 * predict exactly those bytes. mergeFromStream accepts each field both as separate varint entries
 * and as one length-delimited packed block, and appends to any values already held. Any other tag
 * goes to the inherited unknown-field store, which takes part in equals, hashCode and
 * serialization. clear resets the fields to empty arrays and drops the cached size, so a message
 * can be reused.
 */
package app.ads.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class PackedLongMessage extends ExtendableMessageNano<PackedLongMessage> {
    /**
     * Values of field 1, appended in wire order while parsing; clear sets an empty array rather
     * than null, but the other methods also accept null.
     */
    public long[] firstValues;
    /**
     * Values of field 2, handled the same way as firstValues.
     */
    public long[] secondValues;

    public PackedLongMessage() {
        clear();
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Each element is written with tag 1 and varint wire type, so three values produce three
        // tag and value pairs, not one packed block.
        long[] arr = this.firstValues;
        if (arr != null && arr.length > 0) {
            for (int i = 0; i < firstValues.length; i++) {
                output.writeInt64(1, firstValues[i]);
            }
        }
        arr = this.secondValues;
        if (arr != null && arr.length > 0) {
            for (int i = 0; i < secondValues.length; i++) {
                output.writeInt64(2, secondValues[i]);
            }
        }

        // Unknown fields kept from parsing are written after the known fields.
        super.writeTo(output);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof PackedLongMessage)) {
            return false;
        }
        PackedLongMessage other = (PackedLongMessage) obj;

        if (!InternalNano.equals(firstValues, other.firstValues)) {
            return false;
        }
        if (!InternalNano.equals(secondValues, other.secondValues)) {
            return false;
        }

        // A null and an empty unknown-field store count as equal, matching hashCode, which gives
        // both the value 0.
        if (unknownFieldData == null || unknownFieldData.isEmpty()) {
            return (other.unknownFieldData == null || other.unknownFieldData.isEmpty());
        } else {
            return unknownFieldData.equals(other.unknownFieldData);
        }
    }

    /**
     * Merges the fields from {@code input}.
     */
    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        return mergeFromStream(input);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        long[] arr = this.firstValues;
        if (arr != null && arr.length > 0) {
            int dataSize = 0;
            for (int i = 0; i < firstValues.length; i++) {
                dataSize += CodedOutputByteBufferNano.computeInt64SizeNoTag(firstValues[i]);
            }
            size += dataSize;
            // Tags 8 and 16 each fit in one varint byte, so every element adds one tag byte to its
            // value's size; for example, values 1 and 300 take 1 and 2 bytes, plus 2 tag bytes,
            // for 5 in all.
            size += firstValues.length * 1;
        }
        arr = this.secondValues;
        if (arr != null && arr.length > 0) {
            int dataSize = 0;
            for (int i = 0; i < secondValues.length; i++) {
                dataSize += CodedOutputByteBufferNano.computeInt64SizeNoTag(secondValues[i]);
            }
            size += dataSize;
            size += secondValues.length * 1;
        }
        return size;
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + PackedLongMessage.class.getName().hashCode();
        result = 31 * result + InternalNano.hashCode(firstValues);
        result = 31 * result + InternalNano.hashCode(secondValues);
        // Empty unknown data hashes as 0, like null, so messages that are equal also hash equal.
        result = 31 * result + (unknownFieldData == null || unknownFieldData.isEmpty() ? 0 : unknownFieldData.hashCode());
        return result;
    }

    public PackedLongMessage clear() {
        firstValues = WireFormatNano.EMPTY_LONG_ARRAY;
        secondValues = WireFormatNano.EMPTY_LONG_ARRAY;

        unknownFieldData = null;
        // A cached size of -1 makes the next size query recompute it, because clearing changes the
        // serialized length.
        cachedSize = -1;
        return this;
    }

    /**
     * Merges the fields from {@code input}.
     */
    public PackedLongMessage mergeFromStream(CodedInputByteBufferNano input) throws IOException {
        // Reads tags until end of input (tag 0) or until storeUnknownField refuses a tag; the
        // switch picks the labelled case for known tags wherever default is placed.
        for (; ; ) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default:
                    // storeUnknownField returns false for a tag that ends the enclosing group,
                    // which ends this message.
                    if (!super.storeUnknownField(input, tag)) {
                        return this; // Done.
                    }
                    break;

                case 8: {
                    // Counts the run of consecutive tag-8 entries starting here and rewinds, so
                    // the array grows once; the loop then reads a value and skips the next tag for
                    // all but the last element, whose trailing tag is left for the outer loop.
                    final int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 8);
                    final int i = firstValues == null ? 0 : firstValues.length;
                    final long[] newArray = new long[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(firstValues, 0, newArray, 0, i);
                    }
                    int index = i;
                    // Example: with 2 existing values and a run of 3, the new array has 5 slots;
                    // indexes 2 and 3 read a value then a tag, and index 4 reads only the value.
                    for (; index < newArray.length - 1; ++index) {
                        newArray[index] = input.readInt64();
                        input.readTag();
                    }
                    // For the last one, we don't expect a tag.
                    newArray[index] = input.readInt64();
                    firstValues = newArray;
                    break;
                }
                case 10: {
                    // Tag 10 is field 1 in packed form: a byte-length prefix followed by varints
                    // with no tags.
                    int length = input.readRawVarint32();
                    // The limit confines reads to the packed block; popLimit restores the outer
                    // limit once the block is consumed.
                    int oldLimit = input.pushLimit(length);
                    int arrayLength = 0;
                    int pos = input.getPosition();
                    // First pass only counts the varints in the block, because their byte widths
                    // differ and the count cannot come from the length alone; for example, 4 bytes
                    // may hold values of 1, 1 and 2 bytes, which is 3 values.
                    while (input.getBytesUntilLimit() > 0) {
                        input.readInt64();
                        arrayLength++;
                    }
                    // Returns to the block start so the second pass can store the values counted
                    // above.
                    input.rewindToPosition(pos);
                    final int i = firstValues == null ? 0 : firstValues.length;
                    final long[] newArray = new long[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(firstValues, 0, newArray, 0, i);
                    }
                    for (int index = i; index < newArray.length; ++index) {
                        newArray[index] = input.readInt64();
                    }
                    firstValues = newArray;
                    input.popLimit(oldLimit);
                    break;
                }
                case 16: {
                    // Same run handling as tag 8, applied to field 2 and secondValues.
                    final int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 16);
                    final int i = secondValues == null ? 0 : secondValues.length;
                    final long[] newArray = new long[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(secondValues, 0, newArray, 0, i);
                    }
                    int index = i;
                    for (; index < newArray.length - 1; ++index) {
                        newArray[index] = input.readInt64();
                        input.readTag();
                    }
                    // For the last one, we don't expect a tag.
                    newArray[index] = input.readInt64();
                    secondValues = newArray;
                    break;
                }
                case 18: {
                    // Tag 18 is field 2 in packed form, decoded with the same count, rewind and
                    // read passes as tag 10.
                    int length = input.readRawVarint32();
                    int oldLimit = input.pushLimit(length);
                    int arrayLength = 0;
                    int pos = input.getPosition();
                    while (input.getBytesUntilLimit() > 0) {
                        input.readInt64();
                        arrayLength++;
                    }
                    input.rewindToPosition(pos);
                    final int i = secondValues == null ? 0 : secondValues.length;
                    final long[] newArray = new long[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(secondValues, 0, newArray, 0, i);
                    }
                    for (int index = i; index < newArray.length; ++index) {
                        newArray[index] = input.readInt64();
                    }
                    secondValues = newArray;
                    input.popLimit(oldLimit);
                    break;
                }
            }
        }
    }

}
