package by.zenreno.social;

/**
 * Wall post result callback, shared by both User.wallPost overloads.
 */
public interface OnWallPostedListener {
    /**
    * status = true success, status = false failed
    */
    void onWallPosted(boolean status, Throwable t);
}
