/*
 * Holds a response body as bytes so it can be read any number of times, as text or as a stream.
 * Its converter factory claims only methods that return this exact type and returns null for all
 * others, which lets Retrofit fall through to the next factory. The whole body is read into memory
 * when converted.
 */
package mirario;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 原样交出的响应内容
 */
public class ResponseBodyWrapper {
    static final Converter.Factory FACTORY = new Converter.Factory() {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            if (type != ResponseBodyWrapper.class) {
                return null;
            }
            return body -> new ResponseBodyWrapper(body.bytes());
        }
    };

    private final byte[] bytes;

    public ResponseBodyWrapper(byte[] bytes) {
        this.bytes = bytes;
    }

    public String string() {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public InputStream byteStream() {
        return new ByteArrayInputStream(bytes);
    }
}
