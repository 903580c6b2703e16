package app.ads.proto;

/** Element of Bundle2's field 6. Its own fields are not known (see OpaqueMessage). */
public final class Attachment extends OpaqueMessage<Attachment> {

    private static final Attachment[] EMPTY = new Attachment[0];

    public static Attachment[] emptyArray() {
        return EMPTY;
    }
}
