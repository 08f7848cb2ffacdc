// Stand-in for the app store library's task success listener (OnSuccessListener): a(result).
package k6;

public interface b_2 {
    void a(Object result);
}
