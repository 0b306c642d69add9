/*
 * Models a street address with coordinates, a house number, a building string and an AddressType.
 * It can be built from plain values, from an org.json object, or from a Gson object whose name, id
 * and coordinates are read first by BaseElement. It is Parcelable: writeToParcel and the private
 * Parcel constructor must keep the same field order, and both enums travel as ordinals with -1 for
 * null. The title methods join the type's string resource with the name, house and building.
 */
package by.zenberen.app.data.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import by.zenberen.app.core.enums.AddressType;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class Address extends BaseElement implements Parcelable {

    private final AddressType typeAddress;
    private final int house;
    private final String korp;

    @Override
    public String toString() {
        return name;
    }

    public Address(int id, String name, int house, String korp, int typeId, double lat, double lon){
        super(name, lat, lon, TypeElement.ADDRESS);
        this.id = id;
        this.house = house;
        this.korp = korp;
        this.typeAddress = AddressType.getValueOf(typeId);
    }

    /**
     * Coordinate-only address: id and house are -1, the building is empty and typeAddress is null,
     * so callers of getType must handle null.
     */
    public Address(String name, double lat, double lon){
        super(name, lat, lon, TypeElement.ADDRESS);
        this.id = -1;
        this.house = -1;
        this.korp = "";
        this.typeAddress = null;
    }

    @Deprecated
    public Address(JSONObject jAddress) throws JSONException {
        super(jAddress.getString("STREET"), jAddress.getDouble("LAT"), jAddress.getDouble("LON"), TypeElement.ADDRESS);
        this.id = jAddress.getInt("ID");
        this.house = jAddress.optInt("HOUSE", 0);
        // optString with a null fallback leaves korp null when BUILDING is missing; getKorp turns
        // that into "".
        this.korp = jAddress.optString("BUILDING", null);
        this.typeAddress = AddressType.getValueOf(jAddress.optInt("TYPE", 0));
    }

    /**
     * BaseElement(JsonObject) has already required STREET and ID and filled the name, id and
     * coordinates. A missing or null HOUSE gives 0, BUILDING gives null, and TYPE falls back to
     * the type for code 0.
     */
    public Address(JsonObject jObject) throws JsonParseException {
        super(jObject);
        JsonElement getId = jObject.get("ID");
        if(getId != null && !getId.isJsonNull()) {
            this.id = getId.getAsInt();
        } else {
            throw new JsonParseException("jSon");
        }

        JsonElement getHouse = jObject.get("HOUSE");
        if(getHouse != null && !getHouse.isJsonNull()) {
            this.house = getHouse.getAsInt();
        }else {
            this.house = 0;
        }

        JsonElement getKorpus = jObject.get("BUILDING");
        if(getKorpus != null && !getKorpus.isJsonNull()) {
            this.korp = getKorpus.getAsString();
        }else {
            this.korp = null;
        }

        JsonElement getType = jObject.get("TYPE");
        if(getType != null && !getType.isJsonNull()) {
            this.typeAddress = AddressType.getValueOf(getType.getAsInt());
        }else {
            this.typeAddress = AddressType.getValueOf(0);
        }
    }

    public int getHouse() {
        return house;
    }

    public int getId() {
        return id;
    }

    /**
     * A null building is returned as "", so callers need no null check.
     */
    public String getKorp() {
        return korp == null ? "" : korp;
    }

    public AddressType getType() {
        return typeAddress;
    }

    public String getAddressTitle(Context context) {
        return name != null ? name : "";
    }

    public CharSequence getAddressTitleFull(Context context) {
        // A non-empty building adds "/korp" after the house. For example, with name "Lenina",
        // house 5 and building "2", the result is "<type title> Lenina 5/2". With a null or empty
        // building it is "<type title> Lenina 5".
        return (korp != null && korp.length() > 0) ?
                    context.getString(typeAddress.getTitleRes()) + " " + name + " " + house + "/" + korp
                        : context.getString(typeAddress.getTitleRes()) + " " + name+ " " + house;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in Address(Parcel), field for field. A
        // null enum is written as -1.
        dest.writeInt(this.house);
        dest.writeInt(this.id);
        dest.writeString(this.korp);
        dest.writeInt(this.typeAddress == null ? -1 : this.typeAddress.ordinal());
        dest.writeString(this.name);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeInt(this.type != null ? this.type.ordinal() : -1);
    }

    private Address(Parcel in) {
        this.house = in.readInt();
        this.id = in.readInt();
        this.korp = in.readString();
        int tmpAddressType = in.readInt();
        // Ordinals are mapped back by index into values(), so the enum constant order must be the
        // same when writing and reading.
        this.typeAddress = tmpAddressType == -1 ? null : AddressType.values()[tmpAddressType];
        this.name = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : TypeElement.values()[tmpType];
    }
    /**
     * Parcel consumers use CREATOR to rebuild instances through the private Parcel constructor.
     */
    public static final Creator<Address> CREATOR = new Creator<Address>() {
        public Address createFromParcel(Parcel source) {
            return new Address(source);
        }

        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
