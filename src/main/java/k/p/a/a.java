package k.p.a;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Converter factory that uses Gson to convert request and response bodies to and from JSON.
 */
public final class a extends Converter.Factory {
    /**
     * Creates an instance backed by a default Gson instance.
     */
    public static a a() {
        return a(new Gson());
    }

    /**
     * Creates an instance backed by {@code gson}.
     */
    public static a a(Gson gson) {
        // A null argument fails here, when the factory is built, not later when a converter first
        // runs.
        if (gson == null) {
            throw new NullPointerException("gson == null");
        }
        return new a(gson);
    }

    private final Gson a_4;

    private a(Gson gson) {
        this.a_4 = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                        Annotation[] annotations,
                        Retrofit retrofit) {
        // Only the type picks the converter; the annotations and the third argument are not read.
        TypeAdapter<?> adapter = a_4.getAdapter(TypeToken.get(type));
        return new c_2<>(a_4, adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                        Annotation[] parameterAnnotations,
                        Annotation[] methodAnnotations,
                        Retrofit retrofit) {
        // Same lookup as the response side; neither annotation array is read.
        TypeAdapter<?> adapter = a_4.getAdapter(TypeToken.get(type));
        return new b<>(a_4, adapter);
    }
}
