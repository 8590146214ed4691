package k.p.a;

import e.a.c.t;

import i.b0;
import i.d0;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import k.e_2;
import k.m;

/**
 * Converter factory that uses Gson to convert request and response bodies to and from JSON.
 */
public final class a extends e_2.a {
    /**
     * Creates an instance backed by a default Gson instance.
     */
    public static a a() {
        return a(new e.a.c.e_2());
    }

    /**
     * Creates an instance backed by {@code gson}.
     */
    public static a a(e.a.c.e_2 gson) {
        // A null argument fails here, when the factory is built, not later when a converter first
        // runs.
        if (gson == null) {
            throw new NullPointerException("gson == null");
        }
        return new a(gson);
    }

    private final e.a.c.e_2 a_4;

    private a(e.a.c.e_2 gson) {
        this.a_4 = gson;
    }

    @Override
    public e_2<d0, ?> a(Type type,
                        Annotation[] annotations,
                        m retrofit) {
        // Only the type picks the converter; the annotations and the third argument are not read.
        t<?> adapter = a_4.a(e.a.c.x.a.a(type));
        return new c_2<>(a_4, adapter);
    }

    @Override
    public e_2<?, b0> a(Type type,
                        Annotation[] parameterAnnotations,
                        Annotation[] methodAnnotations,
                        m retrofit) {
        // Same lookup as the response side; neither annotation array is read.
        t<?> adapter = a_4.a(e.a.c.x.a.a(type));
        return new b<>(a_4, adapter);
    }
}
