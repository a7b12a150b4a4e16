/*
 * Binds chat-style JSON messages to list rows. getView inflates a new row for each position and
 * fills in the date, the sender's name and the HTML message. It then shows the text, audio or
 * video area according to the "type" field. For video rows, a background thread pulls a frame from
 * the remote file through retriveVideoFrameFromVideo and posts it to the row's ImageView. Rows
 * after the first also get a play button that opens VideoActivity with the same URL. Avatars come
 * through the shared Volley ImageLoader.
 */
package com.lordeza.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lordeza.nouabook.R;
import com.lordeza.nouabook.VideoActivity;
import com.lordeza.object.AppController;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscussionAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied: getCount reads its size on every call, so changes the caller
	 * makes to this list appear the next time the list view asks for rows.
	 */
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
		// Returns the boxed position, not the JSON message, so callers that need the message must
		// read data directly.
		return pos;
	}
	
	// Constructor
	public DiscussionAdapter(Context a, ArrayList<JSONObject> d) {
		data = d;

		inflater = LayoutInflater.from(a);
		c = a;
		imageLoader = AppController.getInstance().getImageLoader();

	}

	@Override
	public View getView(final int position, View vi, ViewGroup parent) {

		// the first item uses the left-aligned layout, the rest the right-aligned one
		if(position == 0){
			// The recycled view passed in is always discarded, so no row carries visibility or
			// listeners over from another message.
			vi = inflater.inflate(R.layout.item_discussion_left, null);
		}else{
			vi = inflater.inflate(R.layout.item_discussion_right, null);
		}
		try{

			final JSONObject question = data.get(position);

			Log.e("question = ", question.toString());
			// These five keys are required: a missing one throws JSONException, which is caught at
			// the end, and the row is returned with only the layout's defaults.
			String message = question.getString("message");
			String nom = question.getString("nom");
			String prenom = question.getString("prenom");
			String url_image = question.getString("url_image");
			String date = question.getString("date");
			// "type" and "file" are optional. With the default "", none of the three branches
			// below matches, and every area keeps its layout visibility.
			String type = "";
			if(question.has("type")){
				type = question.getString("type");
			}
			String file = "";
			if(question.has("file")){
				 file = question.getString("file");

			}

			((TextView)vi.findViewById(R.id.date)).setText(date);
			((TextView)vi.findViewById(R.id.nom)).setText(nom+" "+prenom);
			((TextView)vi.findViewById(R.id.message)).setText(Html.fromHtml(message));
			
			// "0" shows text only, "1" the audio area only, and "2" the video area only.
			if(type.equals("0")){
				vi.findViewById(R.id.message).setVisibility(View.VISIBLE);
				vi.findViewById(R.id.relative_video).setVisibility(View.GONE);
				vi.findViewById(R.id.relative_audio).setVisibility(View.GONE);
				
			}
			if(type.equals("1")){
				vi.findViewById(R.id.message).setVisibility(View.GONE);
				vi.findViewById(R.id.relative_video).setVisibility(View.GONE);
				vi.findViewById(R.id.relative_audio).setVisibility(View.VISIBLE);
				
			}
			if(type.equals("2")){
				vi.findViewById(R.id.message).setVisibility(View.GONE);
				vi.findViewById(R.id.relative_video).setVisibility(View.VISIBLE);
				vi.findViewById(R.id.relative_audio).setVisibility(View.GONE);
				
				 final ImageView image_video = ((ImageView)vi.findViewById(R.id.image_video));
				 // A one-element array lets the inner Runnable store its result, because captured
				 // locals must be final.
				 final Bitmap[] thumb = {null};
				 try {
					// the video thumbnail is fetched off the UI thread
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								String file = question.getString("file");
								// The URL is the string resources URL_WEB, upload and upload_video
								// joined with the file name; no separator is added.
								String url = c.getString(R.string.URL_WEB)+c.getString(R.string.upload)+c.getString(R.string.upload_video)+file; 
								
								 thumb[0] = retriveVideoFrameFromVideo(url);
								 // post() hands the bitmap to the UI thread, since views must not
								 // be touched from this worker thread.
								 image_video.post(new Runnable() {
									
									@Override
									public void run() {
										 if(thumb[0]!=null){
											 image_video.setImageBitmap(thumb[0]);
										 }
									}
								});
							} 
							catch (Exception e) {
							}
							catch (Throwable e) {
								// retriveVideoFrameFromVideo throws a plain Throwable, which skips
								// the Exception clause and lands here. A JSONException from
								// getString is swallowed silently by the empty clause above.
								e.printStackTrace();
							}
							
						}
					}).start();
				} catch (Throwable e1) {
					e1.printStackTrace();
				}
				 
								
			}
			
			// The first row never gets a click listener. Every later row does, whatever its type.
			if(position>0){
				vi.findViewById(R.id.btn_play_video).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							String file = question.getString("file");
							String url = c.getString(R.string.URL_WEB)+c.getString(R.string.upload)+c.getString(R.string.upload_video)+file;

							Log.e("ssssss" , url);
							// An empty file name opens nothing; a missing "file" key throws and is
							// printed.
							if (file.length() > 0) {
								Intent intent = new Intent(c, VideoActivity.class);
								Bundle bundle=new Bundle();
								bundle.putString("url", url);
								intent.putExtras(bundle);
								// NEW_TASK is set because c is only a Context, and it may not be
								// an Activity.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								c.startActivity(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}

			final ImageView image = ((ImageView) vi.findViewById(R.id.image));
			// url_image is used exactly as received, without the upload prefix the video URL gets.
			imageLoader.get(url_image,
					new ImageLoader.ImageListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							error.printStackTrace();

						}

						@Override
						public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
							// Volley's ImageLoader may first answer immediately with a null bitmap
							// when the image is not cached. That case is skipped.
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


	/**
	 * Opens the video at videoPath, returns the frame chosen by getFrameAtTime() with no time
	 * argument, or null if none is returned. Any Exception is rethrown as a Throwable carrying its
	 * message, and the retriever is released in finally on both paths.
	 */
	public static Bitmap retriveVideoFrameFromVideo(String videoPath) throws Throwable
	{
		Bitmap bitmap = null;
		MediaMetadataRetriever mediaMetadataRetriever = null;
		try
		{
			mediaMetadataRetriever = new MediaMetadataRetriever();
			// From API 14, the overload that takes a header map, here empty, is used; older
			// versions fall back to the path-only call.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				mediaMetadataRetriever.setDataSource(videoPath, new HashMap<String, String>());
			else
				mediaMetadataRetriever.setDataSource(videoPath);
			bitmap = mediaMetadataRetriever.getFrameAtTime();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			throw new Throwable("Exception in retriveVideoFrameFromVideo(String videoPath)"+ e.getMessage());
		} 
		finally 
		{
			if (mediaMetadataRetriever != null) 
			{
				mediaMetadataRetriever.release();
			}
		}
		return bitmap;
	}

	
}
