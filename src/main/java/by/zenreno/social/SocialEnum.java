/*
 * Identifies social networks by a fixed integer id, with readId mapping an id back to its
 * constant.
 */
package by.zenreno.social;

public enum SocialEnum {
    NONE {
        @Override
        public int getId() {
            return 0;
        }
    },
    VK {

        @Override
        public int getId() {
            return 1;
        }
    },
    FACEBOOK {
        @Override
        public int getId() {
            return 2;
        }
    },
    TWITTER {
        @Override
        public int getId() {
            return 3;
        }
    },
    GPLUS {
        @Override
        public int getId() {
            return 4;
        }
    },
    ODNOKLASSNIKI {
        @Override
        public int getId() {
            return 5;
        }
    },

    ;
    /**
     * Each constant overrides this with its own id, numbered 0 to 5 in declaration order.
     */
    public abstract int getId();

    /**
     * Inverse of getId: for example readId(3) gives TWITTER, while any id outside 0 to 5, such as
     * -1 or 6, falls through to NONE instead of throwing.
     */
    public static SocialEnum readId(int id) {
        switch (id) {
            case 0:
                return SocialEnum.NONE;
            case 1:
                return SocialEnum.VK;
            case 2:
                return SocialEnum.FACEBOOK;
            case 3:
                return SocialEnum.TWITTER;
            case 4:
                return SocialEnum.GPLUS;
            case 5:
                return SocialEnum.ODNOKLASSNIKI;
        }
        return NONE;
    }


}
