package by.zenberen.app.data.models;

/**
 * A transport stop shown on the map, with its name in the current language.
 */
public class StopT extends BaseElement {

    public StopT(int id, String name, double latitude, double longitude) {
        super(name, latitude, longitude, TypeElement.STOPS);
        this.id = id;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
