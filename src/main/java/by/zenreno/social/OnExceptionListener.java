package by.zenreno.social;

/**
 * Single outcome callback carrying a success flag and a Throwable.
 */
public interface OnExceptionListener {
    /**
     * status = true success, status = false failed
     */
    void onError(boolean status, Throwable t);
}
