package app.ads.proto;

/** Element of ClientInfo's field 13. Its own fields are not known (see OpaqueMessage). */
public final class NestedRecord extends OpaqueMessage<NestedRecord> {

    private static final NestedRecord[] EMPTY = new NestedRecord[0];

    public static NestedRecord[] emptyArray() {
        return EMPTY;
    }
}
