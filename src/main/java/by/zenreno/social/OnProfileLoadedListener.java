package by.zenreno.social;

/**
* Callback listener for profile loaded. 
*/
public interface OnProfileLoadedListener {
    /**
     * isFail = true if failed, false if updated. 
     */
    void onProfileLoaded(boolean isFail, Throwable t);
}
