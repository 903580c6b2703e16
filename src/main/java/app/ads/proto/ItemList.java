/*
 * A protobuf nano message whose only declared field is a repeated nested RecordMessage under field
 * number 1. Serialization writes and sizes only non-null elements, then passes extension and
 * unknown data to the superclass. Parsing appends each run of field-1 entries to the existing
 * array, so merging keeps earlier items. equals and hashCode treat null and empty unknown-field
 * data alike.
 */
package app.ads.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class ItemList extends ExtendableMessageNano<ItemList>
{


    public ItemList()
    {
        // Starts with an empty items array rather than null, so length checks elsewhere work on a
        // fresh instance.
        reset();
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
        throws IOException
    {
        // 1. repeated RecordMessage items = 1;
        if (items != null && items.length > 0) {
            for (int i = 0; i < items.length; ++i) {
                RecordMessage msg = items[i];
                if (msg != null) {
                    output.writeMessage(1, msg);
                }
            }
        }
        // Unknown and extension fields go out after the items.
        super.writeTo(output);
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ItemList)) {
            return false;
        }
        ItemList other = (ItemList) obj;
        {
            if (!InternalNano.equals(this.items, other.items)) {
                return false;
            }
        }
        // A null and an empty unknown-field store count as equal here, matching hashCode.
        if (this.unknownFieldData != null
            && !this.unknownFieldData.isEmpty()) {
            if (!this.unknownFieldData.equals(other.unknownFieldData)) {
                return false;
            }
        } else if (other.unknownFieldData != null
            && !other.unknownFieldData.isEmpty()) {
            return false;
        }
        return true;
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException
    {
        // Merges into the current state: items already present stay, and parsed items are appended
        // after them.
        return readItems(input);
    }

    @Override
    protected int computeSerializedSize()
    {
        // Null elements are skipped exactly as in writeTo, so the computed size matches the bytes
        // written.
        int size = super.computeSerializedSize();
        // 1. repeated RecordMessage items = 1;
        if (this.items != null && this.items.length > 0) {
            for (int i = 0; i < this.items.length; ++i) {
                RecordMessage msg = this.items[i];
                if (msg != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(1, msg);
                }
            }
        }
        return size;
    }

    @Override
    public int hashCode()
    {
        {
            int hash = 17;
            hash = (hash * 31) + ItemList.class.getName().hashCode();
            hash = (hash * 31) + InternalNano.hashCode(this.items);
            // Empty unknown data contributes 0, the same as null, so equal objects hash alike.
            hash = (hash * 31) + ((this.unknownFieldData == null || this.unknownFieldData.isEmpty())
                ? 0 : this.unknownFieldData.hashCode());
            return hash;
        }
    }

    public ItemList reset()
    {
        // 1. repeated RecordMessage items = 1;
        items = RecordMessage.emptyArray();
        unknownFieldData = null;
        // -1 marks the serialized size as not yet computed.
        cachedSize = -1;
        return this;
    }

    // 1. repeated RecordMessage items = 1;

    public RecordMessage[] items;

    public ItemList readItems(CodedInputByteBufferNano input) throws IOException
    {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                // Tag 0 signals the end of input.
                case 0:
                    return this;
                // 10 is field 1 with wire type 2 (1 << 3 | 2), a length-delimited message.
                case 10:
                {
                    // Counts the consecutive field-1 tags from here, including the one just read,
                    // so the result is at least 1.
                    int arrayLength = WireFormatNano
                        .getRepeatedFieldArrayLength(
                            input, 10);
                    int length = (this.items == null
                        ? 0 : this.items.length);
                    // For example, 2 existing items and 3 counted entries give a 5-slot array; the
                    // loop fills slots 2 and 3, and the final read fills slot 4.
                    RecordMessage[] newArray = new RecordMessage[length + arrayLength];
                    if (length != 0) {
                        System.arraycopy(this.items, 0,
                            newArray, 0, length);
                    }
                    // Loop and read repeated elements.
                    while (length < newArray.length - 1) {
                        newArray[length] = new RecordMessage();
                        input.readMessage(newArray[length]);
                        // Consumes the next field-1 tag, which was already counted.
                        input.readTag();
                        length++;
                    }
                    // For the last repeated element, we don't
                    // need a tag.
                    newArray[length] = new RecordMessage();
                    input.readMessage(newArray[length]);
                    this.items = newArray;
                    continue;
                }
            }
            // A false result, as for an end-group tag, stops parsing.
            if (!super.storeUnknownField(
                input, tag)) {
                return this;
            }
        }
    }

}
