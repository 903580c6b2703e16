package app.ads.proto;

/** Element of ItemList's field 1. Its own fields are not known (see OpaqueMessage). */
public final class RecordMessage extends OpaqueMessage<RecordMessage> {

    private static final RecordMessage[] EMPTY = new RecordMessage[0];

    public static RecordMessage[] emptyArray() {
        return EMPTY;
    }
}
