// Stand-in for the ad SDK's ad request (AdRequest) and its builder (AdRequest.Builder). The stand-in ad
// network needs nothing from a request, so the request only carries the builder it was made from (a).
package g3;

public class e_2 {

    public final a_2 a;

    public e_2(a_2 builder) {
        this.a = builder;
    }

    public static class a_2 {

        public a_2() {
        }
    }
}
