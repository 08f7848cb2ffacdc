// Stand-in for the app store library's finished task (Task): a(executor, listener) hands the result to the
// listener through the executor.
package k6;

import java.util.concurrent.Executor;

public class m_2 {

    private final Object result;

    public m_2(Object result) {
        this.result = result;
    }

    // addOnSuccessListener
    public m_2 a(Executor executor, final b_2 listener) {
        executor.execute(() -> listener.a(result));
        return this;
    }
}
