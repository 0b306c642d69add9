package by.zenreno.social;

/**
* Callback listener for profile loaded. 
*/
public interface OnProfileLoadedListener {
    /**
     * Status = true if updated, false if failed. 
     */
    void onProfileLoaded(boolean status, Throwable t);
}
