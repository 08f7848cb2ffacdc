// Stand-in for the ad SDK's flag access point: o.d.c.a(flag) reads a flag of n4.eq once the registry is ready.
package n3;

import n4.eq;
import n4.sp;

public final class o {

    public static final o d = new o();

    public final Reader c = new Reader();

    private o() {
    }

    public static final class Reader {

        public Object a(sp flag) {
            if (!eq.isReady()) {
                throw new IllegalStateException("Flags are read before initialization.");
            }
            return flag.b;
        }
    }
}
