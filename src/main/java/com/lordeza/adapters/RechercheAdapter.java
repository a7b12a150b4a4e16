/*
 * Shows search results as list rows, one per JSON record carrying a name, a first name, a region
 * and a photo file. getView inflates a new row and writes the full name and the region. It then
 * requests the photo through the app's Volley image loader and sets it once a bitmap comes back.
 * Records are read from the public data list on every call.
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

public class RechercheAdapter extends BaseAdapter
{
    LayoutInflater inflater;
    /**
     * Records are flat, with their keys at the top level, unlike the nested "elu_detail" form used
     * by the questions list.
     */
    public ArrayList<JSONObject> data;
    Context context;
    public ImageLoader imageLoader;

    public RechercheAdapter(Context context, ArrayList<JSONObject> data)
    {
        this.data = data;
        inflater = LayoutInflater.from(context);
        this.context = context;
        imageLoader = AppController.getInstance().getImageLoader();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int pos) {
        // Returns the position rather than the record; callers read the record through data.
        return pos;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        // A new row is inflated on every call, so the recycled view is replaced.
        view = inflater.inflate(R.layout.item_resultat_recherche, null);
        try
        {
            JSONObject jsonObject = data.get(position);
            String nom = jsonObject.getString("nom");
            String prenom = jsonObject.getString("prenom");
            String region_titre = jsonObject.getString("region_titre");
            // The URL is the web base plus the upload path plus "fichier_resize", concatenated as
            // is.
            String image = context.getString(R.string.URL_WEB)+context.getString(R.string.upload)+jsonObject.getString("fichier_resize");

            ((TextView) view.findViewById(R.id.nom_elu)).setText(nom+" "+prenom);
            ((TextView) view.findViewById(R.id.region_elu)).setText(region_titre);

            final ImageView imageView = (ImageView) view.findViewById(R.id.image);

            imageLoader.get(image, new ImageLoader.ImageListener() {

                @Override
                public void onErrorResponse(VolleyError e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
                    // An immediate response can have a null bitmap while the download is pending;
                    // it is skipped.
                    if (imageContainer.getBitmap() != null)
                    {
                        imageView.setImageBitmap(imageContainer.getBitmap());
                    }
                }
            });
        }
        catch (Exception e) {
            // A missing key leaves the row partly filled, with layout defaults in the fields that
            // were not reached.
            e.printStackTrace();
        }

        return view;
    }
}
