/*
 * Relays the no-argument callback b directly to a on the stored c_2.f_2.
 */
package x6;

final class q_2 extends y6.m_2 {

    final c_2.f_2 callback;

    q_2(c_2 controller, c_2.f_2 callback) {
        this.callback = callback;
    }

    @Override
    public final void b() {
        callback.a();
    }
}
