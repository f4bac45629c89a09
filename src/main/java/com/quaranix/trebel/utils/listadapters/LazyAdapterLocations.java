/*
 * Shows nearby places as list rows, with one position drawn in an expanded layout that adds a
 * large image. The row at Activity_Checkin.selected_position takes that layout only while its map
 * flag is false. Row fields come from per-place maps holding name, distance or vicinity, cost,
 * icon and image. GetRoutDistane asks a directions web service for the route length between two
 * points and writes it into a row's distance text through the shared Volley queue in Common.
 */
package com.quaranix.trebel.utils.listadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quaranix.trebel.Activity_Checkin;
import com.quaranix.trebel.R;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LazyAdapterLocations extends BaseAdapter implements LoadMoreListView.LoadMoreListAdapter {

    private ArrayList<HashMap<String, String>> data;
    /**
     * The inflater is static, so each new adapter replaces the one every instance uses.
     */
    private static LayoutInflater inflater = null;
    private final Context m_CNT_Context;
    private final BaseAdapter delegate;
    private Common mApp;

    public LazyAdapterLocations(Context context, ArrayList<HashMap<String, String>> songsList) {
        m_CNT_Context = context;
        // The application object must be a Common, or this cast throws.
        mApp = (Common) m_CNT_Context.getApplicationContext();
        data = songsList;
        delegate = this;
        inflater = (LayoutInflater) m_CNT_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi;
        // Reading Activity_Checkin's static state here means the selected row changes only when
        // the list is redrawn.
        if(position == Activity_Checkin.selected_position && !Activity_Checkin.map_visible){
            vi = inflater.inflate(R.layout.list_row_locations_selected, null);
            ImageView rl = (ImageView) vi.findViewById(R.id.imageViewAdv);
            TextView title = (TextView) vi.findViewById(R.id.title); // title
            TextView distance = (TextView) vi.findViewById(R.id.distance);
            ImageView iv = (ImageView) vi.findViewById(R.id.image); // image
            TextView cost = (TextView) vi.findViewById(R.id.click);
            HashMap<String, String> locations = data.get(position);
            title.setText(locations.get("name"));
            // The selected row shows the "vicinity" value where other rows show "distance".
            distance.setText(locations.get("vicinity"));
            // Cost must parse as a number; the cast truncates toward zero, so "12.7" shows as 12
            // and "-3.9" as -3.
            cost.setText(""+(int)Double.parseDouble(locations.get("cost")));

            String uri;

            uri = locations.get("icon");

            Glide.with(m_CNT_Context).load(uri).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv);
            // The large image falls back to the same ad drawable both while loading and on
            // failure.
            Glide.with(m_CNT_Context).load(locations.get("image"))
                    .placeholder(R.drawable.t_adv_ad)
                    .error(R.drawable.t_adv_ad)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(rl);

            title.setTypeface(Common.FC_PRIMARY_FONT);
            distance.setTypeface(Common.FC_SECONDARY_FONT);
            cost.setTypeface(Common.FC_SECONDARY_FONT);

            title.setTextColor(Common.FC_PRIMARY_COLOR);
            distance.setTextColor(Common.FC_PRIMARY_COLOR);
            cost.setTextColor(Common.FC_PRIMARY_COLOR);
        }else{
            vi = inflater.inflate(R.layout.list_row_locations, null);
            TextView title = (TextView) vi.findViewById(R.id.title); // title
            TextView distance = (TextView) vi.findViewById(R.id.distance);
            TextView cost = (TextView) vi.findViewById(R.id.click);
            ImageView iv = (ImageView) vi.findViewById(R.id.image); // image
            HashMap<String, String> locations = data.get(position);
            title.setText(locations.get("name"));
            distance.setText(locations.get("distance"));
            cost.setText(""+(int)Double.parseDouble(locations.get("cost")));

            String uri;

            uri = locations.get("icon");

            title.setTypeface(Common.FC_PRIMARY_FONT);
            distance.setTypeface(Common.FC_SECONDARY_FONT);
            cost.setTypeface(Common.FC_SECONDARY_FONT);

            title.setTextColor(Common.FC_PRIMARY_COLOR);
            distance.setTextColor(Common.FC_PRIMARY_COLOR);
            cost.setTextColor(Common.FC_PRIMARY_COLOR);

            // Unselected rows load only the small icon, cached on disk like the others.
            Glide.with(m_CNT_Context).load(uri).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv);
        }

        return vi;
    }

    public void GetRoutDistane(final View vi, double startLat, double startLong, double endLat, double endLong) {
        try {
            // The coordinates are concatenated as plain doubles to form the origin and destination
            // query values.
            String img_url = "http://maps.googleapis.com/maps/api/directions/json?origin=" + startLat + "," + startLong + "&destination=" + endLat + "," + endLong + "&sensor=false";
            StringRequest req = new StringRequest(img_url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        // Any status other than OK leaves the text untouched; a response without
                        // routes or legs throws JSONException, which is printed.
                        if (jsonObj.getString("status").equalsIgnoreCase("OK")) {
                            JSONArray routsArray = jsonObj.getJSONArray("routes");
                            // Only the first leg of the first route is used, and its distance text
                            // is taken as already formatted for display.
                            JSONObject routsObj = routsArray.getJSONObject(0);
                            JSONArray legsArray = routsObj.getJSONArray("legs");
                            JSONObject legsObj = legsArray.getJSONObject(0);
                            JSONObject disObj = legsObj.getJSONObject("distance");
                            String Distance = disObj.getString("text");

                            TextView distance = (TextView) vi.findViewById(R.id.distance);
                            // A "-NA-" placeholder is replaced outright; any other text gets the
                            // distance appended, so "5 min" becomes "5 min - 2.1 km".
                            if(distance.getText().toString().startsWith("-NA-")){
                                distance.setText(Distance);
                            }else {
                                distance.setText(distance.getText() + " - " + Distance);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Any request failure, not only a lost connection, goes to the
                            // application's no-internet handler.
                            mApp.NoInternetError(m_CNT_Context);
                        }
                    });
            // The request goes on the shared queue, and Volley calls the listeners on the main
            // thread, so touching the view there is allowed.
            Common.mRequestQueue.add(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // When this adapter is its own delegate, read from the list to avoid endless recursion
        return delegate == this ? data.get(position) : delegate.getItem(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports type 0, so no row is ever pinned by the check below.
        return 0;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 1;
    }
}
