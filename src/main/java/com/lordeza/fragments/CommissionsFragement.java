/*
 * Shows up to three commission labels, passed in as fragment arguments, by inflating one
 * item_commissions row per label into the layout's "linear" container. Nothing is added unless all
 * three keys are present, and each value gets a row only if it passes its own emptiness check.
 */
package com.lordeza.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordeza.nouabook.R;

public class CommissionsFragement extends Fragment{
    View myFragmentView;


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        myFragmentView = inflater.inflate(R.layout.fragment_commissions, container, false);

        Bundle arg = getArguments();

        LinearLayout linr = (LinearLayout)myFragmentView.findViewById(R.id.linear);

        // All three keys must exist together; if any one is missing, no row is shown, even for the
        // keys that are present.
        if(arg !=null && arg.containsKey("commission1") && arg.containsKey("commission2") && arg.containsKey("commission3")){
            String commission1 = arg.getString("commission1");
            String commission2 = arg.getString("commission2");
            String commission3 = arg.getString("commission3");
            // Besides null and the empty string, the four-character text "null" is also rejected,
            // so such a value produces no row.
            if(commission1 !=null && commission1.length()>0 && !commission1.equals("null")){
                // Inflated with a null parent, so the row's root layout attributes are not applied
                // and addView gives it the container's default layout params instead.
                View v = inflater.inflate(R.layout.item_commissions, null);
                ((TextView) v.findViewById(R.id.txt)).setText(commission1);
                linr.addView(v);
            }
            if(commission2 !=null && commission2.length()>0 && !commission2.equals("null")){
                View v = inflater.inflate(R.layout.item_commissions, null);
                ((TextView) v.findViewById(R.id.txt)).setText(commission2);
                linr.addView(v);
            }
            if(commission3 !=null && commission3.length()>0 && !commission3.equals("null")){
                View v = inflater.inflate(R.layout.item_commissions, null);
                ((TextView) v.findViewById(R.id.txt)).setText(commission3);
                linr.addView(v);
            }
        }

        return myFragmentView;
    }


}
