/*
 * Feeds a list with one row per JSON record, each describing an elected official through a nested
 * "elu_detail" object plus question and answer counts. getView builds a new row from the record at
 * that position and writes the name, the party and region, and both counts. It then asks the app's
 * Volley image loader for the photo and sets it when a bitmap arrives. Records are read from the
 * public data list on every call, so changes to it show on the next redraw.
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

public class PlusDeQuestionsAdapter extends BaseAdapter
{
    LayoutInflater inflater;
    /**
     * Each element must hold "elu_detail", "nb_question" and "nb_reponse"; getCount returns the
     * size of this list.
     */
    public ArrayList<JSONObject> data;
    Context context;
    public ImageLoader imageLoader;

    public PlusDeQuestionsAdapter(Context context, ArrayList<JSONObject> data)
    {
        this.data = data;
        inflater = LayoutInflater.from(context);
        this.context = context;
        // The loader is taken from the AppController instance rather than built here.
        imageLoader = AppController.getInstance().getImageLoader();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int pos) {
        // Returns the position itself, not the record; the record is reached through
        // data.get(pos).
        return pos;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        // Each call inflates a new row and overwrites the view passed in, so nothing from an
        // earlier record carries over.
        view = inflater.inflate(R.layout.item_elu_q_r, null);
        try
        {
            JSONObject item = data.get(position);
            JSONObject jsonObject = item.getJSONObject("elu_detail");
            String nom = jsonObject.getString("nom");
            String prenom = jsonObject.getString("prenom");
            String partie_politique_titre = jsonObject.getString("partie_politique_titre");
            String region_titre = jsonObject.getString("region_titre");
            // org.json's getString turns a JSON null into the text "null". The count setters below
            // show "0" for that case, so a null nb_question displays "0" while "5" stays "5".
            String nb_question = item.getString("nb_question");
            String nb_reponse = item.getString("nb_reponse");
            // The photo URL is the web base, then the upload path, then the record's file name,
            // joined with no separator added here.
            String image = context.getString(R.string.URL_WEB)+context.getString(R.string.upload)+jsonObject.getString("fichier_resize");

            ((TextView) view.findViewById(R.id.nom)).setText(nom+" "+prenom);
            ((TextView) view.findViewById(R.id.txt)).setText("("+partie_politique_titre+", "+region_titre+")");
            ((TextView) view.findViewById(R.id.nbr_ques)).setText(nb_question.equals("null")?"0":nb_question);
            ((TextView) view.findViewById(R.id.nbr_rep)).setText(nb_reponse.equals("null")?"0":nb_reponse);

            final ImageView imageView = (ImageView) view.findViewById(R.id.image);

            imageLoader.get(image, new ImageLoader.ImageListener() {

                @Override
                public void onErrorResponse(VolleyError e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
                    // Volley may call onResponse at once with a cached bitmap or with null, then
                    // again after the download; the null check skips the empty call.
                    if (imageContainer.getBitmap() != null)
                    {
                        imageView.setImageBitmap(imageContainer.getBitmap());
                    }
                }
            });
        }
        catch (Exception e) {
            // A missing key or wrong type throws JSONException. The row is still returned, with
            // the fields set before the failure and layout defaults for the rest.
            e.printStackTrace();
        }

        return view;
    }
}
