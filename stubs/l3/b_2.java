// Stand-in for the ad SDK's initialisation listener (OnInitializationCompleteListener): a() once the SDK
// has started.
package l3;

public interface b_2 {
    void a();
}
