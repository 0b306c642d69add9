package by.zenreno.social;

import android.preference.PreferenceManager;

/**
 * Base for social network users that also receive activity results.
 */
public abstract class UserBase implements PreferenceManager.OnActivityResultListener, User {
}
