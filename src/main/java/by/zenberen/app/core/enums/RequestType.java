/*
 * Pairs request kinds with integer ids so a request can travel as a number and be turned back into
 * a constant by valueOf(int). Each constant overrides getId with a fixed literal, and valueOf
 * lists the same literals, so the two must be edited together. Otherwise a new id silently
 * resolves to REQUEST_NONE.
 */
package by.zenberen.app.core.enums;

public enum RequestType {

    /**
     * Delete ids repeat an update id with a trailing 6: 21/216, 22/226, 23/236.
     */
    REQUEST_POST_REVIEW {
        @Override
        public int getId() {
            return 3;
        }
    },
    REQUEST_GET_REVIEW {
        @Override
        public int getId() {
            return 31;
        }
    },
    REQUEST_NONE {
        @Override
        public int getId() {
            return 0;
        }
    },
    REQUEST_CHECK_STATE {
        @Override
        public int getId() {
            return 4;
        }
    },
    REQUEST_UPDATE {
        @Override
        public int getId() {
            return 2;
        }
    },
    REQUEST_UPDATE_CATEGORY {
        @Override
        public int getId() {
            return 21;
        }
    },
    REQUEST_UPDATE_ADRESS {
        @Override
        public int getId() {
            return 23;
        }
    },
    REQUEST_UPDATE_ELEMENTS {
        @Override
        public int getId() {
            return 22;
        }
    },
    /**
     * Each language's bank pair takes adjacent ids, sections on the even one and banks on the odd
     * one above it: 32/33 for RU and 34/35 for EN.
     */
    REQUEST_UPDATE_BANKS_RU {
        @Override
        public int getId() {
            return 33;
        }
    },
    REQUEST_UPDATE_BANKS_SECTIONS_RU {
        @Override
        public int getId() {
            return 32;
        }
    },
    REQUEST_UPDATE_BANKS_EN {
        @Override
        public int getId() {
            return 35;
        }
    },
    REQUEST_UPDATE_BANKS_SECTIONS_EN {
        @Override
        public int getId() {
            return 34;
        }
    },
    REQUEST_UPDATE_IMAGES {
        @Override
        public int getId() {
            return 26;
        }
    },
    REQUEST_UPDATE_MAP {
        @Override
        public int getId() {
            return 27;
        }
    },
    REQUEST_DELETE_CATEGORY {
        @Override
        public int getId() {
            return 216;
        }
    },
    REQUEST_DELETE_ADRESS {
        @Override
        public int getId() {
            return 236;
        }
    },
    REQUEST_DELETE_ELEMENTS {
        @Override
        public int getId() {
            return 226;
        }
    },
    /**
     * -1 is the only negative id here. The same number means TASK_IDLE in RequestStatus and
     * UPDATE_NEED in UpdaterStatus, so its meaning depends on which valueOf parses it.
     */
    REQUEST_CANCEL {
        @Override
        public int getId() {
            return -1;
        }
    },
    REQUEST_UPDATE_FORCE {
        @Override
        public int getId() {
            return 666;
        }
    };

    /**
     * The switch covers every constant except REQUEST_NONE, which comes only from the default.
     * Thus valueOf(getId()) gives back the same constant for all nineteen. Unknown ids such as 1
     * or 5 become REQUEST_NONE rather than null or an exception, so callers must treat
     * REQUEST_NONE as the "unrecognised" result as well as a real request kind.
     */
    public static RequestType valueOf(int id) {
        RequestType result;
        switch (id) {
            case 21:
                result = REQUEST_UPDATE_CATEGORY;
                break;
            case 22:
                result = REQUEST_UPDATE_ELEMENTS;
                break;
            case 23:
                result = REQUEST_UPDATE_ADRESS;
                break;
            case 26:
                result = REQUEST_UPDATE_IMAGES;
                break;
            case 27:
                result = REQUEST_UPDATE_MAP;
                break;
            case 2:
                result = REQUEST_UPDATE;
                break;
            case 3:
                result = REQUEST_POST_REVIEW;
                break;
            case 4:
                result = REQUEST_CHECK_STATE;
                break;
            case 32:
                result = REQUEST_UPDATE_BANKS_SECTIONS_RU;
                break;
            case 33:
                result = REQUEST_UPDATE_BANKS_RU;
                break;
            case 34:
                result = REQUEST_UPDATE_BANKS_SECTIONS_EN;
                break;
            case 35:
                result = REQUEST_UPDATE_BANKS_EN;
                break;
            case 31:
                result = REQUEST_GET_REVIEW;
                break;
            case -1:
                result = REQUEST_CANCEL;
                break;
            case 666:
                result = REQUEST_UPDATE_FORCE;
                break;
            case 216:
                result = REQUEST_DELETE_CATEGORY;
                break;
            case 226:
                result = REQUEST_DELETE_ELEMENTS;
                break;
            case 236:
                result = REQUEST_DELETE_ADRESS;
                break;
            // Id 0, REQUEST_NONE's own id, also lands here.
            default:
                result = REQUEST_NONE;
                break;
        }
        return result;
    }

    public abstract int getId();
}
