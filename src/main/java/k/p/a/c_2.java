package k.p.a;

import e.a.c.t;

import i.d0;

import java.io.IOException;

import k.e_2;

final class c_2<T> implements e_2<d0, T> {
    private final e.a.c.e_2 a;
    private final t<T> b;

    c_2(e.a.c.e_2 gson, t<T> adapter) {
        this.a = gson;
        this.b = adapter;
    }

    @Override
    public T a(d0 value) throws IOException {
        e.a.c.y.a jsonReader = this.a.a(value.a());
        try {
            return b.a(jsonReader);
        } finally {
            value.close();
        }
    }
}
