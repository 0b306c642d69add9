/*
 * Lets the user pick an address in a chain of steps. The street-type spinner loads that type's
 * streets from DBAddress into the autocomplete field. Picking a street loads its houses into the
 * house spinner, and picking a house loads its korpus records into the korpus spinner. The shared
 * field address holds the current pick: the house and korpus listeners overwrite it and the type
 * listener clears it. The positive button returns it as the "address" extra with RESULT_OK, and
 * any other exit leaves RESULT_CANCELED. The locale read from the "local" preferences chooses the
 * list of street types and is passed to every database query.
 */
package by.zenberen.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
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
import by.zenberen.app.core.Log;
import by.zenberen.app.core.Utils;
import by.zenberen.app.core.enums.AddressType;
import by.zenberen.app.core.enums.Locale;
import by.zenberen.app.data.db.DBAddress;
import by.zenberen.app.data.models.Address;
import by.zenberen.app.page.adapters.AddressAdapter;

import java.util.List;

/**
 * Экран для выбора адреса. Позволяет ввести и найти адрес.
 */
public class AddressActivity extends ActionBarActivity implements TextView.OnEditorActionListener {

    /**
     * Its suggestions come from addressAdapter; tapping one is what fills the house spinner.
     */
    private AutoCompleteTextView autoStreet;
    private AddressAdapter addressAdapter;
    private Toolbar toolbar;

    private Spinner type;
    private Spinner home;
    private Spinner korpus;
    private HomeAdapter homeAdapter;
    private TypeAdapter typeAdapter;
    private KorpusAdapter korpusAdapter;
    /**
     * The current selection. It is null until a house is picked, is reset to null by a type
     * change, and is sent back as the result.
     */
    private Address address;
    private LayoutInflater inflater;
    /**
     * Read once in onCreate and passed to each DBAddress query, so streets, houses and korpus
     * records all come in the same language.
     */
    private Locale locale;

    public interface OnAddressSelected{
        void onAddressSelected(Address addres);
    }

    public AddressActivity(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that leaving by back or by finish() without the positive button reports
        // RESULT_CANCELED to the caller.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_address);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setLogo(R.drawable.ic_launcher_2);
            setSupportActionBar(toolbar);
        }

        SharedPreferences sp = Utils.getSharedPreferences(this, "local");
        // Falls back to an empty string when no language was saved; whatever the string is, it is
        // mapped through Locale.getValue.
        String lang = sp.getString("local", "");
        locale = Locale.getValue(lang);


        inflater = LayoutInflater.from(this);

        // Returns whatever address the house or korpus spinner last set; it is null until a house
        // has been selected, and again after another street type is chosen.
        findViewById(R.id.buttonDefaultPositive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("address", address);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        autoStreet = (AutoCompleteTextView) findViewById(R.id.address_text);
        // Starts with no streets; the type spinner's first selection event fills it.
        addressAdapter = new AddressAdapter(null, this);
        autoStreet.setAdapter(addressAdapter);
        autoStreet.setOnItemClickListener(streetListener);
        autoStreet.setOnEditorActionListener(this);

        type = (Spinner) findViewById(R.id.spinner_type);
        // The EN list has no PROSPEKT, so spinner positions mean different types per locale:
        // position 1 is BULVAR under EN but PROSPEKT otherwise. typeListener reads the type from
        // typeAdapter.items, so it stays correct either way.
        switch (locale){
            case EN:
                typeAdapter = new TypeAdapter(this, android.R.layout.simple_spinner_item, new AddressType[]{AddressType.STREET, AddressType.BULVAR, AddressType.TRAKT, AddressType.SQUARE, AddressType.PEREULOK, AddressType.PROEZD});
                break;
            default:
                typeAdapter = new TypeAdapter(this, android.R.layout.simple_spinner_item, new AddressType[]{AddressType.STREET, AddressType.PROSPEKT, AddressType.BULVAR, AddressType.TRAKT, AddressType.SQUARE, AddressType.PEREULOK, AddressType.PROEZD});
                break;
        }
        type.setAdapter(typeAdapter);
        type.setOnItemSelectedListener(typeListener);

        home = (Spinner) findViewById(R.id.spinner_home);
        // Built with a null list, which getCount turns into zero rows, so the house spinner is
        // empty until a street is chosen.
        homeAdapter = new HomeAdapter(this, android.R.layout.simple_spinner_item, null);
        home.setOnItemSelectedListener(homeListener);
        home.setAdapter(homeAdapter);

        korpus = (Spinner) findViewById(R.id.spinner_korpus);
        korpusAdapter = new KorpusAdapter(this, android.R.layout.simple_spinner_item, null);
        korpus.setOnItemSelectedListener(korpusListener);
        korpus.setAdapter(korpusAdapter);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // устанавливаем анимацию перехода
        overridePendingTransition(R.anim.page_activity_in, R.anim.page_activity_out);
    }

    @Override
    public void finish() {
        // The transition is set before super.finish() so the closing animation uses these
        // resources.
        overridePendingTransition(R.anim.page_activity_in, R.anim.page_activity_out);
        super.finish();
    }

    /**
     * The spinner also fires this for its initial selection, which loads the streets of the first
     * type. A new type clears the street text, the address and the house and korpus lists, since
     * they belong to the previous street.
     */
    private AdapterView.OnItemSelectedListener typeListener = new AdapterView.OnItemSelectedListener(){

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The chosen AddressType's id is the key for the street query, in the current locale.
            List<Address> streets = DBAddress.getStreet(getApplicationContext(), locale, typeAdapter.items[position].getId());
            if (streets == null){// такое вряд ли возможно,но разве застрахуешься)
                Toast.makeText(AddressActivity.this, R.string.error_loading_address, Toast.LENGTH_LONG).show();
            }
            addressAdapter.setAddresses(streets);
            Log.w("DialogAddress", "type = " +typeAdapter.items[position]);
            autoStreet.setText("");
            AddressActivity.this.address = null;
            homeAdapter.items = null;
            // The lists are swapped directly on the adapter fields rather than through
            // ArrayAdapter's own methods, so the spinners only learn of the change from these
            // notify calls.
            homeAdapter.notifyDataSetChanged();
            korpusAdapter.items = null;
            korpusAdapter.notifyDataSetChanged();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Picking a house looks up korpus records for it. If there are any, the korpus spinner is
     * shown and the address becomes the first korpus. If there are none, the spinner is hidden and
     * the house record itself becomes the address.
     */
    private AdapterView.OnItemSelectedListener homeListener = new AdapterView.OnItemSelectedListener(){

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            List<Address> korpusList = DBAddress.getAddressKorpus(getApplicationContext(), locale, homeAdapter.items.get(position));
            if (korpusList != null && korpusList.size() > 0){
                korpus.setVisibility(View.VISIBLE);
                korpusAdapter.items = korpusList;
                // Assigning the adapter again makes the spinner reload the replaced list.
                korpus.setAdapter(korpusAdapter);
                // Matches the spinner's first row, so the address is set even before the user
                // touches the korpus spinner.
                address = korpusList.get(0);
            }
            else {
                korpus.setVisibility(View.GONE);
                address = homeAdapter.items.get(position);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private AdapterView.OnItemSelectedListener korpusListener = new AdapterView.OnItemSelectedListener(){

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The bounds check covers a selection event arriving after the list was set to null or
            // replaced by a shorter one, for example after a type change.
            if (korpusAdapter.items != null && korpusAdapter.items.size() > position)
                address = korpusAdapter.items.get(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private AdapterView.OnItemClickListener streetListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked suggestion is turned into an Address by addressAdapter.getAddress, and
            // its houses are fetched for the current locale.
            homeAdapter.items = DBAddress.getAddressHome(getApplicationContext() ,locale, addressAdapter.getAddress(position));
            // Reassigning the adapter makes the house spinner reload the new list; its selection
            // event then goes on to the korpus lookup.
            home.setAdapter(homeAdapter);
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){

            }
        }
    };

    /**
     * May return null while no house has been chosen.
     */
    public Address getAddress() {
        return address;
    }

    /**
     * The super constructor gets no list, so ArrayAdapter's own storage stays empty. The count and
     * the rows come from the items array, and each row shows the type's title resource.
     */
    private class TypeAdapter extends ArrayAdapter<AddressType> {

        public AddressType[] items;

        public TypeAdapter(Context context, int resource, AddressType[] items) {
            super(context, resource);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused.
            convertView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);//spinner
            ((TextView)convertView.findViewById(android.R.id.text1)).setText(items[position].getTitleRes());
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);//spinner
            ((TextView)convertView.findViewById(android.R.id.text1)).setText(items[position].getTitleRes());
            return convertView;
        }
    }

    /**
     * Rows show each record's house number. Setting items to null empties the spinner, because
     * getCount then returns zero.
     */
    private class HomeAdapter extends ArrayAdapter<Address> {

        public List<Address> items;

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        public HomeAdapter(Context context, int resource, List<Address> items) {
            super(context, resource);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);//spinner
            ((TextView)convertView.findViewById(android.R.id.text1)).setText(String.valueOf(items.get(position).getHouse()));
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);//spinner
            ((TextView)convertView.findViewById(android.R.id.text1)).setText(String.valueOf(items.get(position).getHouse()));
            return convertView;
        }
    }

    /**
     * Same scheme as HomeAdapter, but the rows show the korp value of each record.
     */
    private class KorpusAdapter extends ArrayAdapter<Address> {

        public List<Address> items;

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        public KorpusAdapter(Context context, int resource, List<Address> items) {
            super(context, resource);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);//spinner
            ((TextView)convertView.findViewById(android.R.id.text1)).setText(String.valueOf(items.get(position).getKorp()));
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);//spinner
            ((TextView)convertView.findViewById(android.R.id.text1)).setText(String.valueOf(items.get(position).getKorp()));
            return convertView;
        }
    }

    /**
     * The soft keyboard's Done or Next arrives with a null event. It triggers the search but
     * returns false, so the default action for that key still runs.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (event == null) {
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                searchButton();
                return false;
            }
            return false;   // pass on to other listeners.
        } else if (actionId == EditorInfo.IME_NULL) {
            // "enter": search on key press, consume the key release
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }
            searchButton();
            return false;
        }
        return false;   // pass on to other listeners.
    }

    private void searchButton(){

    }


}
