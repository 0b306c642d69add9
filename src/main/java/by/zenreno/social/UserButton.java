package by.zenreno.social;

/**
 * user user control interface for app button
 */
public interface UserButton {
    /**start user login*/
    public void login();
    /**start user logout*/
    public void logout();
}
