// Stand-in for the app store library's update manager factory: b.zza_3() gives the app's one update manager
// (b6.b_2) for the context it was made with.
package b6;

public final class e_2 {

    public final Provider b;

    public e_2(h_2 context) {
        this.b = new Provider(context);
    }

    public static final class Provider {

        private final h_2 context;
        private b_2 manager;

        Provider(h_2 context) {
            this.context = context;
        }

        public synchronized b_2 zza_3() {
            if (manager == null) {
                manager = new b_2(context.a);
            }
            return manager;
        }
    }
}
