/*
 * Filter pairs a property id with a named set of selectable values, each wrapped in a Value whose
 * check flag starts false and is toggled by callers.
 */
package by.zenberen.app.data.models;

public class Filter {

    public final String name;

    public class Value {

        public final String name;
        public boolean check;

        public Value (String name) {
            this.name = name;
            check = false;
        }

    }

    private final Value[] values;

    public final int propertyId;

    public Value[] getValues() {
        return values;
    }

    public Filter(String name, String[] values, int propertyId) {
        this.name = name;

        // The array length is fixed by the given values, so options cannot be added later.
        this.values = new Value[values.length];
        for (int i = 0; i < values.length; i++) {
            this.values[i] = new Value(values[i]);
        }

        this.propertyId = propertyId;
    }

}
