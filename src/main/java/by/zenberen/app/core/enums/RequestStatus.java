/*
 * Pairs request task states with integer ids. valueOf(int) undoes getId for every constant, so a
 * state stored as a number round-trips, for example 3 → TASK_ERROR → 3.
 */
package by.zenberen.app.core.enums;

public enum RequestStatus {

    TASK_OK {
        @Override
        public int getId() {
            return 4;
        }
    },
    TASK_ERROR {
        @Override
        public int getId() {
            return 3;
        }
    },
    TASK_IDLE {
        @Override
        public int getId() {
            return -1;
        }
    },
    TASK_NONE {
        @Override
        public int getId() {
            return 0;
        }
    },
    TASK_UPDATE {
        @Override
        public int getId() {
            return 2;
        }
    };

    /**
     * Overloads the generated valueOf(String) by parameter type. Any unlisted id, as well as 0
     * itself, gives TASK_NONE.
     */
    public static RequestStatus valueOf (int id){
        RequestStatus value;
        switch (id){
            case -1:
                value = TASK_IDLE;
                break;
            case 4:
                value = TASK_OK;
                break;
            case 3:
                value = TASK_ERROR;
                break;
            case 2:
                value = TASK_UPDATE;
                break;
            default:
                value = TASK_NONE;
                break;
        }
        return value;
    }

    public abstract int getId();
}
