/*
 * Holds an optional string key and value as protobuf nano fields 1 and 2, and is the element type
 * of Bundle2's entries list. writeTo, computeSerializedSize and mergeFields share these field
 * numbers, and unknown fields are kept on parse and written back last. Nothing here enforces
 * unique keys, so duplicates stay as separate elements in the enclosing list.
 */
package app.ads.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class KeyValue extends ExtendableMessageNano<KeyValue> {

	private static volatile KeyValue[] emptyCache;

	public String key;
	public String value;

	public KeyValue() {
		super();
		clear();
	}

	public static KeyValue[] emptyArray() {
		if (emptyCache == null) {
			synchronized (InternalNano.LAZY_INIT_LOCK) {
				if (emptyCache == null) {
					emptyCache = new KeyValue[0];
				}
			}
		}
		return emptyCache;
	}

	@Override
	public void writeTo(CodedOutputByteBufferNano output) throws IOException {
		// A null key is omitted, but an empty string is still written as a zero-length field, so
		// the two stay distinct after a round trip.
		if (key != null) {
			output.writeString(1, key);
		}
		if (value != null) {
			output.writeString(2, value);
		}
		super.writeTo(output);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof KeyValue)) {
			return false;
		}
		final KeyValue that = (KeyValue) obj;
		if (this.key == null) {
			if (that.key != null) {
				return false;
			}
		} else if (!this.key.equals(that.key)) {
			return false;
		}
		if (this.value == null) {
			if (that.value != null) {
				return false;
			}
		} else if (!this.value.equals(that.value)) {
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
		int size = super.computeSerializedSize();
		if (key != null) {
			// Each string costs a tag byte, a varint length and its UTF-8 bytes, so the key "ab"
			// takes 4 bytes.
			size += CodedOutputByteBufferNano.computeStringSize(1, key);
		}
		if (value != null) {
			size += CodedOutputByteBufferNano.computeStringSize(2, value);
		}
		return size;
	}

	@Override
	public int hashCode() {
		// The name-seeded start puts the type into the hash; a null field adds 0 at its step.
		int hashCode = KeyValue.class.getName().hashCode() + 527;
		hashCode = 31 * hashCode + (key == null ? 0 : key.hashCode());
		hashCode = 31 * hashCode + (value == null ? 0 : value.hashCode());
		hashCode = 31 * hashCode + (unknownFieldData == null || unknownFieldData.isEmpty() ? 0 : unknownFieldData.hashCode());
		return hashCode;
	}

	public KeyValue clear() {
		key = null;
		value = null;
		unknownFieldData = null;
		cachedSize = -1;
		return this;
	}

	public KeyValue mergeFields(CodedInputByteBufferNano input) throws IOException {
		while (true) {
			int tag = input.readTag();
			switch (tag) {
			case 0:
				return this;
			// 10 is field 1 and 18 is field 2, both length-delimited; a repeated tag overwrites
			// the earlier string.
			case 10: {
				key = input.readString();
				break;
			}
			case 18: {
				value = input.readString();
				break;
			}
			default: {
				if (super.storeUnknownField(input, tag)) {
					break;
				}
				return this;
			}
			}
		}
	}

}
