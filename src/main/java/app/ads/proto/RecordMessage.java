package app.ads.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;
import java.util.Arrays;

/**
 * Element of ItemList's field 1. Its own fields are not known, so every field read is kept as an
 * unknown field and written back unchanged.
 */
public final class RecordMessage extends ExtendableMessageNano<RecordMessage> {

    private static final RecordMessage[] EMPTY = new RecordMessage[0];

    public static RecordMessage[] emptyArray() {
        return EMPTY;
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0 || !storeUnknownField(input, tag)) {
                return this;
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RecordMessage && MessageNano.messageNanoEquals(this, (RecordMessage) o);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(MessageNano.toByteArray(this));
    }
}
