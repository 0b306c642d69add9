/*
 * Lists the address types, each with a fixed numeric code and a string resource for its title, and
 * getValueOf turns a stored code back into a constant.
 */
package by.zenberen.app.core.enums;

import by.zenberen.app.R;

/**
 * Тип адреса
 */
public enum AddressType {
    /**
     * Codes are fixed per constant and differ from ordinal(). NONE has ordinal 7 but code 0, so
     * the code to persist is getId(), not ordinal().
     */
    STREET {
        @Override
        public int getId() {
            return 1;
        }

        @Override
        public int getTitleRes() {
            return R.string.type_street;
        }
    },
    PROSPEKT {
        @Override
        public int getId() {
            return 2;
        }

        @Override
        public int getTitleRes() {
            return R.string.type_prospekt;
        }
    },
    PEREULOK {
        @Override
        public int getId() {
            return 3;
        }

        @Override
        public int getTitleRes() {
            return R.string.type_pereulok;
        }
    },
    SQUARE {
        @Override
        public int getId() {
            return 4;
        }

        @Override
        public int getTitleRes() {
            return R.string.type_square;
        }
    },
    PROEZD {
        @Override
        public int getId() {
            return 5;
        }

        @Override
        public int getTitleRes() {
            return R.string.type_passage;
        }
    },
    BULVAR {
        @Override
        public int getId() {
            return 6;
        }

        @Override
        public int getTitleRes() {
            return R.string.type_boulevard;
        }
    },
    TRAKT {
        @Override
        public int getId() {
            return 7;
        }

        @Override
        public int getTitleRes() {
            return R.string.type_trakt;
        }
    },
    /**
     * Fallback type with code 0, which getValueOf also returns for any unknown code.
     */
    NONE {
        @Override
        public int getId() {
            return 0;
        }

        @Override
        public int getTitleRes() {
            return R.string.type_none;
        }
    };

    /***
     * Получить объект перечисления по коду
     * @param id - код типа
     */
    public static AddressType getValueOf(int id) {
        AddressType type;
        // Codes 1 to 7 map back to their constants, and anything else, such as 0, -1 or 8, yields
        // NONE. So getValueOf(t.getId()) == t holds for every constant.
        switch (id) {
            case 1:
                type = STREET;
                break;
            case 2:
                type = PROSPEKT;
                break;
            case 3:
                type = PEREULOK;
                break;
            case 4:
                type = SQUARE;
                break;
            case 5:
                type = PROEZD;
                break;
            case 6:
                type = BULVAR;
                break;
            case 7:
                type = TRAKT;
                break;
            default:
                type = NONE;
        }
        return type;
    }

    /**
     * Every constant overrides both methods. A new constant must supply them, and its code
     * round-trips only with a matching case in getValueOf.
     */
    public abstract int getId();
    public abstract int getTitleRes();
}
