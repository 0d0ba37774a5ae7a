// Stand-in for fastjson's com.alibaba.fastjson.serializer.JSONSerializer: writes with Jackson; see JSON.
package com.alibaba.fastjson.serializer;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.SerializableString;
import com.fasterxml.jackson.core.io.CharacterEscapes;
import com.fasterxml.jackson.core.json.JsonWriteFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.introspect.Annotated;
import com.fasterxml.jackson.databind.introspect.AnnotatedClass;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;
import com.fasterxml.jackson.databind.ser.PropertyWriter;
import com.fasterxml.jackson.databind.ser.impl.SimpleBeanPropertyFilter;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes objects as JSON to a SerializeWriter: beans by their public fields and getters, null
 * values left out, dates as epoch milliseconds, enums by name, byte arrays as base64. Every bean and map passes its
 * properties through the pre-filters.
 */
public class JSONSerializer {

    private static final String PRE_FILTERS = "preFilters";

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
            .setDefaultPropertyInclusion(JsonInclude.Value.construct(JsonInclude.Include.NON_NULL,
                    JsonInclude.Include.NON_NULL))
            .setAnnotationIntrospector(new JacksonAnnotationIntrospector() {
                @Override
                public Object findFilterId(Annotated a) {
                    return a instanceof AnnotatedClass ? PRE_FILTERS : super.findFilterId(a);
                }
            });

    /**
     * Escapes "/" as "\/".
     */
    private static final CharacterEscapes SLASH_ESCAPES = new CharacterEscapes() {
        private final int[] escapes = standardAsciiEscapesForJSON();

        {
            escapes['/'] = '/';
        }

        @Override
        public int[] getEscapeCodesForAscii() {
            return escapes;
        }

        @Override
        public SerializableString getEscapeSequence(int ch) {
            return null;
        }
    };

    private final SerializeWriter out;
    private final List<PropertyPreFilter> propertyPreFilters = new ArrayList<PropertyPreFilter>();

    public JSONSerializer(SerializeWriter out) {
        this.out = out;
    }

    public List<PropertyPreFilter> getPropertyPreFilters() {
        return propertyPreFilters;
    }

    public void write(Object object) {
        SimpleBeanPropertyFilter filter = new SimpleBeanPropertyFilter() {
            @Override
            public void serializeAsField(Object pojo, JsonGenerator gen, SerializerProvider provider,
                                         PropertyWriter writer) throws Exception {
                for (PropertyPreFilter preFilter : propertyPreFilters) {
                    if (!preFilter.apply(JSONSerializer.this, pojo, writer.getName())) {
                        return;
                    }
                }
                writer.serializeAsField(pojo, gen, provider);
            }
        };
        ObjectWriter writer = MAPPER.writer(new SimpleFilterProvider().addFilter(PRE_FILTERS, filter));
        if (out.isEnabled(SerializerFeature.BrowserCompatible)) {
            writer = writer.with(JsonWriteFeature.ESCAPE_NON_ASCII);
        }
        if (out.isEnabled(SerializerFeature.WriteSlashAsSpecial)) {
            writer = writer.with(SLASH_ESCAPES);
        }
        try {
            // Jackson has no reference markers, so an object reached twice is written out in full
            // each time, and a bean graph with a cycle makes this call fail. Fastjson, unless
            // DisableCircularReferenceDetect is set, writes "$ref" markers in such cases.
            writer.writeValue(out, object);
        } catch (IOException e) {
            // Every write failure, including a failed cycle check, surfaces as
            // UncheckedIOException, whereas fastjson wraps it in its own JSONException.
            throw new UncheckedIOException(e);
        }
    }
}
