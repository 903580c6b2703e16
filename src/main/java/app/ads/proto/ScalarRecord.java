/*
 * A protobuf nano message with six optional scalar fields, numbered 1 to 6: two int64, two
 * strings, a float and a double. Boxed types are used so that null means absent: writeTo and
 * computeSerializedSize skip null fields, equals and hashCode treat null as a distinct value, and
 * clear resets every field to null. mergeFromStream sets a field for each recognised tag, so a
 * repeated tag overwrites the earlier value, and it passes other tags to the inherited
 * unknown-field store. emptyArray hands out one shared zero-length array.
 */
package app.ads.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class ScalarRecord extends ExtendableMessageNano<ScalarRecord> {
    /**
     * Each field stays null until set or parsed, and null fields are left out of the wire output.
     */
    public Long timestamp;
    public String name;
    public String description;
    public Long count;
    public Float ratio;
    public Double score;

    /**
     * volatile makes the array written inside the lock visible to threads that pass the first
     * unlocked check.
     */
    private static volatile ScalarRecord[] EMPTY;

    /**
     * Returns the shared empty array.
     */
    public static ScalarRecord[] emptyArray() {
        // Lazily initializes the empty array
        if (EMPTY == null) {
            // Double-checked locking: the second null test stops two threads that both saw null
            // from each creating an array.
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (EMPTY == null) {
                    EMPTY = new ScalarRecord[0];
                }
            }
        }
        return EMPTY;
    }

    public ScalarRecord() {
        clear();
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Fields are written in ascending field-number order, and unboxing happens only after the
        // null check.
        if (timestamp != null) {
            output.writeInt64(1, timestamp);
        }
        if (name != null) {
            output.writeString(2, name);
        }
        if (description != null) {
            output.writeString(3, description);
        }
        if (count != null) {
            output.writeInt64(4, count);
        }
        if (ratio != null) {
            output.writeFloat(5, ratio);
        }
        if (score != null) {
            output.writeDouble(6, score);
        }

        super.writeTo(output);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ScalarRecord)) {
            return false;
        }
        ScalarRecord other = (ScalarRecord) obj;

        if (timestamp == null) {
            if (other.timestamp != null) {
                return false;
            }
        } else if (!timestamp.equals(other.timestamp)) {
            return false;
        }
        if (name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!name.equals(other.name)) {
            return false;
        }
        if (description == null) {
            if (other.description != null) {
                return false;
            }
        } else if (!description.equals(other.description)) {
            return false;
        }
        if (count == null) {
            if (other.count != null) {
                return false;
            }
        } else if (!count.equals(other.count)) {
            return false;
        }
        if (ratio == null) {
            if (other.ratio != null) {
                return false;
            }
        } else if (!ratio.equals(other.ratio)) {
            return false;
        }
        if (score == null) {
            if (other.score != null) {
                return false;
            }
        } else if (!score.equals(other.score)) {
            return false;
        }

        // Null and empty unknown-field stores are treated as equal, consistent with hashCode.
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
        if (timestamp != null) {
            // Each size includes the tag, so it matches what writeTo emits for the same field.
            size += CodedOutputByteBufferNano.computeInt64Size(1, timestamp);
        }
        if (name != null) {
            size += CodedOutputByteBufferNano.computeStringSize(2, name);
        }
        if (description != null) {
            size += CodedOutputByteBufferNano.computeStringSize(3, description);
        }
        if (count != null) {
            size += CodedOutputByteBufferNano.computeInt64Size(4, count);
        }
        if (ratio != null) {
            size += CodedOutputByteBufferNano.computeFloatSize(5, ratio);
        }
        if (score != null) {
            size += CodedOutputByteBufferNano.computeDoubleSize(6, score);
        }
        return size;
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + ScalarRecord.class.getName().hashCode();
        result = 31 * result + (timestamp == null ? 0 : timestamp.hashCode());
        result = 31 * result + (name == null ? 0 : name.hashCode());
        result = 31 * result + (description == null ? 0 : description.hashCode());
        result = 31 * result + (count == null ? 0 : count.hashCode());
        result = 31 * result + (ratio == null ? 0 : ratio.hashCode());
        result = 31 * result + (score == null ? 0 : score.hashCode());
        result = 31 * result + (unknownFieldData == null || unknownFieldData.isEmpty() ? 0 : unknownFieldData.hashCode());
        return result;
    }

    public ScalarRecord clear() {
        timestamp = null;
        name = null;
        description = null;
        count = null;
        ratio = null;
        score = null;

        unknownFieldData = null;
        // Invalidates the cached size, since the serialized length changes after clearing.
        cachedSize = -1;
        return this;
    }

    /**
     * Merges the fields from {@code input}.
     */
    public ScalarRecord mergeFromStream(CodedInputByteBufferNano input) throws IOException {
        // Loops until tag 0 (end of input) or a tag that storeUnknownField refuses; a field seen
        // twice keeps its last value.
        for (; ; ) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default:
                    if (!super.storeUnknownField(input, tag)) {
                        return this; // Done.
                    }
                    break;

                // Tag 8 is field 1 with varint wire type, i.e. (1 << 3) | 0.
                case 8: {
                    timestamp = input.readInt64();
                    break;
                }
                // Tag 18 is field 2, length-delimited: (2 << 3) | 2.
                case 18: {
                    name = input.readString();
                    break;
                }
                // Tag 26 is field 3, length-delimited: (3 << 3) | 2.
                case 26: {
                    description = input.readString();
                    break;
                }
                // Tag 32 is field 4 with varint wire type: (4 << 3) | 0.
                case 32: {
                    count = input.readInt64();
                    break;
                }
                // Tag 45 is field 5 as fixed 32-bit: (5 << 3) | 5, which fits a float.
                case 45: {
                    ratio = input.readFloat();
                    break;
                }
                // Tag 49 is field 6 as fixed 64-bit: (6 << 3) | 1, which fits a double.
                case 49: {
                    score = input.readDouble();
                    break;
                }
            }
        }
    }

}
