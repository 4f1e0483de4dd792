/*
 * Runs a one-field search screen for product codes and descriptions. A tap on the search button
 * first rejects an empty query, then hands the text to lookUp, which posts it to the address held
 * in MainActivity and writes the answer into the result view. The views found in onCreate are
 * captured by the listener and passed on, so the class keeps no fields and each tap sends its own
 * request.
 */
package com.galratec.www.calculategst;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product lookup: a HSN/SAC code gives its description, a description its code, both from the
 * loadHsnDescApi task that MainActivity.requestForHsnDescription uses.
 */
public class SearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Declared final so that the anonymous click listener below can capture them.
        final EditText query = findViewById(R.id.searchQuery);
        final TextView result = findViewById(R.id.searchResult);
        findViewById(R.id.searchButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String hsndesc = query.getText().toString();
                // Only the length is checked, so a query made only of spaces is sent as it stands.
                if (hsndesc.length() == 0) {
                    Toast.makeText(SearchActivity.this, "HSN / SAC code or description can not be empty.", Toast.LENGTH_LONG).show();
                } else {
                    lookUp(hsndesc, result);
                }
            }
        });
    }

    private void lookUp(final String hsndesc, final TextView result) {
        // A POST whose form body comes from getParams below, under the key name that MainActivity
        // defines.
        StringRequest sr = new StringRequest(Request.Method.POST, MainActivity.AUTOLOAD_HSN_DESCRIPTION, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Expects a body shaped like {"response":{"set":"..."}}. A non-JSON body or a
                    // missing key throws JSONException, which is only printed, so the previous
                    // result stays on screen.
                    result.setText(new JSONObject(response).getJSONObject("response").getString("set"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP failure, the error's own text is shown and no result is
                // written.
                Toast.makeText(SearchActivity.this, error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(MainActivity.KEY_HSN_DESC, hsndesc);
                return params;
            }
        };
        // Volley delivers both listeners on the main thread, which is why onResponse can set the
        // TextView directly.
        Volley.newRequestQueue(this).add(sr);
    }
}
