// Stand-in for the ad SDK's banner listener (AdListener): c(error) when the banner failed to load,
// e() when it loaded. Both do nothing unless overridden.
package g3;

public abstract class c_2 {

    public void c(i_2 error) {
    }

    public void e() {
    }
}
