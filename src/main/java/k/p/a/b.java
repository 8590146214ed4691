package k.p.a;

import e.a.c.t;

import i.b0;
import i.v;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import k.e_2;

final class b<T> implements e_2<T, b0> {
    /**
     * Every body is labelled as UTF-8 JSON, which matches the UTF-8 charset the writer below
     * encodes with.
     */
    private static final v c = v.a("application/json; charset=UTF-8");
    private static final Charset d = Charset.forName("UTF-8");

    private final e.a.c.e_2 a;
    private final t<T> b;

    b(e.a.c.e_2 gson, t<T> adapter) {
        this.a = gson;
        this.b = adapter;
    }

    @Override
    public b0 a(T value) throws IOException {
        j.c_2 buffer = new j.c_2();
        OutputStreamWriter writer = new OutputStreamWriter(buffer.t(), d);
        e.a.c.y.c_2 jsonWriter = a.a(writer);
        b.a(jsonWriter, value);
        jsonWriter.close();
        return b0.a(c, buffer.v());
    }
}
