/*
 * Groups a list of Measurement items with an optional label, start, end and count as protobuf nano
 * fields 1 to 5. mergeFields appends each run of field-1 records to items and overwrites the
 * scalars with the last value read. writeTo emits items first, in array order, then the scalars,
 * then any kept unknown fields. Nothing here checks that start precedes end or that count matches
 * items.length; the values are stored and sent as given.
 */
package app.ads.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class Section extends ExtendableMessageNano<Section> {

	private static volatile Section[] emptyCache;

	/**
	 * After clear this holds Measurement's shared empty array; parsing replaces it with a new,
	 * larger array rather than writing into it, so the shared instance is never changed.
	 */
	public Measurement[] items;
	public String label;
	public Long start;
	public Long end;
	public Integer count;

	public Section() {
		super();
		clear();
	}

	public static Section[] emptyArray() {
		if (emptyCache == null) {
			synchronized (InternalNano.LAZY_INIT_LOCK) {
				if (emptyCache == null) {
					emptyCache = new Section[0];
				}
			}
		}
		return emptyCache;
	}

	@Override
	public void writeTo(CodedOutputByteBufferNano output) throws IOException {
		// Each non-null element becomes its own length-delimited field-1 record; null slots are
		// dropped, so a parsed copy can hold fewer items than the array that was written.
		if (items != null && items.length > 0) {
			for (int i = 0; i < items.length; i ++) {
				Measurement element = items[i];
				if (element != null) {
					output.writeMessage(1, element);
				}
			}
		}
		if (label != null) {
			output.writeString(2, label);
		}
		if (start != null) {
			output.writeInt64(3, start.longValue());
		}
		if (end != null) {
			output.writeInt64(4, end.longValue());
		}
		if (count != null) {
			output.writeInt32(5, count.intValue());
		}
		super.writeTo(output);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof Section)) {
			return false;
		}
		final Section that = (Section) obj;
		if (!InternalNano.equals(this.items, that.items)) {
			return false;
		}
		if (this.label == null) {
			if (that.label != null) {
				return false;
			}
		} else if (!this.label.equals(that.label)) {
			return false;
		}
		if (this.start == null) {
			if (that.start != null) {
				return false;
			}
		} else if (!this.start.equals(that.start)) {
			return false;
		}
		if (this.end == null) {
			if (that.end != null) {
				return false;
			}
		} else if (!this.end.equals(that.end)) {
			return false;
		}
		if (this.count == null) {
			if (that.count != null) {
				return false;
			}
		} else if (!this.count.equals(that.count)) {
			return false;
		}
		if (unknownFieldData == null || unknownFieldData.isEmpty()) {
			if (that.unknownFieldData != null && !that.unknownFieldData.isEmpty()) {
				return false;
			}
		} else {
			return unknownFieldData.equals(that.unknownFieldData);
		}
		return true;
	}

	@Override
	public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
		return mergeFields(input);
	}

	@Override
	protected int computeSerializedSize() {
		// Counted in the same order and under the same null checks as writeTo.
		int size = super.computeSerializedSize();
		if (items != null && items.length > 0) {
			for (int i = 0; i < items.length; i ++) {
				Measurement element = items[i];
				if (element != null) {
					size += CodedOutputByteBufferNano.computeMessageSize(1, element);
				}
			}
		}
		if (label != null) {
			size += CodedOutputByteBufferNano.computeStringSize(2, label);
		}
		if (start != null) {
			size += CodedOutputByteBufferNano.computeInt64Size(3, start.longValue());
		}
		if (end != null) {
			size += CodedOutputByteBufferNano.computeInt64Size(4, end.longValue());
		}
		if (count != null) {
			size += CodedOutputByteBufferNano.computeInt32Size(5, count.intValue());
		}
		return size;
	}

	@Override
	public int hashCode() {
		int hashCode = Section.class.getName().hashCode() + 527;
		hashCode = 31 * hashCode + InternalNano.hashCode(items);
		hashCode = 31 * hashCode + (label == null ? 0 : label.hashCode());
		hashCode = 31 * hashCode + (start == null ? 0 : start.hashCode());
		hashCode = 31 * hashCode + (end == null ? 0 : end.hashCode());
		hashCode = 31 * hashCode + (count == null ? 0 : count.hashCode());
		hashCode = 31 * hashCode + (unknownFieldData == null || unknownFieldData.isEmpty() ? 0 : unknownFieldData.hashCode());
		return hashCode;
	}

	public Section clear() {
		// Reset to the shared empty array rather than null, so writeTo and computeSerializedSize
		// see zero items.
		items = Measurement.emptyArray();
		label = null;
		start = null;
		end = null;
		count = null;
		unknownFieldData = null;
		cachedSize = -1;
		return this;
	}

	public Section mergeFields(CodedInputByteBufferNano input) throws IOException {
		while (true) {
			int tag = input.readTag();
			switch (tag) {
			case 0:
				return this;
			case 10: {
				// Counts the run of consecutive tag-10 records ahead without consuming them; with
				// 3 items held and a run of 2, result has 5 slots, index 3 is read with its
				// trailing tag and index 4 is read last.
				int length = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
				int i = items == null ? 0 : items.length;
				Measurement[] result = new Measurement[length + i];
				if (i != 0) {
					System.arraycopy(items, 0, result, 0, i);
				}
				// each element but the last is followed by its field's tag
				while (i < result.length - 1) {
					result[i] = new Measurement();
					input.readMessage(result[i]);
					input.readTag();
					i ++;
				}
				// The final element has no readTag after it, leaving the next, different tag for
				// the outer loop.
				result[i] = new Measurement();
				input.readMessage(result[i]);
				items = result;
				break;
			}
			case 18: {
				label = input.readString();
				break;
			}
			case 24: {
				start = Long.valueOf(input.readInt64());
				break;
			}
			// 32 is field 4 and 40 is field 5, both varints; like start, they keep only the last
			// value read.
			case 32: {
				end = Long.valueOf(input.readInt64());
				break;
			}
			case 40: {
				count = Integer.valueOf(input.readInt32());
				break;
			}
			default: {
				// An unknown tag is kept and re-emitted by writeTo; a false return ends parsing
				// with the fields read so far.
				if (super.storeUnknownField(input, tag)) {
					break;
				}
				return this;
			}
			}
		}
	}

}
