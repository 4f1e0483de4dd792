/*
 * Builds an import/export form whose description and code fields suggest values downloaded with
 * Volley each time the view is created. onCreateView queues the request through allResponse, binds
 * adapters to the shared lists and shows a progress dialog; Volley later delivers the response or
 * error on the main thread, where the lists are filled and the dialog is dismissed. A radio group
 * swaps both fields between the desc/hsn lists and the desctwo/hsntwo lists. The lists are not
 * cleared here, so entries from an earlier view creation remain in them.
 */
package com.galratec.www.calculategst;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImportExportFragment extends Fragment {
    /**
     * Filled from the "desc" array; sacList takes "hsn", desc_tw "desctwo" and sac_tw "hsntwo",
     * each in response order.
     */
    List<String> responseList = new ArrayList<String>();
    List<String> sacList = new ArrayList<String>();
    List<String> desc_tw = new ArrayList<String>();
    List<String> sac_tw = new ArrayList<String>();

    /**
     * The same domestic endpoint DomesticFragment uses; only the four description and code arrays
     * are read here, and "supplier" is ignored.
     */
    private static final String GET_RESPONSE = "http://gst-api.example/index.php?option=com_android_api&task=apis.jsonDomestic";
    /**
     * Assigned in onCreateView after the request is queued; the success and error listeners both
     * dismiss it.
     */
    private ProgressDialog pdia;

    /**
     * RequiresApi only makes lint flag calls from code that may run below API 23; it adds no
     * runtime check.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.import_export,null);
        RadioGroup radioGroup = v.findViewById(R.id.group2);
       // The request is queued before the dialog exists; this works because Volley posts its
       // callbacks to the main thread, which cannot run them until onCreateView returns and pdia
       // is set.
       allResponse();
        AutoCompleteTextView desc = v.findViewById(R.id.editText7);
        AutoCompleteTextView sac = v.findViewById(R.id.editText6);
        // The adapters wrap the lists themselves, so entries appended in onResponse back the
        // suggestions once they arrive.
        ArrayAdapter<String> adapter_desc = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line,responseList);
        desc.setThreshold(1);
        desc.setAdapter(adapter_desc);

        ArrayAdapter<String> adapter_sac = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line,sacList);
        sac.setThreshold(1);
        sac.setAdapter(adapter_sac);

        pdia = new ProgressDialog(getActivity());
        pdia.setMessage("Loading...");
        pdia.show();


        radioGroup.setOnCheckedChangeListener(new  RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    // Restores the first pair by binding fresh adapters over responseList and
                    // sacList; text already typed stays.
                    case R.id.radioButton6:
                        ArrayAdapter<String> adapterdesc = new ArrayAdapter<String>(getActivity() ,android.R.layout.simple_dropdown_item_1line,responseList);
                        adapterdesc.notifyDataSetChanged();
                        desc.setThreshold(1);
                        desc.setAdapter(adapterdesc);

                        ArrayAdapter<String> adaptersac = new ArrayAdapter<String>(getActivity() ,android.R.layout.simple_dropdown_item_1line,sacList);
                        adaptersac.notifyDataSetChanged();
                        sac.setThreshold(1);
                        sac.setAdapter(adaptersac);
                        break;
                    // Switches both fields to the second pair, desc_tw and sac_tw.
                    case R.id.radioButton5:
                        ArrayAdapter<String> adapterdesctwo = new ArrayAdapter<String>(getActivity() ,android.R.layout.simple_dropdown_item_1line,desc_tw);
                        adapterdesctwo.notifyDataSetChanged();
                        desc.setThreshold(1);
                        desc.setAdapter(adapterdesctwo);

                        ArrayAdapter<String> adaptersactwo = new ArrayAdapter<String>(getActivity() ,android.R.layout.simple_dropdown_item_1line,sac_tw);
                        adaptersactwo.notifyDataSetChanged();
                        sac.setThreshold(1);
                        sac.setAdapter(adaptersactwo);
                        break;
                }
            }
        });
        return v;
    }



    /**
     * Builds a GET StringRequest for GET_RESPONSE and adds it to a new queue; success parses four
     * arrays into the lists, failure shows a toast, and both paths close the dialog.
     */
    private void allResponse() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, GET_RESPONSE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("refff",response);
                        try {
                            // Expects a root object such as
                            // {"desc":["A"],"hsn":["1"],"desctwo":["B"],"hsntwo":["2"]}, which
                            // appends A, 1, B and 2 to the four lists in turn.
                            JSONObject jsonRootObject = new JSONObject(response);
                            JSONArray jsonarray = jsonRootObject.optJSONArray("desc");
                            JSONArray hsn_sac = jsonRootObject.optJSONArray("hsn");
                            JSONArray desc_sec = jsonRootObject.optJSONArray("desctwo");
                            JSONArray hsn_sec = jsonRootObject.optJSONArray("hsntwo");

                            for(int i=0; i < jsonarray.length(); i++){

                                String strValue = jsonarray.getString(i);

                                responseList.add(strValue);

                            }

                            for(int i=0; i < hsn_sac.length(); i++){

                                String hsn_val = hsn_sac.getString(i);

                                sacList.add(hsn_val);

                            }

                            // The arrays are copied in order, so a JSONException part way keeps
                            // the lists already filled and leaves the rest unchanged.
                            for(int i=0; i < desc_sec.length(); i++){

                                String and_desc = desc_sec.getString(i);

                                desc_tw.add(and_desc);

                            }
                            for(int i=0; i < hsn_sec.length(); i++){

                                String and_sac = hsn_sec.getString(i);

                                sac_tw.add(and_sac);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Placed after the catch so the dialog closes even when parsing throws a
                        // JSONException.
                        pdia.dismiss();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Shows the VolleyError's string form, which names the error class, for
                        // example a timeout or a missing connection.
                        Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
                        pdia.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

        };

        // newRequestQueue creates and starts a new queue with its own worker threads on every
        // call.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);

    }
}
