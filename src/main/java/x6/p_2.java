package x6;

import y6.z_2;

/**
 * Routes two marker callbacks to a c_2.b_2 adapter: N0 calls b, and o calls a. Each receives the
 * marker wrapped in z6.d_2, and whatever it returns is wrapped by k6.d_2.z1.
 */
final class p_2 extends z_2 {

    p_2(c_2 controller, c_2.b_2 adapter) {
        this.callback = adapter;
    }

    final c_2.b_2 callback;

    @Override
    public final k6.b_2 N0(t6.b_2 marker) {
        return k6.d_2.z1(callback.b(new z6.d_2(marker)));
    }

    @Override
    public final k6.b_2 o(t6.b_2 marker) {
        return k6.d_2.z1(callback.a(new z6.d_2(marker)));
    }

}
