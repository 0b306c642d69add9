/*
 * Dialog that walks the user through choosing an address in steps: an address type from a spinner,
 * a street from an auto-complete list filtered to that type, a house number, and, when the house
 * has them, a korpus. Each step loads its choices from DBAddress for the current locale and clears
 * or refills the later steps, while the field address holds the chosen house or korpus record.
 * Pressing Done, Next or Enter in the street field hands that address to the OnAddressSelected
 * listener and closes the dialog. The locale must be set with setLocale before the dialog is
 * created, and nothing is reported without a listener.
 */
package by.zenberen.app.core;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import by.zenberen.app.R;
import by.zenberen.app.core.enums.AddressType;
import by.zenberen.app.core.enums.Locale;
import by.zenberen.app.data.db.DBAddress;
import by.zenberen.app.data.models.Address;
import by.zenberen.app.page.adapters.AddressAdapter;

import java.util.List;

import static by.zenberen.app.core.enums.AddressType.*;

@Deprecated
public class DialogAddress extends DialogFragment
        implements View.OnClickListener, TextView.OnEditorActionListener {
    private DBAddress db;
    private OnAddressSelected listener;
    private LayoutInflater inflater;

    /**
     * This is the street input; its suggestions come from addressAdapter, which typeListener
     * refills whenever the type changes.
     */
    private AutoCompleteTextView autoStreet;
    private AddressAdapter addressAdapter;
    public void setListener(final OnAddressSelected listener) {
        this.listener = listener;
    }

    private Spinner type;
    private TypeAdapter typeAdapter;
    private Spinner home;
    private HomeAdapter homeAdapter;
    private Spinner korpus;
    private KorpusAdapter korpusAdapter;

    /**
     * The locale is passed to every DBAddress query and decides which address types the type
     * spinner offers.
     */
    private Locale locale;

    public void setLocale(final Locale locale) {
        this.locale = locale;
    }

    public interface OnAddressSelected {
        void onAddressSelected(Address address);
    }

    /**
     * This holds the currently chosen house or korpus record. It is null until a house is picked
     * and is reset to null when the type changes, and searchButton reports nothing while it is
     * null.
     */
    private Address address;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the locale is saved, so it must be non-null here; the spinners and the chosen
        // address are rebuilt from scratch in onCreateView.
        outState.putInt("locale", locale.getId());
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        if (savedInstanceState != null) {
            // On recreation, the saved id replaces whatever locale the new fragment instance
            // holds.
            locale = Locale.getValue(savedInstanceState.getInt("locale"));
        }
        final View v = inflater.inflate(R.layout.dialog_address, container, false);
        autoStreet = (AutoCompleteTextView) v.findViewById(R.id.address_text);
        // The adapter starts with no streets; the first type selection fills it.
        addressAdapter = new AddressAdapter(null, getActivity());
        autoStreet.setAdapter(addressAdapter);
        autoStreet.setOnItemClickListener(streetListener);
        autoStreet.setOnEditorActionListener(this);

        type = (Spinner) v.findViewById(R.id.spinner_type);
        // The EN list omits PROSPEKT, and every other locale gets all seven types. typeListener
        // reads the chosen type back by its position in this array.
        switch (locale) {
            case EN:
                typeAdapter = new TypeAdapter(getActivity(), android.R.layout.simple_spinner_item,
                        new AddressType[]{STREET, BULVAR, TRAKT, SQUARE,
                                PEREULOK, PROEZD});
                break;
            default:
                typeAdapter = new TypeAdapter(getActivity(), android.R.layout.simple_spinner_item,
                        new AddressType[]{STREET, PROSPEKT, BULVAR, TRAKT, SQUARE,
                                PEREULOK, PROEZD});
                break;
        }
        type.setAdapter(typeAdapter);
        type.setOnItemSelectedListener(typeListener);

        home = (Spinner) v.findViewById(R.id.spinner_home);
        // The home and korpus spinners start empty, because their adapters treat a null list as
        // zero items.
        homeAdapter = new HomeAdapter(getActivity(), android.R.layout.simple_spinner_item,
                null);
        home.setOnItemSelectedListener(homeListener);
        home.setAdapter(homeAdapter);

        korpus = (Spinner) v.findViewById(R.id.spinner_korpus);
        korpusAdapter = new KorpusAdapter(getActivity(), android.R.layout.simple_spinner_item,
                null);
        korpus.setOnItemSelectedListener(korpusListener);
        korpus.setAdapter(korpusAdapter);

        getDialog().setTitle(R.string.search_address);
        return v;

    }

    private AdapterView.OnItemSelectedListener typeListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Changing the type invalidates every later step: it loads the streets for the new
            // type, clears the typed text and the chosen address, and empties both the house and
            // korpus spinners.
            final List<Address> streets = DBAddress.getStreet(getActivity(), locale, typeAdapter.items[position].getId());
            if (streets == null) {
                // A null result is shown as an error toast and is still passed on to the street
                // adapter.
                Toast.makeText(getActivity(), R.string.error_loading_address, Toast.LENGTH_LONG).show();
            }
            addressAdapter.setAddresses(streets);
            Log.w("DialogAddress", "type = " + typeAdapter.items[position]);
            autoStreet.setText("");
            DialogAddress.this.address = null;
            homeAdapter.items = null;
            homeAdapter.notifyDataSetChanged();
            korpusAdapter.items = null;
            korpusAdapter.notifyDataSetChanged();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private AdapterView.OnItemSelectedListener homeListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            final List<Address> korpusList = DBAddress.getAddressKorpus(getActivity(), locale, homeAdapter.items.get(position));
            // With at least one korpus record, the korpus spinner is shown and address defaults to
            // the first record, so a choice exists even if the user never touches that spinner.
            // Otherwise the spinner is hidden and the house itself becomes the address.
            if (korpusList != null && korpusList.size() > 0) {
                korpus.setVisibility(View.VISIBLE);
                korpusAdapter.items = korpusList;
                // Setting the adapter again, rather than only notifying it, makes the spinner
                // re-read the new list and start from its first item.
                korpus.setAdapter(korpusAdapter);
                address = korpusList.get(0);
            } else {
                korpus.setVisibility(View.GONE);
                address = homeAdapter.items.get(position);
            }
            Log.w("homeListener", "korpusListener = " + address.getAddressTitleFull(getActivity()));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private AdapterView.OnItemSelectedListener korpusListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The bounds check guards against a position that no longer fits the current list; in
            // that case address keeps its previous value.
            if (korpusAdapter.items != null && korpusAdapter.items.size() > position) {
                address = korpusAdapter.items.get(position);
            }
            Log.w("DialogAddress", "korpusListener = " + address.getAddressTitleFull(getActivity()));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private AdapterView.OnItemClickListener streetListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.w("DialogAddress", "street = " + addressAdapter.getAddress(position).getAddressTitle(getActivity()));
            // A street pick loads that street's houses into the house spinner, and setting the
            // adapter again makes the spinner pick up the new list.
            homeAdapter.items = DBAddress.getAddressHome(getActivity(), locale, addressAdapter.getAddress(position));
            home.setAdapter(homeAdapter);
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Every clicked view, whatever its id, just closes the dialog without reporting an
        // address.
        switch (v.getId()) {
            default:
                dismiss();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A null event means a soft keyboard action: Done and Next run the search, and any other
        // action is left unhandled. A non-null event with IME_NULL is a hardware Enter key; the
        // search runs on key down, and other actions of that key are consumed by returning true.
        if (event == null) {
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                searchButton();
            } else {
                return false;
            }
        } else if (actionId == EditorInfo.IME_NULL) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                searchButton();
            } else {
                return true;
            }
        }
        return false;
    }

    private void searchButton() {
        // Both a listener and a chosen address are needed; otherwise the call does nothing and the
        // dialog stays open.
        if (listener != null && address != null) {
            listener.onAddressSelected(address);
            dismiss();
        }
    }

    /**
     * Адаптер для спинера. Тип адреса
     */
    private class TypeAdapter extends ArrayAdapter<AddressType> {
        /**
         * This backing array is read by getCount and the views. The ArrayAdapter's own list stays
         * empty because the constructor passes no objects to super.
         */
        public AddressType[] items;

        public TypeAdapter(Context context, int textViewResourceId, AddressType[] objects) {
            super(context, textViewResourceId);
            this.items = objects;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are inflated with the fragment's stored inflater, so these adapters work only
            // after onCreateView has run.
            final View view = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
            final TextView text1 = (TextView) view.findViewById(android.R.id.text1);
            text1.setText(items[position].getTitleRes());
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            final View view = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            final TextView text1 = (TextView) view.findViewById(android.R.id.text1);
            text1.setText(items[position].getTitleRes());
            return view;
        }
    }

    /**
     * Адаптер для спинера. Номер дома
     */
    private class HomeAdapter extends ArrayAdapter<Address> {
        public List<Address> items;

        public HomeAdapter(Context context, int textViewResourceId, List<Address> objects) {
            super(context, textViewResourceId);
            this.items = objects;
        }

        @Override
        public int getCount() {
            // A null list, as after a type change, counts as zero, so the spinner shows nothing.
            return (items == null) ? 0 : items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View view = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
            final TextView text1 = (TextView) view.findViewById(android.R.id.text1);
            // Only the house number of each record is shown.
            text1.setText(String.valueOf(items.get(position).getHouse()));
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            final View view = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            final TextView text1 = (TextView) view.findViewById(android.R.id.text1);
            text1.setText(String.valueOf(items.get(position).getHouse()));
            return view;
        }
    }

    /**
     * Адаптер для спинера. Корпус дома
     */
    private class KorpusAdapter extends ArrayAdapter<Address> {
        public List<Address> items;

        public KorpusAdapter(Context context, int textViewResourceId, List<Address> objects) {
            super(context, textViewResourceId);
            this.items = objects;
        }

        @Override
        public int getCount() {
            return (items == null) ? 0 : items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View view = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
            final TextView text1 = (TextView) view.findViewById(android.R.id.text1);
            // Only the korpus value of each record is shown.
            text1.setText(String.valueOf(items.get(position).getKorp()));
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            final View view = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            final TextView text1 = (TextView) view.findViewById(android.R.id.text1);
            text1.setText(String.valueOf(items.get(position).getKorp()));
            return view;
        }
    }
}
