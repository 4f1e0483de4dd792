/*
 * Builds a domestic form whose description, code and two state fields suggest values from lists
 * downloaded each time the view is created. onCreateView empties the five shared lists, starts
 * RequestTask on the domestic JSON endpoint and binds adapters to those lists at once, so they are
 * empty until the task fills them. A radio group swaps the description and code fields between the
 * desc/hsn lists and the desctwo/hsntwo lists, while both state fields draw on the supplier list.
 * A progress dialog is shown in onPreExecute and dismissed in onPostExecute around the download.
 */
package com.galratec.www.calculategst;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.RadioGroup;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.StatusLine;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DomesticFragment extends Fragment {
    /**
     * Filled by RequestTask. The adapters wrap these same list instances, so entries added after
     * binding still back the dropdowns. They are cleared before each download, so another download
     * does not append duplicates.
     */
    List<String> responseList = new ArrayList<String>();
    /**
     * Holds the "hsn" array entries, in response order, shown by the code field while the first
     * radio option is active.
     */
    List<String> sacList = new ArrayList<String>();
    /**
     * Holds the "desctwo" entries, shown by the description field after the radioButton option is
     * checked.
     */
    List<String> desc_two = new ArrayList<String>();
    /**
     * Holds the "hsntwo" entries, paired with desc_two for the second radio option.
     */
    List<String> sac_two = new ArrayList<String>();
    /**
     * Holds the "supplier" entries; both the supplier and the customer state fields suggest from
     * this one list.
     */
    List<String> state = new ArrayList<String>();
    /**
     * Created in onPreExecute and dismissed in onPostExecute; both run on the UI thread, so they
     * reach the same dialog through this field.
     */
    private ProgressDialog pdia;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.domestic_layout,null);
        RadioGroup radioGroup = v.findViewById(R.id.group3);
        final AutoCompleteTextView desc = v.findViewById(R.id.editText2);
        AutoCompleteTextView sac = v.findViewById(R.id.editText);
        AutoCompleteTextView supplierState = v.findViewById(R.id.editText4);
        AutoCompleteTextView customerState = v.findViewById(R.id.editText3);
        // The clearing runs before execute() so nothing the new task adds can be wiped by it.
        responseList.clear();
        sacList.clear();
        desc_two.clear();
        sac_two.clear();
        state.clear();
        // execute() returns at once and runs doInBackground on a worker thread, so the adapters
        // bound below start out over empty lists.
        new RequestTask().execute("http://gst-api.example/index.php?option=com_android_api&task=apis.jsonDomestic");
        ArrayAdapter<String> adapterdesc = new ArrayAdapter<String>(getActivity() ,android.R.layout.simple_dropdown_item_1line,responseList);
        // A threshold of 1 makes suggestions appear after the first typed character.
        desc.setThreshold(1);
        desc.setAdapter(adapterdesc);
        ArrayAdapter<String> adaptersac = new ArrayAdapter<String>(getActivity() ,android.R.layout.simple_dropdown_item_1line,sacList);
        sac.setThreshold(1);
        sac.setAdapter(adaptersac);
        ArrayAdapter<String> adaptersupplier = new ArrayAdapter<String>(getActivity() ,android.R.layout.simple_dropdown_item_1line,state);
        supplierState.setThreshold(1);
        supplierState.setAdapter(adaptersupplier);
        // The customer field gets its own adapter over the same state list, so each field filters
        // on its own text while offering the same entries.
        ArrayAdapter<String> adaptercustomer = new ArrayAdapter<String>(getActivity() ,android.R.layout.simple_dropdown_item_1line,state);
        customerState.setThreshold(1);
        customerState.setAdapter(adaptercustomer);

        radioGroup.setOnCheckedChangeListener(new  RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    // Restores the first pair: new adapters over responseList and sacList replace
                    // the current ones, while the text already typed in the fields stays.
                    case R.id.radioButton2:
                        ArrayAdapter<String> adapterdesc = new ArrayAdapter<String>(getActivity() ,android.R.layout.simple_dropdown_item_1line,responseList);
                        adapterdesc.notifyDataSetChanged();
                        desc.setThreshold(1);
                        desc.setAdapter(adapterdesc);

                        ArrayAdapter<String> adaptersac = new ArrayAdapter<String>(getActivity() ,android.R.layout.simple_dropdown_item_1line,sacList);
                        adaptersac.notifyDataSetChanged();
                        sac.setThreshold(1);
                        sac.setAdapter(adaptersac);
                        break;
                    // Switches the description and code fields to the second pair, desc_two and
                    // sac_two, leaving the state fields unchanged.
                    case R.id.radioButton:
                        ArrayAdapter<String> adapterdesctwo = new ArrayAdapter<String>(getActivity() ,android.R.layout.simple_dropdown_item_1line,desc_two);
                        adapterdesctwo.notifyDataSetChanged();
                        desc.setThreshold(1);
                        desc.setAdapter(adapterdesctwo);

                        ArrayAdapter<String> adaptersactwo = new ArrayAdapter<String>(getActivity() ,android.R.layout.simple_dropdown_item_1line,sac_two);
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
     * Downloads the JSON at the single URL it is given and fills the fragment's lists from it; the
     * result passed to onPostExecute is the raw body.
     */
    class RequestTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... uri) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response;
            // Stays null unless a 200 response body is read, so onPostExecute receives null for
            // other statuses and for failures before the read.
            String responseString = null;
            try {
                response = httpclient.execute(new HttpGet(uri[0]));
                StatusLine statusLine = response.getStatusLine();
                // Only status 200 is parsed; any other status closes the content stream and throws
                // an IOException that the catch below takes, leaving all lists empty.
                if (statusLine.getStatusCode() == 200) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    responseString = out.toString();
                    out.close();
                    Log.d("aaa", responseString);
                    // Expects one root object holding string arrays; for example
                    // {"desc":["A","B"],"hsn":["1","2"]} gives responseList [A, B] and sacList [1,
                    // 2], index for index.
                    JSONObject jsonRootObject = new JSONObject(responseString);
                    JSONArray jsonarray = jsonRootObject.optJSONArray("desc");
                    JSONArray hsn_sac = jsonRootObject.optJSONArray("hsn");
                    JSONArray desc_sec = jsonRootObject.optJSONArray("desctwo");
                    JSONArray hsn_sec = jsonRootObject.optJSONArray("hsntwo");
                    JSONArray supplier_state  = jsonRootObject.optJSONArray("supplier");


                    // The arrays are copied in this fixed order, so a JSONException part way
                    // leaves the lists filled so far and the later ones empty.
                    for (int i = 0; i < jsonarray.length(); i++) {
                        String strValue = jsonarray.getString(i);

                        responseList.add(strValue);

                    }

                    for (int i = 0; i < hsn_sac.length(); i++) {
                        String hsn_val = hsn_sac.getString(i);

                        sacList.add(hsn_val);

                    }
                    for (int i = 0; i < desc_sec.length(); i++) {
                        String and_desc = desc_sec.getString(i);

                        desc_two.add(and_desc);

                    }

                    for (int i = 0; i < hsn_sec.length(); i++) {
                        String and_sac = hsn_sec.getString(i);

                        sac_two.add(and_sac);

                    }

                    for (int i = 0; i < supplier_state.length(); i++) {
                        String supplier_val = supplier_state.getString(i);

                        state.add(supplier_val);

                    }
                } else {
                    //Closes the connection.
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
            } catch (ClientProtocolException e) {
                //TODO Handle problems..
            } catch (IOException e) {
                //TODO Handle problems..
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs after any of the caught exceptions too, releasing the client's connections
            // before the body is returned.
            httpclient.getConnectionManager().shutdown();

            // Returns the body even if JSON parsing failed after it was read.
            return responseString;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground; it needs the fragment attached, which
            // holds since execute() is called from onCreateView.
            pdia = new ProgressDialog(getActivity());
            pdia.setMessage("Loading...");
            pdia.show();

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismisses the dialog whether the download and parsing succeeded or not.
            pdia.dismiss();
        }
    }

}
