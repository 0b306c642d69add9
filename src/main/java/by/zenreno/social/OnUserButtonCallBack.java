/*
 * Callbacks for login and logout results with their account, connection start and failure, and
 * state changes.
 */
package by.zenreno.social;

public interface OnUserButtonCallBack {
    public void onLoggedIn(boolean isFail, String error, Account signInAccount);

    public void onLoggedOut(boolean isFail, String error, Account account);

    public void onConnectionFaid();

    public void onStateChange();

    public void onStartConnection();
}
