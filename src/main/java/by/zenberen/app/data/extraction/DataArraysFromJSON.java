/*
 * Deprecated org.json helpers that turn a JSONArray into a list of address, category or element
 * models, one model per array entry. Each method walks the indices in order and skips any entry
 * that is not an object or that the model constructor rejects. The rest are kept in source order,
 * so the result can be shorter than the array but never longer.
 */
package by.zenberen.app.data.extraction;

import android.util.Log;

import by.zenberen.app.data.models.AddressExtended;
import by.zenberen.app.data.models.CategoryExtended;
import by.zenberen.app.data.models.ElementExtended;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class DataArraysFromJSON {
    @Deprecated
    public static List<AddressExtended> fillAddressesArr(JSONArray jSource) {
        // The capacity is the array length, an upper bound because skipped entries are never
        // added. An empty array gives an empty list, and a null array throws a
        // NullPointerException here.
        List<AddressExtended> addresses = new ArrayList<>(jSource.length());
        for (int i = 0; i < jSource.length(); ++i) {
            JSONObject jAddress;
            try {
                jAddress = jSource.getJSONObject(i);
            } catch (JSONException e) {
                // The failure is logged under the JSONException tag and the loop moves on to the
                // next index, so one bad entry does not abort the batch.
                Log.e("JSONException", e.toString());
                continue;
            }
            AddressExtended aAddress;
            try {
                aAddress = new AddressExtended(jAddress);
            } catch (JSONException e) {
                Log.e("JSONException", e.toString());
                continue;
            }
            addresses.add(aAddress);
        }
        return addresses;
    }
    @Deprecated
    public static List<CategoryExtended> fillCategoriesArr(JSONArray jSource) {
        List<CategoryExtended> categories = new ArrayList<>(jSource.length());
        for (int i = 0; i < jSource.length(); ++i) {
            JSONObject jCategory;
            try {
                jCategory = jSource.getJSONObject(i);
            } catch (JSONException e) {
                // Unlike the address method, the category and element methods print stack traces
                // instead of logging through Log.
                e.printStackTrace();
                continue;
            }
            CategoryExtended aCategory;
            try {
                aCategory = new CategoryExtended(jCategory);
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }
            categories.add(aCategory);
        }
        return categories;
    }
    @Deprecated
    public static List<ElementExtended> fillElementsArr(JSONArray jSource) {
        List<ElementExtended> elements = new ArrayList<>(jSource.length());
        for (int i = 0; i < jSource.length(); ++i) {
            JSONObject jElement;
            try {
                jElement = jSource.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }
            ElementExtended aElement;
            try {
                aElement = new ElementExtended(jElement);
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }
            elements.add(aElement);
        }
        return elements;
    }
}
