/*
 * A Boolean loader that only passes its context to Loader.
 */
package by.zenberen.app.page.core;

import android.content.Context;
import android.support.v4.content.Loader;

public class CopyLoader extends Loader<Boolean> {

    public CopyLoader(Context context) {
        super(context);
    }
}
