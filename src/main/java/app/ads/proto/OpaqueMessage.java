package app.ads.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;
import java.util.Arrays;

/**
 * A nested message whose own fields are not known: every field read is kept as an unknown field
 * and written back unchanged, and two such messages are equal when their bytes are.
 */
public abstract class OpaqueMessage<M extends OpaqueMessage<M>> extends ExtendableMessageNano<M> {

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
        return o != null && o.getClass() == getClass() && MessageNano.messageNanoEquals(this, (MessageNano) o);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(MessageNano.toByteArray(this));
    }
}
