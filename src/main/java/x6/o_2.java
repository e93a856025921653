/*
 * Relays the marker callback o to a c_2.d_2 listener, passing the t6.b_2 wrapped in a new z6.d_2.
 */
package x6;

final class o_2 extends y6.i_2 {
    final c_2.d_2 callback;

    o_2(c_2 controller, c_2.d_2 listener) {
        callback = listener;
    }

    @Override
    public final void o(t6.b_2 marker) {
        callback.a(new z6.d_2(marker));
    }
}
