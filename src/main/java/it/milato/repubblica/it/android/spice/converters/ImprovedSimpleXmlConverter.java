/*
 * Converts XML response bodies into objects and objects into UTF-8 XML request bodies for
 * Retrofit, with a Simple XML Serializer doing the mapping. When reading, fromBody buffers the
 * body stream and picks a charset. It tries the MIME type first, then the XML declaration found by
 * peeking through parseEncoding, then UTF-8. It then hands the serializer a reader in that
 * charset. When writing, toBody serializes into memory and wraps the bytes in XmlTypedOutput,
 * whose MIME type declares the same UTF-8 encoding.
 */
package it.milato.repubblica.it.android.spice.converters;

import de.akquinet.android.androlog.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

public class ImprovedSimpleXmlConverter implements Converter {

    /**
     * Number of bytes peeked from the start of the body when looking for an encoding declaration;
     * it is also the mark limit, so reset still works after one read of this size.
     */
    private static final int MAX_BUFFER_COUNT = 256;
    /**
     * Matches a charset parameter after any non-word character, e.g. "text/xml;
     * charset=ISO-8859-1" yields ISO-8859-1.
     */
    private static final Pattern CHARSET = Pattern.compile("\\Wcharset=([^\\s;]+)", Pattern.CASE_INSENSITIVE);
    /**
     * Matches the encoding attribute of an XML declaration; backtracking ends the capture before
     * the closing quote, so encoding="UTF-8"?> yields UTF-8.
     */
    private static final Pattern ENCODING = Pattern.compile("\\Wencoding=\"([^\\s;]+)\"", Pattern.CASE_INSENSITIVE);

    private Serializer serializer;

    /**
     * Create an instance using a default {@link Persister} instance for conversion.
     */
    public ImprovedSimpleXmlConverter() {
        serializer = new Persister();
    }

    /**
     * Create an instance using the supplied {@link Serializer} for conversion.
     */
    public ImprovedSimpleXmlConverter(Serializer serializer) {
        this.serializer = serializer;
    }

    /**
     * Returns the declared encoding from the first bytes of the stream, or an empty string when
     * none matches or marking is unsupported; any read failure becomes a ConversionException.
     */
    public static String parseEncoding(BufferedInputStream bis) throws ConversionException {
        String encoding = "";
        byte[] buffer = new byte[MAX_BUFFER_COUNT];

        if (bis.markSupported()) {
            try {
                // Read ahead a bit so the stream can be reset.
                bis.mark(MAX_BUFFER_COUNT);
                //noinspection ResultOfMethodCallIgnored
                bis.read(buffer, 0, MAX_BUFFER_COUNT);

                // The peeked bytes are decoded as UTF-8 only for pattern matching; the name found
                // here is what later decodes the body.
                String converted = new String(buffer, "UTF-8");

                Matcher match = ENCODING.matcher(converted);

                if (match.find()) {
                    encoding = match.group(1).replaceAll("[\"\\\\]", "");
                }
                // Rewinds to the mark so the reader built in fromBody sees the body from its first
                // byte, declaration included.
                bis.reset();
            } catch (Exception e) {
                throw new ConversionException(e);
            }
        }

        return encoding;

    }

    public static String parseCharset(String mimeType) {
        Matcher match = CHARSET.matcher(mimeType);
        // Quotes and backslashes are stripped, so charset="utf-8" yields utf-8.
        return match.find() ?
                match.group(1).replaceAll("[\"\\\\]", "") : "";
    }

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        String charset = "";
        BufferedInputStream bis;

        try {
            bis = new BufferedInputStream(body.in());
        } catch (IOException e) {
            throw new ConversionException(e);
        }

        if (body.mimeType() != null) {
            charset = parseCharset(body.mimeType());
        }
        // The stream is peeked only when the MIME type gave no charset; an unknown charset name
        // fails when the reader is created and is wrapped below.
        if (charset.isEmpty()) {
            charset = parseEncoding(bis);
            if (charset.isEmpty()) {
                // Set default charset to UTF-8.
                charset = "UTF-8";
            }
        }

        try {
            InputStreamReader isr = new InputStreamReader(bis, charset);
            // The cast accepts only plain classes; a parameterized type throws here and is wrapped
            // like any other read error.
            return serializer.read((Class<?>) type, isr);
        } catch (Exception e) {
            throw new ConversionException(e);
        }
    }

    @Override
    public TypedOutput toBody(Object object) {
        StringWriter stringWriter = new StringWriter();
        XmlTypedOutput output = null;
        try {
            serializer.write(object, stringWriter);
            // Encoded as UTF-8 to match the MIME type that XmlTypedOutput reports.
            output = new XmlTypedOutput(stringWriter.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e); // This should never happen.
        } catch (Exception e) {
            // Serialization errors are logged and rethrown unchecked, because toBody declares no
            // checked exception.
            Log.e(this, "[EX]", e);
            throw new RuntimeException(e);
        }
        return output;
    }

    /**
     * Holds the finished bytes, so length reports exactly what writeTo sends.
     */
    private static class XmlTypedOutput implements TypedOutput {
        private final byte[] xmlBytes;

        XmlTypedOutput(byte[] xmlBytes) {
            this.xmlBytes = xmlBytes;
        }

        @Override
        public String fileName() {
            return null;
        }

        @Override
        public String mimeType() {
            return "application/xml; charset=UTF-8";
        }

        @Override
        public long length() {
            return xmlBytes.length;
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            out.write(xmlBytes);
        }
    }
}
