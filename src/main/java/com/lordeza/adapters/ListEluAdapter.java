/*
 * Shows one elected official per row from each item's "elu_detail" object. It writes "prenom nom",
 * then "(party , region)", and loads the profile picture through the shared Volley ImageLoader.
 */
package com.lordeza.adapters;

import android.content.Context;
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

import org.json.JSONObject;

public class ListEluAdapter extends BaseAdapter {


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
	public ListEluAdapter(Context a, ArrayList<JSONObject> d) {
		data = d;

		inflater = LayoutInflater.from(a);
		c=a;
		imageLoader = AppController.getInstance().getImageLoader();
	}

	@Override  
	public View getView(final int position, View vi, ViewGroup parent) {

		// A fresh view is inflated for every call; the recycled view is ignored.
		vi = inflater.inflate(R.layout.item_reponse, null);

		try{
			// A missing "elu_detail" or any of the five keys below throws. The exception is caught
			// at the end, the row keeps its layout defaults, and no image is requested.
			JSONObject elu = data.get(position).getJSONObject("elu_detail");

			String nom = elu.getString("nom");
			String prenom = elu.getString("prenom");
			// The URL is the string resources URL_WEB and upload joined directly with
			// image_profile; no separator is inserted.
			String image_profile = c.getString(R.string.URL_WEB)+c.getString(R.string.upload)+elu.getString("image_profile");
			String partie_politique = elu.getString("partie_politique_titre");
			String region = elu.getString("region_titre");

			((TextView)vi.findViewById(R.id.nom)).setText(prenom+" "+nom);
			((TextView)vi.findViewById(R.id.txt)).setText("("+partie_politique+" , "+region+")");

			final ImageView image = ((ImageView)vi.findViewById(R.id.image_user));

			imageLoader.get(image_profile,
					new ImageLoader.ImageListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							error.printStackTrace();

						}

						@Override
						public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
							// Null bitmaps, such as Volley's immediate answer for an image not yet
							// cached, are skipped.
							if (response.getBitmap() != null) {
								image.setImageBitmap(response.getBitmap());
							} 
						}  
					});

		}catch(Exception e){
			e.printStackTrace();
		}


		return vi;
	} 
}
