/*
 * Maps numeric category ids to sets of Android drawable resource ids from the generated R class,
 * one for the category's main icon and four for its map markers. getValueOf turns an incoming id
 * into a constant and falls back to MAIN for any id it does not list. Callers then ask that
 * constant for one of five drawables through the abstract getters declared at the end. There is no
 * shared state or lookup table: each constant carries its own bodies for all five getters. Adding
 * a category therefore means adding a constant with all five overrides and a case in getValueOf,
 * or the new id resolves to MAIN.
 */
package by.zenberen.app.core.enums;

import by.zenberen.app.R;

public enum CategoryIcon {

    /**
     * Fallback for every id getValueOf does not list. All five getters return the launcher
     * drawable, so an unknown category still gets a drawable to show instead of causing a failure.
     */
    MAIN {

        @Override
        public int getMarkerId() {
            return R.drawable.ic_launcher;
        }

        @Override
        public int getMainIcon() {
            return R.drawable.ic_launcher;
        }

        @Override
        public int getMarkerIdClose() {
            return R.drawable.ic_launcher;
        }

        @Override
        public int getMarkerIdAction() {
            return R.drawable.ic_launcher;
        }

        @Override
        public int getMarkerIdDiscount() {
            return R.drawable.ic_launcher;
        }
    },

    /**
     * Returned for id 15. This and most constants below follow one pattern: getMainIcon returns
     * its own drawable, while the marker getters return a pins_ base drawable and its variants
     * suffixed _c, _a and _d for close, action and discount. STOPS is the exception.
     */
    MEDICAL {

        @Override
        public int getMainIcon() {
            return R.drawable.med_uch;
        }

        @Override
        public int getMarkerId() {
            return R.drawable.pins_hospital;
        }

        @Override
        public int getMarkerIdClose() {
            return R.drawable.pins_hospital_c;
        }

        @Override
        public int getMarkerIdAction() {
            return R.drawable.pins_hospital_a;
        }

        @Override
        public int getMarkerIdDiscount() {
            return R.drawable.pins_hospital_d;
        }
    },

    /**
     * Returned for id 32. The marker set is pins_zamok, which shares no base name with the main
     * icon, so marker and main names cannot be derived from each other.
     */
    PLACES_INTEREST {

        @Override
        public int getMainIcon() {
            return R.drawable.dostoprimechatelnosti;
        }

        @Override
        public int getMarkerId() {
            return R.drawable.pins_zamok;
        }

        @Override
        public int getMarkerIdClose() {
            return R.drawable.pins_zamok_c;
        }

        @Override
        public int getMarkerIdAction() {
            return R.drawable.pins_zamok_a;
        }

        @Override
        public int getMarkerIdDiscount() {
            return R.drawable.pins_zamok_d;
        }
    },

    /**
     * Returned for id 13, with the pins_posolstva marker set.
     */
    EMBASSIES {

        @Override
        public int getMainIcon() {
            return R.drawable.posolstva;
        }

        @Override
        public int getMarkerId() {
            return R.drawable.pins_posolstva;
        }

        @Override
        public int getMarkerIdClose() {
            return R.drawable.pins_posolstva_c;
        }

        @Override
        public int getMarkerIdAction() {
            return R.drawable.pins_posolstva_a;
        }

        @Override
        public int getMarkerIdDiscount() {
            return R.drawable.pins_posolstva_d;
        }
    },

    /**
     * Returned for id 33. Constant names mix upper and mixed case, for example EMBASSIES and
     * Leisure. name() and the generated valueOf(String) are case-sensitive, so any lookup by name
     * must use the exact spelling.
     */
    Leisure {

        @Override
        public int getMainIcon() {
            return R.drawable.dosug;
        }

        @Override
        public int getMarkerId() {
            return R.drawable.pins_dosug;
        }

        @Override
        public int getMarkerIdClose() {
            return R.drawable.pins_dosug_c;
        }

        @Override
        public int getMarkerIdAction() {
            return R.drawable.pins_dosug_a;
        }

        @Override
        public int getMarkerIdDiscount() {
            return R.drawable.pins_dosug_d;
        }
    },
    /**
     * Returned for id 68, the marker set being pins_wc.
     */
    WC {

        @Override
        public int getMainIcon() {
            return R.drawable.wc;
        }

        @Override
        public int getMarkerId() {
            return R.drawable.pins_wc;
        }

        @Override
        public int getMarkerIdClose() {
            return R.drawable.pins_wc_c;
        }

        @Override
        public int getMarkerIdAction() {
            return R.drawable.pins_wc_a;
        }

        @Override
        public int getMarkerIdDiscount() {
            return R.drawable.pins_wc_d;
        }
    },

    /**
     * Returned for id 67, with markers from the pins_gym set.
     */
    Sports {
        @Override
        public int getMainIcon() {
            return R.drawable.gym;
        }

        @Override
        public int getMarkerId() {
            return R.drawable.pins_gym;
        }

        @Override
        public int getMarkerIdClose() {
            return R.drawable.pins_gym_c;
        }

        @Override
        public int getMarkerIdAction() {
            return R.drawable.pins_gym_a;
        }

        @Override
        public int getMarkerIdDiscount() {
            return R.drawable.pins_gym_d;
        }
    },

    /**
     * Returned for id 66. Both its main icon and its markers use doctor drawables.
     */
    Pharmacies {
        @Override
        public int getMainIcon() {
            return R.drawable.doctor;
        }

        @Override
        public int getMarkerId() {
            return R.drawable.pins_doctor;
        }

        @Override
        public int getMarkerIdClose() {
            return R.drawable.pins_doctor_c;
        }

        @Override
        public int getMarkerIdAction() {
            return R.drawable.pins_doctor_a;
        }

        @Override
        public int getMarkerIdDiscount() {
            return R.drawable.pins_doctor_d;
        }
    },

    /**
     * Returned for id 65, with markers from the pins_hostel set.
     */
    Hotels {
        @Override
        public int getMainIcon() {
            return R.drawable.oteli;
        }

        @Override
        public int getMarkerId() {
            return R.drawable.pins_hostel;
        }

        @Override
        public int getMarkerIdClose() {
            return R.drawable.pins_hostel_c;
        }

        @Override
        public int getMarkerIdAction() {
            return R.drawable.pins_hostel_a;
        }

        @Override
        public int getMarkerIdDiscount() {
            return R.drawable.pins_hostel_d;
        }
    },

    /**
     * Returned for id 64. The main icon is avtouslugi but the markers come from the pins_taxi set,
     * another case where the two names differ.
     */
    Autoservices {
        @Override
        public int getMainIcon() {
            return R.drawable.avtouslugi;
        }

        @Override
        public int getMarkerId() {
            return R.drawable.pins_taxi;
        }

        @Override
        public int getMarkerIdClose() {
            return R.drawable.pins_taxi_c;
        }

        @Override
        public int getMarkerIdAction() {
            return R.drawable.pins_taxi_a;
        }

        @Override
        public int getMarkerIdDiscount() {
            return R.drawable.pins_taxi_d;
        }
    },

    /**
     * Returned for id 14. Its markers use the pins_ekstrennue_slugjbi set with the usual three
     * suffixes.
     */
    EmergencyServise {
        @Override
        public int getMainIcon() {
            return R.drawable.ekstren_sl;
        }

        @Override
        public int getMarkerId() {
            return R.drawable.pins_ekstrennue_slugjbi;
        }

        @Override
        public int getMarkerIdClose() {
            return R.drawable.pins_ekstrennue_slugjbi_c;
        }

        @Override
        public int getMarkerIdAction() {
            return R.drawable.pins_ekstrennue_slugjbi_a;
        }

        @Override
        public int getMarkerIdDiscount() {
            return R.drawable.pins_ekstrennue_slugjbi_d;
        }
    },

    /**
     * Returned for id 52, with the pins_razvlechenija marker set.
     */
    Entertainments {
        @Override
        public int getMainIcon() {
            return R.drawable.razvlechenija;
        }

        @Override
        public int getMarkerId() {
            return R.drawable.pins_razvlechenija;
        }

        @Override
        public int getMarkerIdClose() {
            return R.drawable.pins_razvlechenija_c;
        }

        @Override
        public int getMarkerIdAction() {
            return R.drawable.pins_razvlechenija_a;
        }

        @Override
        public int getMarkerIdDiscount() {
            return R.drawable.pins_razvlechenija_d;
        }
    },

    /**
     * Returned for id 48, with the pins_finans marker set.
     */
    Money {
        @Override
        public int getMainIcon() {
            return R.drawable.finansi;
        }

        @Override
        public int getMarkerId() {
            return R.drawable.pins_finans;
        }

        @Override
        public int getMarkerIdClose() {
            return R.drawable.pins_finans_c;
        }

        @Override
        public int getMarkerIdAction() {
            return R.drawable.pins_finans_a;
        }

        @Override
        public int getMarkerIdDiscount() {
            return R.drawable.pins_finans_d;
        }
    },

    /**
     * Returned for id 44, with the pins_uslugi_sviazi marker set.
     */
    TelecommunicationSevices {
        @Override
        public int getMainIcon() {
            return R.drawable.uslugi_sviazi;
        }

        @Override
        public int getMarkerId() {
            return R.drawable.pins_uslugi_sviazi;
        }

        @Override
        public int getMarkerIdClose() {
            return R.drawable.pins_uslugi_sviazi_c;
        }

        @Override
        public int getMarkerIdAction() {
            return R.drawable.pins_uslugi_sviazi_a;
        }

        @Override
        public int getMarkerIdDiscount() {
            return R.drawable.pins_uslugi_sviazi_d;
        }
    },

    /**
     * Returned for id 39, with markers from pins_torgovie_obekti.
     */
    Shops {
        @Override
        public int getMainIcon() {
            return R.drawable.torgovie_obekt;
        }

        @Override
        public int getMarkerId() {
            return R.drawable.pins_torgovie_obekti;
        }

        @Override
        public int getMarkerIdClose() {
            return R.drawable.pins_torgovie_obekti_c;
        }

        @Override
        public int getMarkerIdAction() {
            return R.drawable.pins_torgovie_obekti_a;
        }

        @Override
        public int getMarkerIdDiscount() {
            return R.drawable.pins_torgovie_obekti_d;
        }
    },

    /**
     * Returned for id 28, with the pins_pitanie marker set.
     */
    Food {
        @Override
        public int getMainIcon() {
            return R.drawable.pitanie;
        }

        @Override
        public int getMarkerId() {
            return R.drawable.pins_pitanie;
        }

        @Override
        public int getMarkerIdClose() {
            return R.drawable.pins_pitanie_c;
        }

        @Override
        public int getMarkerIdAction() {
            return R.drawable.pins_pitanie_a;
        }

        @Override
        public int getMarkerIdDiscount() {
            return R.drawable.pins_pitanie_d;
        }
    },

    /**
     * Returned for id 22, with the pins_transport marker set.
     */
    Transport {
        @Override
        public int getMainIcon() {
            return R.drawable.transport;
        }

        @Override
        public int getMarkerId() {
            return R.drawable.pins_transport;
        }

        @Override
        public int getMarkerIdClose() {
            return R.drawable.pins_transport_c;
        }

        @Override
        public int getMarkerIdAction() {
            return R.drawable.pins_transport_a;
        }

        @Override
        public int getMarkerIdDiscount() {
            return R.drawable.pins_transport_d;
        }
    },

    /**
     * Returned for -1, the only negative id in getValueOf. It has no marker variants: every
     * getter, including close, action and discount, returns bus_map. Callers therefore cannot tell
     * those states apart visually for this constant.
     */
    STOPS {
        @Override
        public int getMainIcon() {
            return R.drawable.bus_map;
        }

        @Override
        public int getMarkerId() {
            return R.drawable.bus_map;
        }

        @Override
        public int getMarkerIdClose() {
            return R.drawable.bus_map;
        }

        @Override
        public int getMarkerIdAction() {
            return R.drawable.bus_map;
        }

        @Override
        public int getMarkerIdDiscount() {
            return R.drawable.bus_map;
        }
    },

    /**
     * Returned for id 169, the largest id in getValueOf, with the pins_babygoods marker set.
     */
    BABY {
        @Override
        public int getMainIcon() {
            return R.drawable.babygoods;
        }

        @Override
        public int getMarkerId() {
            return R.drawable.pins_babygoods;
        }

        @Override
        public int getMarkerIdClose() {
            return R.drawable.pins_babygoods_c;
        }

        @Override
        public int getMarkerIdAction() {
            return R.drawable.pins_babygoods_a;
        }

        @Override
        public int getMarkerIdDiscount() {
            return R.drawable.pins_babygoods_d;
        }
    };

    /**
     * Resolves a category id through a switch whose cases are in no particular order. Each
     * constant other than MAIN appears in exactly one case, so distinct listed ids never share a
     * constant. There is no inverse method, so the id cannot be recovered from a returned
     * constant. Example: 66 gives Pharmacies, whose getMarkerIdAction returns pins_doctor_a; 70 is
     * unlisted and gives MAIN, so the launcher drawable is returned.
     */
    public static CategoryIcon getValueOf (int idCategory){
        CategoryIcon value;
        switch (idCategory){
            case 13:
                value = EMBASSIES;
                break;
            case 28:
                value = Food;
                break;
            case 32:
                value = PLACES_INTEREST;
                break;
            case 15:
                value = MEDICAL;
                break;
            case 67:
                value = Sports;
                break;
            case 22:
                value = Transport;
                break;
            case 66:
                value = Pharmacies;
                break;
            case 65:
                value = Hotels;
                break;
            case 64:
                value = Autoservices;
                break;
            case 14:
                value = EmergencyServise;
                break;
            case 169:
                value = BABY;
                break;
            case 33:
                value = Leisure;
                break;
            case 52:
                value = Entertainments;
                break;
            case 48:
                value = Money;
                break;
            case 44:
                value = TelecommunicationSevices;
                break;
            case 39:
                value = Shops;
                break;
            case -1:
                value = STOPS;
                break;
            case 68:
                value = WC;
                break;
            // Catches 0, negatives other than -1, and any id not written above, so the method
            // never returns null.
            default:
                value = MAIN;
                break;
        }
        return value;
    }

    /**
     * Drawable for the category itself, separate from the four marker getters below. For MAIN and
     * STOPS it equals their marker drawables.
     */
    public abstract int getMainIcon();
    /**
     * Base marker drawable, the unsuffixed pins_ name for most constants.
     */
    public abstract int getMarkerId();
    /**
     * Marker variant ending in _c for most constants.
     */
    public abstract int getMarkerIdClose();
    /**
     * Marker variant ending in _a for most constants.
     */
    public abstract int getMarkerIdAction();
    /**
     * Marker variant ending in _d for most constants.
     */
    public abstract int getMarkerIdDiscount();
}
