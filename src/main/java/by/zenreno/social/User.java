package by.zenreno.social;

import java.io.File;

/**
 * User read only interface model of social network user
 */
public interface User {
    /**
     * Codes returned by getSex; SEX_UNKNOWN is 0, so a zero-valued int reads as unknown.
     */
    public static final int SEX_MALE = 2;
    public static final int SEX_FEMALE = 1;
    public static final int SEX_UNKNOWN = 0;
    
    /**user credenitals*/
    public String getFirstName();
    public String getLastName();
    
    public int getSex();//0 - undefined, 1 - female, 2 - male  
    /**
     * The birthday is returned as a String; this interface fixes no date format.
     */
    public String getBirthday();
    
    public String getEmail();
    
    /**profile pic*/
    public String getPicture();
    
    /**check is user are in now*/
    public boolean isLoggedIn();
    /**user login headless method*/
    public void login(OnUserLoggedInListener listener);
    /**user logout headless method*/
    public void logout(OnUserLoggedOutListener listener);
    
    /**send post to user wall*/
    public void wallPost(String message, OnWallPostedListener listener);
    /**upload file and post message along with it in the user wall*/
    public void wallPost(String message, File file, OnWallPostedListener listener);
}
