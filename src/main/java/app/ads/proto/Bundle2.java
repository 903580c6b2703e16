/*
 * Holds a message of three optional scalars and three repeated lists of nested messages, and moves
 * it to and from the protobuf nano wire format as fields 1 to 6. mergeFields reads tags until the
 * input ends, overwriting scalars and appending to the lists. writeTo emits the set fields in
 * field-number order, then any unknown fields kept during parsing. computeSerializedSize must
 * count exactly the bytes writeTo writes. equals and hashCode both treat empty and null
 * unknown-field data alike, so equal messages hash alike.
 */
package app.ads.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class Bundle2 extends ExtendableMessageNano<Bundle2> {

	/**
	 * Scalars are boxed so that null means unset; writeTo omits a null field entirely rather than
	 * writing a zero.
	 */
	public Long createdAt;
	public String title;
	public Integer version;
	/**
	 * clear sets the three arrays to shared zero-length arrays, never null, but a caller may still
	 * store null here and every method below checks for it.
	 */
	public KeyValue[] entries;
	public FlagMessage[] tags;
	public Attachment[] attachments;

	public Bundle2() {
		super();
		// Puts every field in its unset state, so a new instance starts with empty arrays and no
		// cached size.
		clear();
	}

	public Bundle2 clear() {
		createdAt = null;
		title = null;
		version = null;
		entries = KeyValue.emptyArray();
		tags = FlagMessage.emptyArray();
		attachments = Attachment.emptyArray();
		unknownFieldData = null;
		// -1 marks the serialized size as not yet computed, so it is recomputed after a reset.
		cachedSize = -1;
		return this;
	}

	@Override
	public void writeTo(CodedOutputByteBufferNano output) throws IOException {
		if (createdAt != null) {
			output.writeInt64(1, createdAt.longValue());
		}
		if (title != null) {
			output.writeString(2, title);
		}
		if (version != null) {
			output.writeInt32(3, version.intValue());
		}
		// Null slots are skipped here and in computeSerializedSize alike, keeping the two in step;
		// each element goes out as its own field-4 record.
		if (entries != null && entries.length > 0) {
			for (int i = 0; i < entries.length; i ++) {
				KeyValue element = entries[i];
				if (element != null) {
					output.writeMessage(4, element);
				}
			}
		}
		if (tags != null && tags.length > 0) {
			for (int i = 0; i < tags.length; i ++) {
				FlagMessage element = tags[i];
				if (element != null) {
					output.writeMessage(5, element);
				}
			}
		}
		if (attachments != null && attachments.length > 0) {
			for (int i = 0; i < attachments.length; i ++) {
				Attachment element = attachments[i];
				if (element != null) {
					output.writeMessage(6, element);
				}
			}
		}
		// Unknown fields kept from parsing are written after the known ones, so a parsed message
		// passes them through unchanged.
		super.writeTo(output);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof Bundle2)) {
			return false;
		}
		final Bundle2 that = (Bundle2) obj;
		if (this.createdAt == null) {
			if (that.createdAt != null) {
				return false;
			}
		} else if (!this.createdAt.equals(that.createdAt)) {
			return false;
		}
		if (this.title == null) {
			if (that.title != null) {
				return false;
			}
		} else if (!this.title.equals(that.title)) {
			return false;
		}
		if (this.version == null) {
			if (that.version != null) {
				return false;
			}
		} else if (!this.version.equals(that.version)) {
			return false;
		}
		if (!InternalNano.equals(this.entries, that.entries)) {
			return false;
		}
		if (!InternalNano.equals(this.tags, that.tags)) {
			return false;
		}
		if (!InternalNano.equals(this.attachments, that.attachments)) {
			return false;
		}
		// Null and empty unknown-field data count as equal; once this side has data, the result is
		// simply whether it equals the other's.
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
	public int hashCode() {
		// 527 is 17 times 31; the class name is mixed in so the message type takes part in the
		// hash as well as the field values.
		int hashCode = Bundle2.class.getName().hashCode() + 527;
		hashCode = 31 * hashCode + (createdAt == null ? 0 : createdAt.hashCode());
		hashCode = 31 * hashCode + (title == null ? 0 : title.hashCode());
		hashCode = 31 * hashCode + (version == null ? 0 : version.hashCode());
		hashCode = 31 * hashCode + InternalNano.hashCode(entries);
		hashCode = 31 * hashCode + InternalNano.hashCode(tags);
		hashCode = 31 * hashCode + InternalNano.hashCode(attachments);
		hashCode = 31 * hashCode + (unknownFieldData == null || unknownFieldData.isEmpty() ? 0 : unknownFieldData.hashCode());
		return hashCode;
	}

	@Override
	public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
		return mergeFields(input);
	}

	public Bundle2 mergeFields(CodedInputByteBufferNano input) throws IOException {
		while (true) {
			// A tag is the field number shifted left three bits plus the wire type, so 8 is field
			// 1 as a varint, 18 field 2 length-delimited, 24 field 3 varint, and 34, 42, 50 fields
			// 4 to 6 length-delimited; 0 means the input is exhausted.
			int tag = input.readTag();
			switch (tag) {
			case 0:
				return this;
			case 8: {
				createdAt = Long.valueOf(input.readInt64());
				break;
			}
			case 18: {
				title = input.readString();
				break;
			}
			case 24: {
				version = Integer.valueOf(input.readInt32());
				break;
			}
			case 34: {
				// Counts the run of consecutive tag-34 records ahead, the current one included,
				// without consuming them. With 2 entries held and a run of 3, result has 5 slots:
				// indices 2 and 3 are read with their trailing tags, and index 4 is read last.
				int length = WireFormatNano.getRepeatedFieldArrayLength(input, 34);
				int i = entries == null ? 0 : entries.length;
				KeyValue[] result = new KeyValue[length + i];
				if (i != 0) {
					System.arraycopy(entries, 0, result, 0, i);
				}
				// each element but the last is followed by its field's tag
				while (i < result.length - 1) {
					result[i] = new KeyValue();
					input.readMessage(result[i]);
					input.readTag();
					i ++;
				}
				// The last element is read with no readTag after it, leaving the next, different
				// tag for the outer loop.
				result[i] = new KeyValue();
				input.readMessage(result[i]);
				entries = result;
				break;
			}
			case 42: {
				int length = WireFormatNano.getRepeatedFieldArrayLength(input, 42);
				int i = tags == null ? 0 : tags.length;
				FlagMessage[] result = new FlagMessage[length + i];
				if (i != 0) {
					System.arraycopy(tags, 0, result, 0, i);
				}
				while (i < result.length - 1) {
					result[i] = new FlagMessage();
					input.readMessage(result[i]);
					input.readTag();
					i ++;
				}
				result[i] = new FlagMessage();
				input.readMessage(result[i]);
				tags = result;
				break;
			}
			case 50: {
				int length = WireFormatNano.getRepeatedFieldArrayLength(input, 50);
				int i = attachments == null ? 0 : attachments.length;
				Attachment[] result = new Attachment[length + i];
				if (i != 0) {
					System.arraycopy(attachments, 0, result, 0, i);
				}
				while (i < result.length - 1) {
					result[i] = new Attachment();
					input.readMessage(result[i]);
					input.readTag();
					i ++;
				}
				result[i] = new Attachment();
				input.readMessage(result[i]);
				attachments = result;
				break;
			}
			default: {
				// An unrecognized tag is kept in unknownFieldData and parsing continues; a false
				// return stops parsing and returns what has been read so far.
				if (super.storeUnknownField(input, tag)) {
					break;
				}
				return this;
			}
			}
		}
	}

	@Override
	protected int computeSerializedSize() {
		// Starts from the size of the kept unknown fields, which writeTo also emits.
		int size = super.computeSerializedSize();
		if (createdAt != null) {
			size += CodedOutputByteBufferNano.computeInt64Size(1, createdAt.longValue());
		}
		if (title != null) {
			size += CodedOutputByteBufferNano.computeStringSize(2, title);
		}
		if (version != null) {
			// An int32 costs 1 to 5 bytes when non-negative, but a negative one is sign-extended
			// to 10, so version 1 takes 2 bytes with its tag and version -1 takes 11.
			size += CodedOutputByteBufferNano.computeInt32Size(3, version.intValue());
		}
		if (entries != null && entries.length > 0) {
			for (int i = 0; i < entries.length; i ++) {
				KeyValue element = entries[i];
				if (element != null) {
					size += CodedOutputByteBufferNano.computeMessageSize(4, element);
				}
			}
		}
		if (tags != null && tags.length > 0) {
			for (int i = 0; i < tags.length; i ++) {
				FlagMessage element = tags[i];
				if (element != null) {
					size += CodedOutputByteBufferNano.computeMessageSize(5, element);
				}
			}
		}
		if (attachments != null && attachments.length > 0) {
			for (int i = 0; i < attachments.length; i ++) {
				Attachment element = attachments[i];
				if (element != null) {
					size += CodedOutputByteBufferNano.computeMessageSize(6, element);
				}
			}
		}
		return size;
	}

}
