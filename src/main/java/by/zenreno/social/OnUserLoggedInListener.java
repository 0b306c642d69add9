package by.zenreno.social;

/**
 * Login result callback; the error comes as a String, not a Throwable.
 */
public interface OnUserLoggedInListener {
    /**
    * status = true success, status = false failed
    */
    void onLoggedIn(boolean status, String errorJson);
}
