/*
 * Runs one tunnel connect on its own thread and turns what happens during it into status posts to
 * the host. run() blocks in connect() while event() forwards each engine event as it arrives.
 * finish() closes the run; only its first call has any effect, whether that call comes from run()
 * or from another thread.
 */
package net.alrolin.openvpn;

/**
 * The tunnel engine client of one connect, run on the "OpenVPNClientThread": run() connects
 * through the engine, every engine event becomes a status post of the host, and finish() posts
 * the end state once. stop/pause/resume/reconnect are the engine's own.
 */
public class OpenVPNClientThread extends ClientAPI_OpenVPNClient implements Runnable {

    public Host host;
    public Thread thread;
    public boolean started;
    public ClientAPI_Status finishStatus;

    @Override
    public void run() {
        ClientAPI_Status status;
        try {
            // A runtime failure inside connect() is reported like an engine error, with
            // CORE_THREAD_ERROR as the state name.
            status = connect();
        } catch (RuntimeException e) {
            status = new ClientAPI_Status();
            status.setError(true);
            status.setMessage("CORE_THREAD_ERROR");
        }
        finish(status);
    }

    @Override
    public void event(ClientAPI_Event event) {
        // The event name is the state name the service maps (RESOLVE ... CONNECTED, PAUSE, ...);
        // an error event carries flag 1.
        host.showStatus(event.getError() ? 1 : 0, event.getName(), event.getInfo());
    }

    /**
     * Ends the client: the host is told first, then an error status posts the state its message
     * names (e.g. CORE_THREAD_ABANDONED), then CORE_THREAD_INACTIVE. Only the first call counts,
     * so a thread that ends after being abandoned posts nothing more.
     */
    public void finish(ClientAPI_Status status) {
        synchronized (this) {
            if (finishStatus != null) {
                // finishStatus is set under the lock, so when two calls race only one goes on to
                // post.
                return;
            }
            finishStatus = status;
        }
        // The host hears of the end before any status is posted, so it has already been told when
        // CORE_THREAD_INACTIVE goes out.
        host.onClientFinished(this);
        if (status.getError()) {
            host.showStatus(1, status.getMessage(), null);
        }
        host.showStatus(0, "CORE_THREAD_INACTIVE", null);
    }

    /**
     * What the client needs of the service that runs it.
     */
    public interface Host {
        void showStatus(int flags, String stateName, String detail);

        /**
         * The client has ended: the host is free for the next connect.
         */
        void onClientFinished(OpenVPNClientThread client);
    }

    /**
     * A client object runs one connect only.
     */
    public static class AlreadyStartedException extends RuntimeException {
        public AlreadyStartedException() {
            super("client already started");
        }
    }
}
