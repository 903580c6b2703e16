/*
 * Holds an optional priority, an enabled flag and two nested PackedLongMessage values as protobuf
 * nano fields 1 to 4. writeTo serializes them, computeSerializedSize sizes them and mergeFields
 * parses them, all using the same field numbers and wire types. Parsing merges into this instance:
 * the last scalar value seen wins, while a repeated occurrence of field 2 or 3 merges into the
 * nested message already present instead of replacing it. emptyArray hands out one cached
 * zero-length array.
 */
package app.ads.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class Choice extends ExtendableMessageNano<Choice> {

	/**
	 * Volatile, so a thread that sees it non-null also sees the array that was fully built under
	 * the lock in emptyArray.
	 */
	private static volatile Choice[] emptyCache;

	public Integer priority;
	public PackedLongMessage primary;
	public PackedLongMessage fallback;
	public Boolean enabled;

	public Choice() {
		super();
		clear();
	}

	public static Choice[] emptyArray() {
		// Checked once without the lock and again inside it, so concurrent first calls still
		// create a single array that every caller shares.
		if (emptyCache == null) {
			synchronized (InternalNano.LAZY_INIT_LOCK) {
				if (emptyCache == null) {
					emptyCache = new Choice[0];
				}
			}
		}
		return emptyCache;
	}

	@Override
	public void writeTo(CodedOutputByteBufferNano output) throws IOException {
		if (priority != null) {
			output.writeInt32(1, priority.intValue());
		}
		// The nested message is written length-prefixed as field 2, and its byte length is part of
		// the record.
		if (primary != null) {
			output.writeMessage(2, primary);
		}
		if (fallback != null) {
			output.writeMessage(3, fallback);
		}
		if (enabled != null) {
			output.writeBool(4, enabled.booleanValue());
		}
		super.writeTo(output);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof Choice)) {
			return false;
		}
		final Choice that = (Choice) obj;
		if (this.priority == null) {
			if (that.priority != null) {
				return false;
			}
		} else if (!this.priority.equals(that.priority)) {
			return false;
		}
		if (this.primary == null) {
			if (that.primary != null) {
				return false;
			}
		} else if (!this.primary.equals(that.primary)) {
			return false;
		}
		if (this.fallback == null) {
			if (that.fallback != null) {
				return false;
			}
		} else if (!this.fallback.equals(that.fallback)) {
			return false;
		}
		if (this.enabled == null) {
			if (that.enabled != null) {
				return false;
			}
		} else if (!this.enabled.equals(that.enabled)) {
			return false;
		}
		if (unknownFieldData == null || unknownFieldData.isEmpty()) {
			if (that.unknownFieldData != null && !that.unknownFieldData.isEmpty()) {
				return false;
			}
		} else {
			// When this side has unknown fields, they alone decide the result once the known
			// fields match.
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
		if (priority != null) {
			size += CodedOutputByteBufferNano.computeInt32Size(1, priority.intValue());
		}
		if (primary != null) {
			size += CodedOutputByteBufferNano.computeMessageSize(2, primary);
		}
		if (fallback != null) {
			size += CodedOutputByteBufferNano.computeMessageSize(3, fallback);
		}
		if (enabled != null) {
			size += CodedOutputByteBufferNano.computeBoolSize(4, enabled.booleanValue());
		}
		return size;
	}

	@Override
	public int hashCode() {
		// 527 is 17 times 31; each unset field adds 0 to its step, so two Choices that differ only
		// in which fields are null still hash differently.
		int hashCode = Choice.class.getName().hashCode() + 527;
		hashCode = 31 * hashCode + (priority == null ? 0 : priority.hashCode());
		hashCode = 31 * hashCode + (primary == null ? 0 : primary.hashCode());
		hashCode = 31 * hashCode + (fallback == null ? 0 : fallback.hashCode());
		hashCode = 31 * hashCode + (enabled == null ? 0 : enabled.hashCode());
		hashCode = 31 * hashCode + (unknownFieldData == null || unknownFieldData.isEmpty() ? 0 : unknownFieldData.hashCode());
		return hashCode;
	}

	public Choice clear() {
		priority = null;
		primary = null;
		fallback = null;
		enabled = null;
		// Discards unknown fields too, so a cleared message writes nothing at all.
		unknownFieldData = null;
		cachedSize = -1;
		return this;
	}

	public Choice mergeFields(CodedInputByteBufferNano input) throws IOException {
		while (true) {
			int tag = input.readTag();
			switch (tag) {
			case 0:
				return this;
			case 8: {
				priority = Integer.valueOf(input.readInt32());
				break;
			}
			case 18: {
				// Created only when absent, so a second field-2 record merges into the existing
				// message instead of replacing it.
				if (primary == null) {
					primary = new PackedLongMessage();
				}
				input.readMessage(primary);
				break;
			}
			case 26: {
				if (fallback == null) {
					fallback = new PackedLongMessage();
				}
				input.readMessage(fallback);
				break;
			}
			case 32: {
				// 32 is field 4 as a varint; any nonzero varint reads as true.
				enabled = Boolean.valueOf(input.readBool());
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
