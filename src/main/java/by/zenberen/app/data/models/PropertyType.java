/*
 * Holds one property definition of a category: id, display name, filter and multi-value flags,
 * sort order, a language flag and an optional list of allowed values. It is built either from
 * plain arguments or from a JSON object, through the org.json constructor or the Gson constructor.
 * Both JSON paths read the same keys, turn "Y" strings into true through
 * obtainPropertyBooleanField, and copy the VALUE array into possibleValues, which stays null when
 * VALUE is absent. possibleValuesToString joins values with a backslash, and the two static
 * methods split such a string back, one of them sorting the result.
 */
package by.zenberen.app.data.models;

import by.zenberen.app.core.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyType {

	private int id;
	private String name;
	private int categoryId;
	private boolean filterable;
	private boolean multiple;
	private int sortNumber;
	private boolean isEng; 
	
	/**
	 * Null when the source had no VALUE array; single entries may also be null.
	 */
	private String[] possibleValues;
	
	public PropertyType(
			int id, 
			String name,
			boolean filterable, 
			boolean multiple,
			String[] possibleValues, 
			int categoryId, 
			int sortNumber, 
			boolean isEng) {
		super();
		this.id = id;
		this.name = name;
		this.categoryId = categoryId;
		this.filterable = filterable;
		this.multiple = multiple;
		this.sortNumber = sortNumber;
		this.isEng = isEng;
		this.possibleValues = possibleValues;
	}	
	
	/**
	 * Creates a {@link PropertyType} from a {@link JSONObject} with the
	 * following structure.
	 * 
	 * 			JSONObject {
	 * 				ID : int
	 * 				NAME : string (or PROPERTY_NAME when NAME is empty)
	 * 				FILTRABLE : string
	 * 				MULTIPLE : string
	 * 				SORT : int
	 * 				ENG : int
	 * 				VALUE : JSONArray 
	 * 					0 : string
	 * 					1 : string
	 * 					...
	 * 					n : string
	 * 			}
	 *  
	 * @param jPropertyType The JSONObject representation of a property.
	 * @param categoryId The category that the property falls under.
	 * 
	 */

	@Deprecated
	public PropertyType(JSONObject jPropertyType, int categoryId) throws JSONException {
		super();
		try {
			id = jPropertyType.getInt("ID");
			
			String strJPropertyName = jPropertyType.optString("NAME");
			// optString yields an empty string for a missing NAME, so an empty or absent NAME
			// falls back to PROPERTY_NAME; getString throws if that key is missing too, and the
			// catch below rethrows it.
			if ( strJPropertyName.equals("") ) {
				strJPropertyName = jPropertyType.getString("PROPERTY_NAME");
			}
			name = strJPropertyName;
			
			this.categoryId = categoryId;
			// A missing FILTRABLE defaults to "N", which maps to false.
			filterable = obtainPropertyBooleanField( jPropertyType.optString("FILTRABLE", "N") );
			multiple = obtainPropertyBooleanField( jPropertyType.optString("MULTIPLE", "N") );
			sortNumber = jPropertyType.getInt("SORT");
			
			// Any ENG above zero counts, so ENG 2 gives true; a missing ENG defaults to 0 and
			// gives false.
			isEng = jPropertyType.optInt("ENG", 0) > 0; // 1 = eng

			if ( isEng && filterable ) {
				Log.i("PropertyType", "eng = "+jPropertyType);
			}
			
			JSONArray jPossibleValues = jPropertyType.optJSONArray("VALUE");
			if (jPossibleValues != null) {
				possibleValues = new String[jPossibleValues.length()];
				for (int j = 0; j < possibleValues.length; j++) {
					// Null array entries stay null here, matching the Gson constructor.
					possibleValues[j] = jPossibleValues.optString(j, null);
				}
			} else {
				possibleValues = null;
			}
			
		} catch (JSONException jsonExc) {
			Log.d("PropertyType instanse construcror.", "Failed to obtain data from "+jPropertyType.toString()+".");
			jsonExc.printStackTrace();
			// re-throw
			throw jsonExc;
		}
		
	}
	
	public PropertyType(JsonObject jPropertyType, int categoryId) throws JsonParseException {
		super();
		
		/* with gson we must check each element for null */
		JsonElement jsonElement; // for typecasting
		
		jsonElement = jPropertyType.get("ID");
		// ID is the only field whose absence makes this constructor throw.
		if ( jsonElement != null && !jsonElement.isJsonNull() ) {
			id = jsonElement.getAsInt();
		} else {
			throw new JsonParseException("jSon");
		}
		
		// Unlike the org.json constructor, an empty NAME string is kept; PROPERTY_NAME is used
		// only when NAME is absent or JSON null, and name becomes "" if both are.
		jsonElement = jPropertyType.get("NAME");
		if ( jsonElement != null && !jsonElement.isJsonNull() ) {
			name = jsonElement.getAsString();
		} else {
			jsonElement = jPropertyType.get("PROPERTY_NAME");
			if ( jsonElement != null && !jsonElement.isJsonNull() ) {
				name = jsonElement.getAsString();
			} else {
				name = "";
			}
		}
		
		this.categoryId = categoryId;
		
		jsonElement = jPropertyType.get("FILTRABLE");
		if ( jsonElement != null && !jsonElement.isJsonNull() ) {
			filterable = obtainPropertyBooleanField(jsonElement.getAsString()); 
		} else {
			filterable = false;
		}
		
		jsonElement = jPropertyType.get("MULTIPLE");
		if ( jsonElement != null && !jsonElement.isJsonNull() ) {
			multiple = obtainPropertyBooleanField( jsonElement.getAsString() );
		} else {
			multiple = false;
		}
		
		// With no SORT, sortNumber keeps its default of 0.
		jsonElement = jPropertyType.get("SORT");
		if ( jsonElement != null && !jsonElement.isJsonNull() ) {
			sortNumber = jsonElement.getAsInt();
		}
		
		jsonElement = jPropertyType.get("ENG");
		if ( jsonElement != null && !jsonElement.isJsonNull() ) {
			isEng = jsonElement.getAsInt() > 0;  // 1 = eng
		} else {
			isEng = false;
		}

		if ( isEng && filterable ) {
			Log.i("PropertyType", "eng = "+jPropertyType);
		}
		
		jsonElement = jPropertyType.get("VALUE");
		if ( jsonElement != null && !jsonElement.isJsonNull() ) {
			// Gson throws IllegalStateException here if VALUE is present but is not an array.
			JsonArray jPossibleValues = jsonElement.getAsJsonArray();
			possibleValues = new String[jPossibleValues.size()];
			for (int j = 0; j < possibleValues.length; j++) {
				String value = null;
				jsonElement = jPossibleValues.get(j);
				if ( jsonElement != null && !jsonElement.isJsonNull() ) { 
					value = jsonElement.getAsString();
				}
				possibleValues[j] = value;
			}
		} else {
			possibleValues = null;
		}
		
	}

	private boolean obtainPropertyBooleanField( String stringValue ) {
		// Only the exact string "Y" gives true; "y", "N" or "" give false.
		return stringValue.equals("Y"); // Y - 'yes'
	}

	public String possibleValuesToString(){
		StringBuilder result = new StringBuilder();
		for( String aValue : possibleValues ){
			// Null and empty values are skipped so they leave no empty slots between separators.
			if (aValue != null && aValue.length() > 0) {
				result.append(aValue);
				result.append("\\");
			}
		}
		// Drops the trailing separator: values {"a", "", "b"} build "a\b\" and return "a\b"; with
		// nothing appended the result is "".
		return result.length() > 0 ? result.substring(0, result.length() - 1) : result.toString();
	}
	
	/**
	 * Разбивает строку по символу '\', сортирует массив и возвращает массив строк.
	 * Массив отсортирован в порядке возрастания.
	 * */
	public static String[] possibleValuesFromStringSort(String possibleValues) {
		String[] result = null;
		
		if (possibleValues != null) {
			 // The Java literal is the regex for one backslash, so "a\b" splits into {"a", "b"};
			 // null input returns null.
			 result = possibleValues.split("\\\\");
		}
		/* Ensuring that the array of values will be sorted in ASC order */
		if (result != null) {
			// Natural String order is case-sensitive: {"b", "B", "a"} becomes {"B", "a", "b"}.
			Arrays.sort(result);
		}
		return result;
	}
	
	/**
	 * Разбивает строку по символу '\' и возвращает массив строк.
	 * */
	public static String[] possibleValuesFromString(String possibleValues) {
		String[] result = null;
			
		if (possibleValues != null) {
			// Keeps the stored order; split discards trailing empty strings, so "a\b\" gives {"a",
			// "b"}.
			result = possibleValues.split("\\\\");
		}
		
		return result;
	}
	
	/* Getters */
	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public boolean isFilterable() {
		return filterable;
	}

	public String[] getPossibleValues() {
		return possibleValues;
	}

	public boolean isMultiple() {
		return multiple;
	}

	public int getSortNumber() {
		return sortNumber;
	}

	public boolean isEng() {
		return isEng;
	}
	
	
}
