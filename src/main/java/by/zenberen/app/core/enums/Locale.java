/*
 * Converts between a language code or a numeric locale id (10 or 11) and two constants, falling
 * back to EN in both lookups.
 */
package by.zenberen.app.core.enums;

public enum Locale {

    RU {
        @Override
        public int getId() {
            return 10;
        }
    },
    EN {
        @Override
        public int getId() {
            return 11;
        }
    };

    /**
     * Only the exact lowercase "ru" yields RU. "RU", null or anything else yields EN, and calling
     * equals on the literal means null causes no exception.
     */
    public static Locale getValue (String lang){
        return "ru".equals(lang) ? RU : EN;
    }

    public static Locale getValue (int id){
        Locale value;
        switch (id){
            case 10:
                value = RU;
                break;
            case 11:
                value = EN;
                break;
            default:
                value = EN;
                break;
        }
        return value;
    }

    public abstract int getId();
}
