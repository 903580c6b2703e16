/*
 * Holds one reading: optional unit and name strings, a 64-bit timestamp, a float ratio and a
 * double reading, as protobuf nano fields 1 to 5. It is the element type of Section's items list.
 * writeTo, computeSerializedSize and mergeFields must agree on each field's number and wire type,
 * because the float and the double travel as fixed-width values, not varints. Equality and hashing
 * go through the boxed Float and Double, so they compare bit patterns rather than numeric values.
 */
package app.ads.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public final class Measurement extends ExtendableMessageNano<Measurement> {

	private static volatile Measurement[] emptyCache;

	public String unit;
	public String name;
	public Long timestamp;
	public Float ratio;
	public Double reading;

	public Measurement() {
		super();
		clear();
	}

	public static Measurement[] emptyArray() {
		if (emptyCache == null) {
			synchronized (InternalNano.LAZY_INIT_LOCK) {
				if (emptyCache == null) {
					emptyCache = new Measurement[0];
				}
			}
		}
		return emptyCache;
	}

	@Override
	public void writeTo(CodedOutputByteBufferNano output) throws IOException {
		if (unit != null) {
			output.writeString(1, unit);
		}
		if (name != null) {
			output.writeString(2, name);
		}
		if (timestamp != null) {
			// The timestamp is written as a varint, so small non-negative values are short but any
			// negative value takes 10 bytes.
			output.writeInt64(3, timestamp.longValue());
		}
		if (ratio != null) {
			// Wire type 5 carries exactly 4 bytes, so this field costs 5 bytes with its tag
			// whatever the value.
			output.writeFloat(4, ratio.floatValue());
		}
		if (reading != null) {
			output.writeDouble(5, reading.doubleValue());
		}
		super.writeTo(output);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof Measurement)) {
			return false;
		}
		final Measurement that = (Measurement) obj;
		if (this.unit == null) {
			if (that.unit != null) {
				return false;
			}
		} else if (!this.unit.equals(that.unit)) {
			return false;
		}
		if (this.name == null) {
			if (that.name != null) {
				return false;
			}
		} else if (!this.name.equals(that.name)) {
			return false;
		}
		if (this.timestamp == null) {
			if (that.timestamp != null) {
				return false;
			}
		} else if (!this.timestamp.equals(that.timestamp)) {
			return false;
		}
		// Float.equals compares bit patterns, so two NaN ratios are equal while 0.0f and -0.0f are
		// not, unlike with the == operator.
		if (this.ratio == null) {
			if (that.ratio != null) {
				return false;
			}
		} else if (!this.ratio.equals(that.ratio)) {
			return false;
		}
		if (this.reading == null) {
			if (that.reading != null) {
				return false;
			}
		} else if (!this.reading.equals(that.reading)) {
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
		if (unit != null) {
			size += CodedOutputByteBufferNano.computeStringSize(1, unit);
		}
		if (name != null) {
			size += CodedOutputByteBufferNano.computeStringSize(2, name);
		}
		if (timestamp != null) {
			size += CodedOutputByteBufferNano.computeInt64Size(3, timestamp.longValue());
		}
		if (ratio != null) {
			size += CodedOutputByteBufferNano.computeFloatSize(4, ratio.floatValue());
		}
		if (reading != null) {
			// A double always costs 9 bytes here: 1 tag byte and 8 fixed bytes.
			size += CodedOutputByteBufferNano.computeDoubleSize(5, reading.doubleValue());
		}
		return size;
	}

	@Override
	public int hashCode() {
		int hashCode = Measurement.class.getName().hashCode() + 527;
		hashCode = 31 * hashCode + (unit == null ? 0 : unit.hashCode());
		hashCode = 31 * hashCode + (name == null ? 0 : name.hashCode());
		hashCode = 31 * hashCode + (timestamp == null ? 0 : timestamp.hashCode());
		hashCode = 31 * hashCode + (ratio == null ? 0 : ratio.hashCode());
		// The doubled plus is a unary plus and leaves the value unchanged.
		hashCode = 31 * hashCode +  + (reading == null ? 0 : reading.hashCode());
		hashCode = 31 * hashCode + (unknownFieldData == null || unknownFieldData.isEmpty() ? 0 : unknownFieldData.hashCode());
		return hashCode;
	}

	public Measurement clear() {
		unit = null;
		name = null;
		timestamp = null;
		ratio = null;
		reading = null;
		// Unknown fields are dropped as well, so reuse after clear never carries fields over from
		// an earlier parse.
		unknownFieldData = null;
		cachedSize = -1;
		return this;
	}

	public Measurement mergeFields(CodedInputByteBufferNano input) throws IOException {
		while (true) {
			int tag = input.readTag();
			switch (tag) {
			case 0:
				return this;
			case 10: {
				unit = input.readString();
				break;
			}
			case 18: {
				name = input.readString();
				break;
			}
			case 24: {
				timestamp = Long.valueOf(input.readInt64());
				break;
			}
			// 37 is field 4 with wire type 5 (32-bit fixed) and 41 is field 5 with wire type 1
			// (64-bit fixed); a field 4 or 5 sent with any other wire type falls to the default
			// branch and is kept as unknown.
			case 37: {
				ratio = Float.valueOf(input.readFloat());
				break;
			}
			case 41: {
				reading = Double.valueOf(input.readDouble());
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
