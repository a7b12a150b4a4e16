/*
 * Pages through pending questions in a ViewPager, one page per JSON record holding the asker's
 * name, the question text and a profile image name. instantiateItem inflates the page, fills it,
 * starts the image fetch, attaches a click handler and adds the page to the pager. The page view
 * itself serves as the key object, which isViewFromObject and destroyItem rely on. Tapping a page
 * opens DiscussionActivity with the question and the profile values held in default shared
 * preferences.
 */
package com.lordeza.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lordeza.nouabook.DiscussionActivity;
import com.lordeza.nouabook.R;
import com.lordeza.object.AppController;

import java.util.ArrayList;

import org.json.JSONObject;

public class QuestionsEnAttenteAdapter extends PagerAdapter
{
    Context mContext;
    LayoutInflater mLayoutInflater;
    /**
     * The constructor replaces this initial empty list with its argument, so the pager reads the
     * caller's list directly.
     */
    ArrayList<JSONObject> list = new ArrayList<>();
    ImageLoader imageLoader;

    public QuestionsEnAttenteAdapter(Context context, ArrayList<JSONObject> items)
    {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        list = items;
        imageLoader = AppController.getInstance().getImageLoader();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated view as the page key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.item_reponse, null);
        try
        {
            final JSONObject question = list.get(position);

            String nom = question.getString("nom");
            String prenom = question.getString("prenom");
            String str_question = question.getString("question");
            // The profile URL joins three resource strings before the image name, one segment more
            // than the photo URLs built in the list adapters.
            String image_profile = mContext.getString(R.string.URL_WEB)+mContext.getString(R.string.upload)+
                    mContext.getString(R.string.upload_cityoen)+question.getString("image_profile");

            ((TextView) itemView.findViewById(R.id.nom)).setText(nom+ " " + prenom);
            ((TextView) itemView.findViewById(R.id.txt)).setText(str_question);
            final ImageView imageView = (ImageView) itemView.findViewById(R.id.image_user);

            imageLoader.get(image_profile, new ImageLoader.ImageListener() {

                @Override
                public void onErrorResponse(VolleyError e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
                    // A first immediate call can carry a null bitmap before the download finishes;
                    // the check skips it.
                    if (imageContainer.getBitmap() != null)
                    {
                        imageView.setImageBitmap(imageContainer.getBitmap());
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    Bundle bundle = new Bundle();
                    // The whole question record is passed as JSON text, so the receiving activity
                    // has to parse it back.
                    bundle.putString("question", question.toString());

                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

                    // Missing preference entries come through as empty strings, not null, for all
                    // four values read here.
                    String last_name = sharedPreferences.getString(mContext.getString(R.string.last_name), "");
                    String first_name = sharedPreferences.getString(mContext.getString(R.string.first_name), "");
                    String image_profile = sharedPreferences.getString(mContext.getString(R.string.image_profile), "");
                    String code_elu = sharedPreferences.getString(mContext.getString(R.string.code_elu), "");

                    bundle.putString("nom", last_name);
                    bundle.putString("prenom", first_name);
                    bundle.putString("image", image_profile);
                    bundle.putString("code_elu", code_elu);

                    Intent intent = new Intent(mContext, DiscussionActivity.class);
                    // Starting an activity from a context that is not an Activity requires the
                    // new-task flag, and mContext is not guaranteed to be one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            });

            ViewPager vp = (ViewPager) container;
            // Adding the view to the pager is what makes the page appear; destroyItem later
            // removes this same view.
            vp.addView(itemView, 0);
        }
        catch (Exception e) {
            // If a key is missing, the exception skips the click handler and addView, and the
            // returned view is not attached to the pager.
            e.printStackTrace();
        }

        return itemView;
    }

    @Override
    public Parcelable saveState() {
        // Returning null saves no adapter state, and restoreState below ignores whatever it
        // receives.
        return null;
    }

    @Override
    public void startUpdate(View container) {

    }

    @Override
    public void finishUpdate(View container) {

    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }
}
