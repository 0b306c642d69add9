package by.zenreno.social;

/**
 * Logout result callback; only a status flag is passed, with no error detail.
 */
public interface OnUserLoggedOutListener {
    /**
    * status = true success, status = false failed
    */
    void onLoggedOut(boolean status);
}
