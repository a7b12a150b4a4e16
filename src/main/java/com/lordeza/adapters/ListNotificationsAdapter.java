/*
 * Lists notifications in the shared item_reponse layout. The date goes into the name field and the
 * HTML message into the text field, and the avatar and "see more" button are hidden.
 */
package com.lordeza.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.lordeza.nouabook.R;
import com.lordeza.object.AppController;

import java.util.ArrayList;

import org.json.JSONObject;

public class ListNotificationsAdapter extends BaseAdapter {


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
	public ListNotificationsAdapter(Context a, ArrayList<JSONObject> d) {
		data = d;
		inflater = LayoutInflater.from(a);
		c = a;
		imageLoader = AppController.getInstance().getImageLoader();
		
	}  
	
	@Override
	public View getView(final int position, View vi, ViewGroup parent) {

		vi = inflater.inflate(R.layout.item_reponse, null);
		
		try{
			
			JSONObject jo = data.get(position);
			
			// Both keys are required. If either is missing, the hiding below never runs, and the
			// row keeps the layout's default avatar and button.
			String date = jo.getString("date");
			
			String message = jo.getString("message");
			
			((TextView)vi.findViewById(R.id.txt)).setText(Html.fromHtml(message));
			((TextView)vi.findViewById(R.id.nom)).setText(Html.fromHtml(date));
			vi.findViewById(R.id.image_user).setVisibility(View.GONE);
			vi.findViewById(R.id.btn_voir_plus).setVisibility(View.GONE);
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
		return vi;
	}
}
