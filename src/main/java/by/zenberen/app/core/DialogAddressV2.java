/*
 * Shows a dialog where the user narrows down an address step by step. Choosing a type loads street
 * suggestions from DBAddress for that type and locale, picking a suggestion loads that street's
 * houses, and picking a house loads its korpus entries. Each step writes the current choice into
 * the shared address field, and a type change clears the street text, the address and both lower
 * lists. The positive button, or a done action in the street box, hands that address to a
 * listener. The button, cancel and dismiss callbacks and onStop each hide the soft keyboard first.
 */
package by.zenberen.app.core;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;

import java.util.List;

public class DialogAddressV2 extends MaterialDialog implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Read only by searchButton, the editor-action path; the positive button reports to the
     * constructor argument instead, so setListener does not change what that button calls.
     */
    private OnAddressSelected listener;
    private AutoCompleteTextView autoStreet;
    private AddressAdapter addressAdapter;

    private Spinner type;
    private TypeAdapter typeAdapter;

    private Spinner home;
    private HomeAdapter homeAdapter;

    /**
     * Hidden when the chosen house has no korpus entries and shown when it has some.
     */
    private Spinner korpus;
    private KorpusAdapter korpusAdapter;

    private LayoutInflater inflater;

    private Locale locale;

    private DBAddress db;

    /**
     * Current selection, which both the positive button and the editor action report; null until a
     * house or korpus is chosen and again after each type change.
     */
    private Address address;

    private void onOk() {
    }

    /**
     * Choosing a type reloads the street suggestions for that type and locale. It also clears the
     * street text, the address and the house and korpus lists, because those belonged to the
     * previous street.
     */
    private AdapterView.OnItemSelectedListener typeListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // position indexes typeAdapter.items, whose order depends on the locale chosen in the
            // constructor.
            List<Address> streets = DBAddress.getStreet(getContext(), locale, typeAdapter.items[position].getId());
            // A null result only shows the message; the adapter still receives null, the same
            // value it is built with in the constructor.
            if (streets == null) {
                Toast.makeText(getContext(), R.string.error_loading_address, Toast.LENGTH_LONG).show();
            }
            addressAdapter.setAddresses(streets);
            // Log resolves to this package's own class, not android.util.Log.
            Log.w("DialogAddress", "type = " + typeAdapter.items[position]);
            autoStreet.setText("");
            DialogAddressV2.this.address = null;
            // The house and korpus adapters count a null list as zero rows, so these assignments
            // empty both spinners.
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
            // Looks up korpus entries for the house at this position in the list that
            // streetListener loaded.
            List<Address> korpusList = DBAddress.getAddressKorpus(getContext(), locale, homeAdapter.items.get(position));
            if (korpusList != null && korpusList.size() > 0) {
                korpus.setVisibility(View.VISIBLE);
                korpusAdapter.items = korpusList;
                korpus.setAdapter(korpusAdapter);
                // The first korpus entry becomes the address at once, so the selection is already
                // a korpus entry before korpusListener reports one.
                address = korpusList.get(0);
            } else {
                // Without korpus entries the house entry itself is the address;
                // korpusAdapter.items is left as it was here.
                korpus.setVisibility(View.GONE);
                address = homeAdapter.items.get(position);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private AdapterView.OnItemSelectedListener korpusListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The check keeps a stale or cleared list from throwing; when it fails, address keeps
            // its previous value.
            if (korpusAdapter.items != null && korpusAdapter.items.size() > position) {
                address = korpusAdapter.items.get(position);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private AdapterView.OnItemClickListener streetListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getAddress(position) maps the clicked suggestion back to its street entry; a null
            // house list leaves the home spinner empty because HomeAdapter counts null as zero.
            homeAdapter.items = DBAddress.getAddressHome(getContext(), locale, addressAdapter.getAddress(position));
            // Setting the adapter again makes the spinner show the newly loaded house list.
            home.setAdapter(homeAdapter);
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * Backs the type spinner with a plain array; the ArrayAdapter superclass is built without
     * objects, so getCount and both view methods read items directly, and items must not be null.
     */
    private class TypeAdapter extends ArrayAdapter<AddressType> {

        public AddressType[] items;

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated on each call; convertView is not reused.
            convertView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
            TextView tv = (TextView)convertView.findViewById(android.R.id.text1);
            tv.setText(items[position].getTitleRes());
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            TextView tv = (TextView)convertView.findViewById(android.R.id.text1);
            tv.setText(items[position].getTitleRes());
            return convertView;
        }

        public TypeAdapter(Context context, int resource, AddressType[] objects) {
            super(context, resource);
            items = objects;
        }
    }

    /**
     * Lists the houses of the chosen street, showing each entry's house value as text; a null list
     * stands for no street chosen and yields zero rows.
     */
    private class HomeAdapter extends ArrayAdapter<Address> {

        public List<Address> items;

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
            TextView tv = (TextView)convertView.findViewById(android.R.id.text1);
            tv.setText(String.valueOf(items.get(position).getHouse()));
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            TextView tv = (TextView)convertView.findViewById(android.R.id.text1);
            tv.setText(String.valueOf(items.get(position).getHouse()));
            return convertView;
        }

        public HomeAdapter(Context context, int resource, List<Address> objects) {
            super(context, resource);
            items = objects;
        }
    }

    /**
     * Follows the same pattern as HomeAdapter but shows each entry's korp value; a null list again
     * gives zero rows.
     */
    private class KorpusAdapter extends ArrayAdapter<Address> {

        public List<Address> items;

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
            TextView tv = (TextView)convertView.findViewById(android.R.id.text1);
            tv.setText(String.valueOf(items.get(position).getKorp()));
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            TextView tv = (TextView)convertView.findViewById(android.R.id.text1);
            tv.setText(String.valueOf(items.get(position).getKorp()));
            return convertView;
        }

        public KorpusAdapter(Context context, int resource, List<Address> objects) {
            super(context, resource);
            items = objects;
        }
    }

    public void setListener(OnAddressSelected l) {
        listener = l;
    }

    /**
     * Changes the locale for later database lookups only; the type list built in the constructor
     * is not rebuilt.
     */
    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public DialogAddressV2(Builder b, View v, Locale parLocale, OnAddressSelected onAddress) {
        // Title and custom view are set on the builder inside the super call, before the dialog is
        // created from it.
        super(b.title(R.string.search_address).customView(v, true));
        listener = onAddress;
        inflater = LayoutInflater.from(getContext());

        // The button, cancel and dismiss callbacks below all hide the soft keyboard first; any
        // failure there is printed and logged to Crashlytics, then swallowed so closing goes on.
        b.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                try {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        // The token is null when the street box is not attached to a window, and
                        // then there is no keyboard to hide.
                        IBinder token = autoStreet.getWindowToken();
                        if (token != null) {
                            imm.hideSoftInputFromWindow(token, 0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
                super.onPositive(dialog);
                // The listener gets address as it stands, which is null if no house was picked or
                // the type was changed afterwards.
                if (onAddress != null) {
                    onAddress.onAddressSelected(address);
                }
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                try {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        IBinder token = autoStreet.getWindowToken();
                        if (token != null) {
                            imm.hideSoftInputFromWindow(token, 0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
                super.onNegative(dialog);
            }
        });

        b.cancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                try {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        IBinder token = autoStreet.getWindowToken();
                        if (token != null) {
                            imm.hideSoftInputFromWindow(token, 0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        });

        b.dismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        IBinder token = autoStreet.getWindowToken();
                        if (token != null) {
                            imm.hideSoftInputFromWindow(token, 0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        });

        autoStreet = (AutoCompleteTextView)v.findViewById(R.id.address_text);
        // Starts with no street entries; the first type selection fills it.
        addressAdapter = new AddressAdapter(null, getContext());
        autoStreet.setAdapter(addressAdapter);
        autoStreet.setOnItemClickListener(streetListener);
        autoStreet.setOnEditorActionListener(this);

        type = (Spinner)v.findViewById(R.id.spinner_type);

        locale = parLocale;

        // The EN list has no PROSPEKT, so positions shift: six entries against seven, and position
        // 1 is BULVAR in EN but PROSPEKT otherwise.
        switch (parLocale) {
            case EN:
                typeAdapter = new TypeAdapter(getContext(), android.R.layout.simple_spinner_item, new AddressType[]{AddressType.STREET, AddressType.BULVAR,  AddressType.TRAKT, AddressType.SQUARE, AddressType.PEREULOK, AddressType.PROEZD});
                break;
            default:
                typeAdapter = new TypeAdapter(getContext(), android.R.layout.simple_spinner_item, new AddressType[]{AddressType.STREET, AddressType.PROSPEKT, AddressType.BULVAR,  AddressType.TRAKT, AddressType.SQUARE, AddressType.PEREULOK, AddressType.PROEZD});
                break;
        }
        type.setAdapter(typeAdapter);
        type.setOnItemSelectedListener(typeListener);

        home = (Spinner)v.findViewById(R.id.spinner_home);
        homeAdapter = new HomeAdapter(getContext(), android.R.layout.simple_spinner_item, null);
        home.setOnItemSelectedListener(homeListener);
        home.setAdapter(homeAdapter);

        korpus = (Spinner)v.findViewById(R.id.spinner_korpus);
        korpusAdapter = new KorpusAdapter(getContext(), android.R.layout.simple_spinner_item, null);
        korpus.setOnItemSelectedListener(korpusListener);
        korpus.setAdapter(korpusAdapter);
    }


    /**
     * Hides the keyboard before the normal stop work, guarded the same way as the button
     * callbacks.
     */
    @Override
    protected void onStop() {
        try {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                IBinder token = autoStreet.getWindowToken();
                if (token != null) {
                    imm.hideSoftInputFromWindow(token, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        super.onStop();
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle result = super.onSaveInstanceState();

        // Only the locale is saved, as its numeric id under the key locale; the selection and the
        // loaded lists are not.
        result.putInt("locale", locale.getId());

        return result;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            // Locale.getValue is the app enum's lookup from the saved id, not java.util.Locale.
            locale = Locale.getValue(savedInstanceState.getInt("locale"));
        }
    }

    /**
     * Returns the same selection the positive button reports, possibly null.
     */
    public Address getAddress() {
        return address;
    }

    public interface OnAddressSelected {
        void onAddressSelected(Address address);
    }

    /**
     * A soft-keyboard action arrives without an event and starts the search only for done or next.
     * A key event must carry IME_NULL and starts it on key down, while the matching non-down event
     * is consumed with true, so one press searches once.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;

        if (event == null) {
            if (actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_ACTION_NEXT) {
                return handled;
            }
        } else {
            if (actionId != EditorInfo.IME_NULL) {
                return handled;
            }
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }
        }
        searchButton();
        return handled;
    }

    /**
     * Does nothing unless both a listener, from the constructor or setListener, and a selection
     * exist; then it reports the address and closes the dialog.
     */
    private void searchButton() {
        if (listener != null && address != null) {
            listener.onAddressSelected(address);
            dismiss();
        }
    }
}
