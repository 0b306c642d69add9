/*
 * Reads a named asset file through an AssetManager and parses its whole text as one JSON array. A
 * read failure is logged and yields null, while malformed JSON surfaces to the caller as a
 * JSONException.
 */
package by.zenberen.app.data.extraction;

import android.content.res.AssetManager;

import by.zenberen.app.core.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;

public class JSONFromAssestsFile {
    public static JSONArray getArray(String fileName, AssetManager am) throws JSONException {
        BufferedReader reader = null;
        InputStream is = null;
        try {
            is = am.open(fileName);
            reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder buf = new StringBuilder();
            // readLine strips line terminators, so the buffer holds the lines joined with no
            // separator, which JSON parsing does not need.
            String strLine = reader.readLine();
            while (strLine != null) {
                buf.append(strLine);
                strLine = reader.readLine();
            }
            return new JSONArray(buf.toString());
        } catch (IOException e) {
            Log.d("JSONObject extraction.", "Failed to read file " + fileName);
            e.printStackTrace();
        } finally {
            // The reader is closed before the stream, and this block runs after success, an
            // IOException or a JSONException; a failure while closing is only printed.
            try {
                if (reader != null) {
                    reader.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
