/*
 * Supplies one ViewPager page per official's answer. instantiateItem inflates item_reponse, fills
 * in "nom prenom" and the reply, loads the avatar and adds the page to the pager. It returns the
 * page view itself as the key, which isViewFromObject compares by identity and destroyItem
 * removes. Tapping a page opens DetailsEluActivity with the official's JSON.
 */
package com.lordeza.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lordeza.nouabook.DetailsEluActivity;
import com.lordeza.nouabook.R;
import com.lordeza.object.AppController;

import java.util.ArrayList;

import org.json.JSONObject;

public class PagerReponsesAdapter extends PagerAdapter {

	Context mContext;
	LayoutInflater mLayoutInflater;
	/**
	 * This empty list is replaced by the constructor argument, which is kept by reference.
	 */
	ArrayList<JSONObject> list = new ArrayList<JSONObject>();
	ImageLoader imageLoader;

	public PagerReponsesAdapter(Context context,  ArrayList<JSONObject> list) {
		this.mContext = context;
		// Obtains the same inflater that LayoutInflater.from would return.
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
		imageLoader = AppController.getInstance().getImageLoader();
	}

	@Override    
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		// Works because instantiateItem returns the page view itself as the key object.
		return view == object;
	}

	/**
	 * Uses the older overload that takes a View container; the container is cast to ViewPager
	 * below.
	 */
	@Override
	public Object instantiateItem(View container, final int position) {

		View itemView = mLayoutInflater.inflate(R.layout.item_reponse, null);

		try{
			JSONObject jo = list.get(position);

			JSONObject elu = jo.getJSONObject("elu_detail");
			String reponse = jo.getString("reponse");

			String nom = elu.getString("nom");
			String prenom = elu.getString("prenom");

			String image_profile = mContext.getString(R.string.URL_WEB)+mContext.getString(R.string.upload)+elu.getString("image_profile");


			((TextView)itemView.findViewById(R.id.nom)).setText(nom+" "+prenom);
			((TextView)itemView.findViewById(R.id.txt)).setText(reponse);

			final ImageView image = ((ImageView)itemView.findViewById(R.id.image_user));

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



			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) { 
					try{
						// The list is read again at tap time, so the current entry at this
						// position is opened, not the one shown when the page was built.
						JSONObject elu = list.get(position).getJSONObject("elu_detail");


						Bundle b=new Bundle();  
						// The official is sent as a JSON string together with the fixed int 3
						// under "position".
						b.putString("elu", elu.toString());
						b.putInt("position",3);
						Intent intent = new Intent(mContext, DetailsEluActivity.class);
						// NEW_TASK is set because mContext is only a Context.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
						intent.putExtras(b);
						mContext.startActivity(intent); 


					}catch(Exception e){
						e.printStackTrace();
					}

				} 
			}); 

			((ViewPager) container).addView(itemView,0); 


		}catch(Exception e){
			e.printStackTrace();
		}
		return itemView;        
	} 

	/**
	 * Removes the same view that instantiateItem added, using the object returned as its key.
	 */
	@Override 
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	} 

	/**
	 * No batching work is needed at the end of an update, so this is empty.
	 */
	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	/**
	 * Returning null means the pager keeps no adapter state across a restore; restoreState is
	 * accordingly empty.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

	/**
	 * No preparation is needed before pages are added or removed.
	 */
	@Override 
	public void startUpdate(View container) {
	}
}
