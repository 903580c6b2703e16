/*
 * Serialises generated nano protobuf messages, parses the bytes back into a new instance, and
 * compares the results by bytes and mostly by equals. Both roundTrip and fromBytesOf write the
 * parsed message out again and require the same bytes. So a parser that loses or re-encodes any
 * field it read fails the test. Types the tests set no named fields on get their content by
 * parsing another message's bytes through fromBytesOf. The packed test feeds hand-built bytes in
 * the packed wire form.
 */
package app.ads.proto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.protobuf.nano.MessageNano;

import org.junit.Test;

public class MessageRoundTripTest {

    /** Writes {@code original}, parses the bytes into {@code fresh}, checks they come back. */
    private static <T extends MessageNano> T roundTrip(T original, T fresh) throws Exception {
        // These bytes are the reference; the later check compares against them, not against the
        // source object.
        byte[] bytes = MessageNano.toByteArray(original);
        // mergeFrom fills the instance passed in and returns it, so callers pass an empty one of
        // the same type.
        T parsed = MessageNano.mergeFrom(fresh, bytes);
        // Equal bytes after writing the parsed copy again show that nothing read was lost or
        // encoded differently.
        assertArrayEquals(bytes, MessageNano.toByteArray(parsed));
        return parsed;
    }

    /**
     * Its bytes also serve as foreign content for other message types in fromBytesOf.
     */
    private static KeyValue keyValue(String key, String value) {
        KeyValue kv = new KeyValue();
        kv.key = key;
        kv.value = value;
        return kv;
    }

    /** A message of a type whose fields are unknown, filled by parsing another message's bytes. */
    private static <T extends MessageNano> T fromBytesOf(MessageNano source, T fresh)
            throws Exception {
        // The assertion below passes only if the parsed message writes back every byte of the
        // source. So the result carries the source's content even without matching named fields.
        T message = MessageNano.mergeFrom(fresh, MessageNano.toByteArray(source));
        assertArrayEquals(MessageNano.toByteArray(source), MessageNano.toByteArray(message));
        return message;
    }

    @Test
    public void scalarFieldsSurviveRoundTrip() throws Exception {
        ScalarRecord record = new ScalarRecord();
        record.timestamp = 1700000000123L;
        record.name = "name";
        // An empty string and a negative count sit among the values, so both defaults and signs go
        // through the parse.
        record.description = "";
        record.count = -3L;
        record.ratio = 0.25f;
        // A large negative double checks that the full 64-bit value comes back unchanged.
        record.score = -1.5e300;
        assertEquals(record, roundTrip(record, new ScalarRecord()));

        Measurement measurement = new Measurement();
        measurement.unit = "ms";
        measurement.timestamp = 42L;
        // With NaN here, the assertEquals below holds only if the class's equals counts two NaN
        // floats as equal.
        measurement.ratio = Float.NaN;
        measurement.reading = 3.5;
        assertEquals(measurement, roundTrip(measurement, new Measurement()));

        SignalMessage signal = new SignalMessage();
        signal.status = 4;
        signal.enabled = false;
        signal.name = "n";
        signal.token = "t";
        signal.locale = "de_DE";
        assertEquals(signal, roundTrip(signal, new SignalMessage()));

        FlagMessage flag = new FlagMessage();
        // The booleans hold opposite values, so a swapped or dropped flag changes the result.
        flag.label = "";
        flag.active = false;
        flag.hidden = true;
        assertEquals(flag, roundTrip(flag, new FlagMessage()));

        // The non-ASCII character checks that the UTF-8 length and bytes of a string read back the
        // same.
        KeyValue kv = keyValue("k", "v\u00e9");
        assertEquals(kv, roundTrip(kv, new KeyValue()));

        ClientInfo info = new ClientInfo();
        info.packageName = "pkg";
        info.appName = "app";
        info.timestamp = 99L;
        info.model = "model";
        info.screenWidth = 1080;
        info.screenHeight = 1920;
        info.language = "en";
        info.region = "GB";
        info.carrier = "carrier";
        info.osVersion = "15";
        info.userAgent = "ua";
        info.connectionType = 2;
        // This parses with the static parseFrom rather than roundTrip and is checked through its
        // bytes and a few fields instead of equals.
        ClientInfo parsed = ClientInfo.parseFrom(MessageNano.toByteArray(info));
        assertArrayEquals(MessageNano.toByteArray(info), MessageNano.toByteArray(parsed));
        assertEquals("pkg", parsed.packageName);
        assertEquals(99L, parsed.timestamp);
        assertEquals(1920, parsed.screenHeight);
        assertEquals("ua", parsed.userAgent);
        assertEquals(2, parsed.connectionType);
    }

    @Test
    public void repeatedFieldsSurviveRoundTrip() throws Exception {
        FlagMessage flag = new FlagMessage();
        flag.label = "f";
        Bundle2 bundle = new Bundle2();
        bundle.createdAt = 5L;
        bundle.title = "title";
        bundle.version = 7;
        // Two entries in order; the index check below shows the parsed array keeps that order,
        // with "b" at index 1.
        bundle.entries = new KeyValue[] {keyValue("a", "1"), keyValue("b", "2")};
        // The empty FlagMessage is still written with its tag and a zero length, so the array
        // keeps two elements.
        bundle.tags = new FlagMessage[] {flag, new FlagMessage()};
        bundle.attachments = new Attachment[] {fromBytesOf(keyValue("x", "y"), new Attachment())};
        Bundle2 parsedBundle = roundTrip(bundle, new Bundle2());
        assertEquals(bundle, parsedBundle);
        assertEquals(2, parsedBundle.entries.length);
        assertEquals("b", parsedBundle.entries[1].key);

        Measurement m1 = new Measurement();
        m1.name = "one";
        Measurement m2 = new Measurement();
        // m1 sets only name and m2 only reading, so the two elements differ by a single field
        // each.
        m2.reading = 2.0;
        Section section = new Section();
        section.items = new Measurement[] {m1, m2};
        section.label = "s";
        section.start = 1L;
        section.end = 2L;
        section.count = 3;
        assertEquals(section, roundTrip(section, new Section()));

        TagMessage tagMessage = new TagMessage();
        tagMessage.level = 6;
        tagMessage.message = "m";
        tagMessage.required = true;
        // The empty string in the middle must keep its place: three strings in, three out.
        tagMessage.tags = new String[] {"a", "", "c"};
        assertEquals(tagMessage, roundTrip(tagMessage, new TagMessage()));

        ItemList list = new ItemList();
        // The second element is left empty; the length check below shows it is not dropped.
        list.items = new RecordMessage[] {
                fromBytesOf(keyValue("r", "1"), new RecordMessage()), new RecordMessage()};
        ItemList parsedList = roundTrip(list, new ItemList());
        assertEquals(list, parsedList);
        assertEquals(2, parsedList.items.length);
    }

    @Test
    public void packedLongsSurviveRoundTrip() throws Exception {
        PackedLongMessage message = new PackedLongMessage();
        // 1 and 300 take one and two varint bytes, -5 is negative, and the second array adds
        // Long.MAX_VALUE and 0.
        message.firstValues = new long[] {1, 300, -5};
        message.secondValues = new long[] {Long.MAX_VALUE, 0};
        assertEquals(message, roundTrip(message, new PackedLongMessage()));

        // Packed form: field 1 (tag 10) holding 1 and 300, field 2 (tag 18) holding 7.
        byte[] packed = {10, 3, 1, (byte) 0xAC, 2, 18, 1, 7};
        // The length byte 3 covers the value bytes 1, 0xAC and 2, which read as the two values 1
        // and 300.
        PackedLongMessage fromPacked = MessageNano.mergeFrom(new PackedLongMessage(), packed);
        assertArrayEquals(new long[] {1, 300}, fromPacked.firstValues);
        assertArrayEquals(new long[] {7}, fromPacked.secondValues);
        // It is written back one value per tag: 8 1, 8 300, 16 7.
        assertArrayEquals(new byte[] {8, 1, 8, (byte) 0xAC, 2, 16, 7},
                MessageNano.toByteArray(fromPacked));
        // The unpacked bytes written above also parse back to an equal message.
        assertEquals(fromPacked, roundTrip(fromPacked, new PackedLongMessage()));
    }

    @Test
    public void nestedMessagesSurviveRoundTrip() throws Exception {
        PackedLongMessage primary = new PackedLongMessage();
        primary.firstValues = new long[] {10, 20};
        PackedLongMessage fallback = new PackedLongMessage();
        // primary fills only the first array and fallback only the second, so the two nested
        // messages can't be mixed up unnoticed.
        fallback.secondValues = new long[] {-1};
        Choice choice = new Choice();
        choice.priority = 2;
        choice.primary = primary;
        choice.fallback = fallback;
        choice.enabled = false;
        Choice parsedChoice = roundTrip(choice, new Choice());
        assertEquals(choice, parsedChoice);
        // Reading the array out of the parsed nested message shows it landed in the named field.
        assertArrayEquals(new long[] {10, 20}, parsedChoice.primary.firstValues);

        ItemMessage item = new ItemMessage();
        item.count = 3;
        item.label = "item";
        // The child is filled from KeyValue bytes, so it has content that could be lost.
        item.child = fromBytesOf(keyValue("c", "d"), new NestedMessage());
        ItemMessage parsedItem = roundTrip(item, new ItemMessage());
        assertEquals(item, parsedItem);
        assertEquals(item.child, parsedItem.child);

        ClientInfo info = new ClientInfo();
        info.appName = "app";
        // One filled and one empty NestedRecord; assertArrayEquals compares them element by
        // element with equals.
        info.locations = new NestedRecord[] {
                fromBytesOf(keyValue("lat", "51.5"), new NestedRecord()), new NestedRecord()};
        ClientInfo parsedInfo = roundTrip(info, new ClientInfo());
        assertEquals("app", parsedInfo.appName);
        assertArrayEquals(info.locations, parsedInfo.locations);
    }
}
