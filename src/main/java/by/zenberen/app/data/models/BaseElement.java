/*
 * Abstract base for map elements: it holds a name, coordinates, an id and a TypeElement kind.
 * Subclasses either pass values to a constructor or set the protected fields directly. The Gson
 * constructor requires STREET and ID and always marks the element as ADDRESS.
 */
package by.zenberen.app.data.models;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

public abstract class BaseElement {
    /**
     * Address writes these ordinals into parcels and reads them back by index, so the constant
     * order matters.
     */
    public enum TypeElement {
        ELEMENT,
        STOPS,
        ADDRESS
    }

    protected String name;
    protected double latitude;
    protected double longitude;
    protected int id;
    public TypeElement type;

    /**
     * Leaves every field at its default value. Address(Parcel) relies on this and fills the fields
     * itself.
     */
    protected BaseElement() {
    }
    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
    public BaseElement(String name, double lat, double lng, TypeElement type){
        this.name = name;
        this.latitude = lat;
        this.longitude = lng;
        this.type = type;
    }

    public BaseElement(TypeElement type){
        this.type = type;
    }
    /**
     * The type is forced to ADDRESS whatever the JSON holds. A missing or null LAT or LON leaves
     * that coordinate at 0.0.
     */
    public BaseElement( JsonObject jObject) throws JsonParseException {
        this.type = TypeElement.ADDRESS;
        JsonElement getID = jObject.get("ID");
        JsonElement getName = jObject.get("STREET");
        if( getName != null && !getName.isJsonNull() &&
                getID != null && !getID.isJsonNull())
        {
            this.name = getName.getAsString();
            this.id = getID.getAsInt();
            JsonElement getLatitude = jObject.get("LAT");
            if( getLatitude != null && !getLatitude.isJsonNull() )
                this.latitude = getLatitude.getAsDouble();

            JsonElement getLongitude = jObject.get("LON");
            if( getLongitude != null && !getLongitude.isJsonNull() )
                this.longitude = getLongitude.getAsDouble();
        }
        else {
            throw new JsonParseException("jSon");
        }
    }
}
