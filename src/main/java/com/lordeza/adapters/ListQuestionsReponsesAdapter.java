/*
 * Renders each question row. It shows the asker's name and avatar when present, the addressed
 * official's name when known, the HTML question text and a count of its answers. Missing optional
 * parts are tolerated, but "question" and "reponses" are required.
 */
package com.lordeza.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lordeza.nouabook.R;
import com.lordeza.object.AppController;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListQuestionsReponsesAdapter extends BaseAdapter {

	public ArrayList<JSONObject> data;
	LayoutInflater inflater;
	Context c;
	public ImageLoader imageLoader;


	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public int getCount() { 
		return data.size();
	}

	@Override
	public Object getItem(int pos) {
		// Returns the position, not the JSON item.
		return pos;
	}

	// Constructor
	public ListQuestionsReponsesAdapter(Context a, ArrayList<JSONObject> d) {    
		data = d; 
		inflater = LayoutInflater.from(a);
		c = a;
		imageLoader = AppController.getInstance().getImageLoader();

	}

	@Override
	public View getView(final int position, View vi, ViewGroup parent) {

		vi = inflater.inflate(R.layout.item_reponse, null);
		try{
			JSONObject json = data.get(position);

			// Required: if it is missing, nothing in the row is filled.
			final String question = json.getString("question");

			String nom ="";
			String prenom ="";
			String image_profile="";
			// Name and avatar are read only when "nom" exists. Otherwise the name line shows a
			// single space and image_profile stays empty.
			if(json.has("nom")){
				nom = json.getString("nom");
				prenom = json.getString("prenom");

				// Askers' images sit under the extra upload_cityoen path, unlike the officials'
				// images in the other adapters.
				image_profile = c.getString(R.string.URL_WEB)+c.getString(R.string.upload)+c.getString(R.string.upload_cityoen)+json.getString("image_profile");
			}
			
			// This inner try lets a missing or incomplete "elu_detail" only log, leaving the
			// receiver area at its layout visibility, while the rest of the row is still filled.
			try{
				JSONObject elu = json.getJSONObject("elu_detail");

				String nom_elu = elu.getString("nom");
				String prenom_elu = elu.getString("prenom");
				
				String full_name = nom_elu+" "+prenom_elu;
				// When both names are empty, " " trims to length 0, so the receiver area is not
				// shown.
				if(full_name.trim().length()>0){
					vi.findViewById(R.id.receiver).setVisibility(View.VISIBLE);
					((TextView)vi.findViewById(R.id.nom_elu)).setText(full_name);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			((TextView)vi.findViewById(R.id.nom)).setText(nom+" "+prenom);
			((TextView)vi.findViewById(R.id.txt)).setText(Html.fromHtml(question));
			// A missing "reponses" array throws after the name and text are set. The count label
			// and button then keep their defaults, and no avatar is loaded. For 3 answers the
			// label reads "3 réponses".
			JSONArray array = json.getJSONArray("reponses");
			((TextView) vi.findViewById(R.id.txt_voir_plus)).setText(array.length()+" réponses");
			vi.findViewById(R.id.btn_voir_plus). setVisibility(View.VISIBLE);

			final ImageView image = ((ImageView) vi.findViewById(R.id.image_user));

			imageLoader.get(image_profile,
					new ImageLoader.ImageListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					error.printStackTrace();

				}

				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					if (response.getBitmap() != null) {
						image.setImageBitmap(response.getBitmap());
					} 
				}  
			});


		}
		catch(Exception e){
			e.printStackTrace();
		}

		return vi;
	}
}
