package by.zenberen.app.data.models;

import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A review of an element. Which fields are set depends on the constructor used.
 */
public class ReviewModel {
	
	private int elementId;
	private String name;
	private String text;
	private String time;
	
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
	private float rating;
	private int topicId;
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public float getRating() {
		return rating;
	}

	public void setRating(float rating) {
		this.rating = rating;
	}
	
	public int getElementId() {
		return elementId;
	}

	public void setElementId(int elementId) {
		this.elementId = elementId;
	}

	public int getTopicId() {
		return topicId;
	}

	public void setTopicId(int topicId) {
		this.topicId = topicId;
	}

	/**
	 * 
	 * Creates a new review for a given element and topic.
	 */
	public ReviewModel(String name, String text, float rating, int elementId, int topicId) {
		super();
		this.name = name;
		this.text = text;
		this.rating = rating;
		this.elementId = elementId;
		this.topicId = topicId;
	}
	
	/**
	 * 
	 * Creates a review with its creation date.
	 * @param name author name
	 * @param text review text
	 * @param rating review rating
	 * @param time creation date
	 */
	public ReviewModel(String name, String text, float rating, String time) {
		super();
		this.name = name;
		this.text = text;
		this.rating = rating;
		this.time = time;
	}
	
	/**
	 * Restores a review from a bundle created by {@link #generateBundle()}.
	 * @param savedInstanceState
	 */
	public ReviewModel(Bundle savedInstanceState){
		// Keys must match generateBundle. time is never stored there, so it stays null after a
		// restore.
		this.name = savedInstanceState.getString("name");
		this.text = savedInstanceState.getString("text");
		this.rating = savedInstanceState.getFloat("rating");
		this.elementId = savedInstanceState.getInt("elementId");
		this.topicId = savedInstanceState.getInt("topicId");
	}
	
	
	/* 
	 * Обрабатывает полученные JSON-данные отзыва
	 */
	@Deprecated 
	public ReviewModel(JSONObject jReview) throws JSONException{
			// Each of these getString calls throws JSONException when its key is missing.
			this.name = jReview.getString("AUTHOR_NAME");
			this.text = jReview.getString("POST_MESSAGE");
			this.time = jReview.getString("POST_DATE");
			// optDouble yields NaN when RATIO is missing or not numeric, whereas the Gson
			// constructor uses 0.
			this.rating = (float) jReview.optDouble("RATIO");
	}
	
	public ReviewModel( JsonObject jReview ) throws JsonParseException {
		
		JsonElement jsonElement;
		
		// Missing or null keys leave name, text and time null.
		jsonElement = jReview.get("AUTHOR_NAME");
		if ( jsonElement != null && !jsonElement.isJsonNull() ) {
			this.name = jsonElement.getAsString();
		}
		
		jsonElement = jReview.get("POST_MESSAGE");
		if ( jsonElement != null && !jsonElement.isJsonNull() ) {
			this.text = jsonElement.getAsString();
		}
	
		jsonElement = jReview.get("POST_DATE");
		if ( jsonElement != null && !jsonElement.isJsonNull() ) {
			this.time = jsonElement.getAsString();
		}
		
		jsonElement = jReview.get("RATIO");
		if ( jsonElement != null && !jsonElement.isJsonNull() ) {
			// getAsFloat throws on non-numeric strings or non-primitive elements, and the rating
			// then falls back to 0.
			try {
				this.rating = jsonElement.getAsFloat();
			} catch (Exception e) {
				this.rating = 0;
			}
		} else {
			this.rating = 0;
		}
		
	}
	
	/**
	 * Stores the review fields into a bundle so it can be restored later.
	 * @return bundle with the review fields
	 */
	public Bundle generateBundle(){
		// time is not written, so a review restored from this bundle has no date.
		Bundle bun = new Bundle();
			bun.putFloat("rating", this.rating);
			bun.putInt("elementId", this.elementId);
			bun.putInt("topicId", this.topicId);
			bun.putString("name", this.name);
			bun.putString("text", this.text);
		
		return bun;
		
	}
}
