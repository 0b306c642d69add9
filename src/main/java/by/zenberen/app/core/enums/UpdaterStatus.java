/*
 * Pairs updater states with integer ids and resolves them back with valueOf(int). Each constant's
 * id round-trips. The numbers 0, 2, 3, 4 and -1 are also used by RequestStatus, so a stored number
 * means nothing without knowing its enum.
 */
package by.zenberen.app.core.enums;

public enum  UpdaterStatus {
    UPDATE_OK {
        @Override
        public int getId() {
            return 4;
        }
    },
    UPDATE_ERROR {
        @Override
        public int getId() {
            return 3;
        }
    },
    UPDATE_ERROR_MAP {
        @Override
        public int getId() {
            return 31;
        }
    },
    UPDATE_NEED {
        @Override
        public int getId() {
            return -1;
        }
    },
    UPDATE_NONE {
        @Override
        public int getId() {
            return 0;
        }
    },
    UPDATE_UPDATE {
        @Override
        public int getId() {
            return 2;
        }
    },
    UPDATE_NEED_IMAGE {
        @Override
        public int getId() {
            return 11;
        }
    },
    UPDATE_NEED_MAP {
        @Override
        public int getId() {
            return 12;
        }
    };

    /**
     * Unlisted ids, and 0 itself, give UPDATE_NONE. 31 is also REQUEST_GET_REVIEW's id in
     * RequestType, so the parser chosen decides the meaning.
     */
    public static UpdaterStatus valueOf (int id ){
        UpdaterStatus result;
        switch (id){
            case -1:
                result = UPDATE_NEED;
                break;
            case 2:
                result = UPDATE_UPDATE;
                break;
            case 3:
                result = UPDATE_ERROR;
                break;
            case 31:
                result = UPDATE_ERROR_MAP;
                break;
            case 4:
                result = UPDATE_OK;
                break;
            case 11:
                result = UPDATE_NEED_IMAGE;
                break;
            case 12:
                result = UPDATE_NEED_MAP;
                break;
            default:
                result = UPDATE_NONE;
                break;
        }
        return result;
    }

    public abstract int getId ();
}
