package app.ads.proto;

/** ItemMessage's field 3. Its own fields are not known (see OpaqueMessage). */
public final class NestedMessage extends OpaqueMessage<NestedMessage> {
}
