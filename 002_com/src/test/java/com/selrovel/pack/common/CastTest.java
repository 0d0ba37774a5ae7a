/*
 * Round-trips values through the two Cast implementations that CastFactory returns for "p" and
 * "j". Each test encodes a value with cast(value, true), or an argument array with cast(args,
 * false), then decodes it against a Class, a generic Type or an array of parameter types and
 * compares the result with the original. Item is the Marshal fixture: decode sets each field by
 * matching its FieldId, and equality compares the list of its public field values. One test
 * changes the static PackConfig.SupportWriteDate and restores it in a finally block, because later
 * casts in the same JVM read that flag.
 */
package com.selrovel.pack.common;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;
import com.selrovel.idl.msgpacklite.MessageException;
import com.selrovel.idl.msgpacklite.PackConfig;
import com.selrovel.idl.msgpacklite.PackEnum;
import com.selrovel.idl.service.ResultError;
import org.junit.Test;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class CastTest {

    /**
     * The values 1 and 7 differ from the ordinals 0 and 1, so the number from valueOf is what must
     * cross and come back through get.
     */
    public enum Color implements PackEnum {
        RED(1), BLUE(7);

        private final int value;

        Color(int value) {
            this.value = value;
        }

        @Override
        public int valueOf() {
            return value;
        }

        /**
         * Scans the constants in turn; an unknown number gives null rather than an exception.
         */
        public static Color get(int value) {
            for (Color c : values()) {
                if (c.value == value) {
                    return c;
                }
            }
            return null;
        }
    }

    public static class Item implements Marshal {
        @FieldId(1) public String name;
        @FieldId(2) public Integer count;
        @FieldId(3) public Long big;
        @FieldId(4) public Double ratio;
        @FieldId(5) public Boolean on;
        @FieldId(6) public Date when;
        @FieldId(7) public Color color;
        @FieldId(8) public Item child;
        @FieldId(9) public List<String> tags;
        @FieldId(10) public Map<String, Integer> counts;
        @FieldId(11) public byte[] data;
        // ids that do not fit a positive fixint: written as uint16 and int8
        @FieldId(300) public Short wide;
        @FieldId(-40) public Float low;

        /**
         * Sets the public field whose FieldId equals fieldId, and an id with no field is ignored.
         * Field.set raises IllegalArgumentException for a value of the wrong type. Every public
         * field needs a FieldId, or getAnnotation returns null and the lookup throws.
         */
        @Override
        public void decode(int fieldId, Object value) {
            try {
                for (Field f : Item.class.getFields()) {
                    if (f.getAnnotation(FieldId.class).value() == fieldId) {
                        f.set(this, value);
                    }
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Collects the fields in getFields order, which is the same order for both sides of a
         * comparison. Byte arrays become strings because List.equals compares arrays by identity.
         */
        private List<Object> values() {
            List<Object> values = new ArrayList<Object>();
            try {
                for (Field f : Item.class.getFields()) {
                    Object v = f.get(this);
                    values.add(v instanceof byte[] ? Arrays.toString((byte[]) v) : v);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            return values;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Item && values().equals(((Item) o).values());
        }

        @Override
        public int hashCode() {
            // A constant hash keeps the equals/hashCode contract without hashing the field values.
            return 0;
        }

        @Override
        public String toString() {
            return values().toString();
        }
    }

    /**
     * Each field gets a value that needs its own encoding path: a non-ASCII name with a slash, a
     * negative count, a long past 32 bits (2^40 = 1099511627776), a map value above 65535, bytes
     * that include negative ones, and a nested Item whose other fields stay null.
     */
    static Item item() {
        Item child = new Item();
        child.name = "child";
        child.color = Color.RED;
        Item item = new Item();
        item.name = "caf\u00e9 / name";
        item.count = -5;
        item.big = 1L << 40;
        item.ratio = 2.5;
        item.on = true;
        item.when = new Date(1700000000123L);
        item.color = Color.BLUE;
        item.child = child;
        item.tags = Arrays.asList("a", "b");
        item.counts = Collections.singletonMap("k", 70000);
        item.data = new byte[]{0, -1, 42};
        item.wide = 1234;
        item.low = -0.75f;
        return item;
    }

    /**
     * The body is empty. Only its generic parameter types (String, int, List<Item>,
     * Map<Integer,String>) matter, because they drive the argument decoding test.
     */
    public void call(String s, int n, List<Item> items, Map<Integer, String> names) {
    }

    @Test
    public void marshalObjectCrossesPack() throws Exception {
        Cast cast = CastFactory.getCast("p");
        Item item = item();
        // The inner cast packs the Item to bytes and the outer cast reads them back as an Item.
        assertEquals(item, cast.cast(cast.cast(item, true), Item.class));
    }

    @Test
    public void argumentsDecodeAgainstParameterTypes() throws Exception {
        Method method = getClass().getMethod("call", String.class, int.class, List.class, Map.class);
        Type[] types = method.getGenericParameterTypes();
        Map<Integer, String> names = new HashMap<Integer, String>();
        names.put(300, "x");
        Object[] args = {"s", 9, Arrays.asList(item()), names};
        for (String dt : new String[]{"p", "j"}) {
            Cast cast = CastFactory.getCast(dt);
            // Decoding against the parameter types must turn each element back into its declared
            // type, for example the Integer key 300 in names and the Items inside the list.
            assertArrayEquals(dt, args, cast.cast(cast.cast(args, false), types));
            // Null list and map arguments must come back as null, not as empty collections.
            Object[] nils = {"s", 9, null, null};
            assertArrayEquals(dt, nils, cast.cast(cast.cast(nils, false), types));
        }
    }

    @Test
    public void marshalObjectCrossesJson() throws Exception {
        Cast cast = CastFactory.getCast("j");
        Item item = item();
        byte[] json = cast.cast(item, true);
        assertEquals(item, cast.cast(json, Item.class));
        // BrowserCompatible and WriteSlashAsSpecial, as JsonCast configures its writer
        assertTrue(new String(json, "UTF-8").contains("caf\\u00E9 \\/ name"));
    }

    @Test
    public void resultErrorCrossesBothCasts() throws Exception {
        for (String dt : new String[]{"p", "j"}) {
            Cast cast = CastFactory.getCast(dt);
            // The decoded value is typed Object, hence the cast to ResultError before its code and
            // reason are read.
            ResultError error = (ResultError) cast.cast(cast.cast(new ResultError("400003", "Forbidden"), true),
                    ResultError.class);
            assertEquals("400003", error.code);
            assertEquals("Forbidden", error.reason);
        }
    }

    @Test
    public void valuesThatCannotBeMarshalledRaise() throws Exception {
        Cast cast = CastFactory.getCast("p");
        try {
            // StringBuilder has no packed form, so encoding the map fails with MessageException.
            cast.cast(Collections.singletonMap("k", new StringBuilder("v")), true);
            fail("StringBuilder packed");
        } catch (MessageException expected) {
        }
        byte[] bytes = cast.cast("truncated", true);
        try {
            // Dropping the last byte leaves the string header promising more bytes than remain.
            // This must raise IOException rather than return a short string.
            cast.cast(Arrays.copyOf(bytes, bytes.length - 1), String.class);
            fail("truncated body read");
        } catch (IOException expected) {
        }
        // a raw32 length of -1 and an array32 length of 2^31-1, each with no body behind it
        for (byte[] header : new byte[][]{{(byte) 0xdb, -1, -1, -1, -1}, {(byte) 0xdd, 0x7f, -1, -1, -1}}) {
            try {
                cast.cast(header, Object.class);
                fail("length beyond the body read");
            } catch (IOException expected) {
            }
        }
    }

    @Test
    public void everyEncodingWidthCrosses() throws Exception {
        Cast cast = CastFactory.getCast("p");
        // The values lie on both sides of the integer width boundaries: -32/-33, -128/-129,
        // -32768/-32769, 127/128, 255/256, 65535/65536, 2^32-1/2^32, plus both long extremes.
        long[] numbers = {-1, -32, -33, -128, -129, -32768, -32769, Integer.MIN_VALUE, Long.MIN_VALUE,
                127, 128, 255, 256, 65535, 65536, 0xffffffffL, 1L << 32, Long.MAX_VALUE};
        // Decoded as Object, the long[] comes back as an Object[] whose elements may be narrower
        // Number types, so each is compared through longValue.
        Object[] packed = (Object[]) cast.cast(cast.cast(numbers, true), Object.class);
        assertEquals(numbers.length, packed.length);
        for (int i = 0; i < numbers.length; i++) {
            assertEquals(numbers[i], ((Number) packed[i]).longValue());
        }
        // The lengths 31/32 and 65535/65536 sit on both sides of string length boundaries.
        for (int size : new int[]{31, 32, 65535, 65536}) {
            char[] chars = new char[size];
            Arrays.fill(chars, 'x');
            String s = new String(chars);
            assertEquals(s, cast.cast(cast.cast(s, true), String.class));
        }
        Map<Integer, Integer> map = new HashMap<Integer, Integer>();
        // 70000 entries is more than 65535, so the map and the list of its keys need a length
        // header wider than 16 bits.
        for (int i = 0; i < 70000; i++) {
            map.put(i, -i);
        }
        // The declared type Map<Integer,Integer> makes keys and values decode as Integer.
        Type mapType = getClass().getDeclaredField("wideMap").getGenericType();
        assertEquals(map, cast.cast(cast.cast(map, true), mapType));
        List<Integer> list = new ArrayList<Integer>(map.keySet());
        assertEquals(list, Arrays.asList((Integer[]) cast.cast(cast.cast(list, true), Integer[].class)));
    }

    /**
     * Never assigned. It is read only through reflection, for its generic type.
     */
    Map<Integer, Integer> wideMap;

    @Test
    public void datesFollowSupportWriteDate() throws Exception {
        Cast cast = CastFactory.getCast("p");
        Date date = new Date(1700000000123L);
        // With SupportWriteDate off, a Date is written as its millisecond time and reads back as
        // the long 1700000000123.
        assertEquals(date.getTime(), cast.cast(cast.cast(date, true), Object.class));
        // The flag is static, so the finally block resets it; otherwise later casts would keep
        // writing Date objects.
        PackConfig.SupportWriteDate = true;
        try {
            assertEquals(date, cast.cast(cast.cast(date, true), Object.class));
        } finally {
            PackConfig.SupportWriteDate = false;
        }
    }
}
