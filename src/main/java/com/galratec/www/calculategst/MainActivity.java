/*
 * Hosts a tax-calculation app's main screen: a navigation drawer and a dashboard swap content
 * fragments into one frame, and handler methods that take a View read those fragments' widgets,
 * post them to a server as form fields with Volley, and show the JSON answer in a dialog or toast.
 * Choices made by earlier taps live in string fields and are read only when a request's getParams
 * runs: the reverse-charge flags, import or export, goods or service, the get-ready checkboxes and
 * the signed-in email. On start, Google sign-in is tried silently. Success fills the drawer header
 * and starts a version check, while failure opens the interactive sign-in screen, which finishes
 * the activity if the user cancels. Each request creates its own Volley request queue.
 */
package com.galratec.www.calculategst;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the drawer's item listener, the connection-failure listener that enableAutoManage in
 * onCreate requires, and a View click listener whose onClick has an empty body.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        GoogleApiClient.OnConnectionFailedListener,
        View.OnClickListener{

    /**
     * Log tag used when the silent sign-in finds cached credentials in onStart.
     */
    private static final String TAG = "SignInActivity";
    /**
     * Request code passed to startActivityForResult in signIn and matched again in
     * onActivityResult to pick out the sign-in result.
     */
    private static final int RC_SIGN_IN = 9001;
    /* Widgets */
    private GoogleApiClient mGoogleApiClient;
    private TextView mStatusTextView;
    private ProgressDialog mProgressDialog;
    /**
     * Drawer header views, looked up once in onCreate and filled by handleSignInResult. onCreate
     * runs before onStart starts sign-in, so they are set before a result can arrive.
     */
    private TextView Name;
    private TextView Email;
    private ImageView DpImage;
    /**
     * One progress dialog is shared by the domestic and import/export calculations. It is replaced
     * when a calculation starts, and that request's response or error listener dismisses whatever
     * dialog the field holds at that moment.
     */
    private ProgressDialog progress;




    FragmentManager mFragmentManager;


    /* DOMESTIC VARIABLES */
    private static final String CALCULATE_URL = "https://taxapp.example/index.php?option=com_android_api&task=apis.domesticCalculate";
    /**
     * Domestic reverse-charge flag, "yes" or "no". forReverse sets it and domesticClear resets it,
     * and it is posted under KEY_REVERSE.
     */
    String check = "no";


  /* IMPORT EXPORT VARIABLES */
    private static final String IE_CALCULATE_URL = "https://taxapp.example/index.php?option=com_android_api&task=apis.ieCalculate";
    /**
     * Import or export choice posted under KEY_IMP_EXP. It starts as "import" until ieImpExp
     * changes it.
     */
    String im_exp = "import";
    /**
     * Import/export reverse-charge flag, "yes" or "no". It is read at send time by
     * ieCalculateCall's getParams.
     */
    String ieCheck = "no";
    /**
     * Goods or service category posted under KEY_SUB_CAT by both the domestic and the
     * import/export request. radioChange sets it from any of four radio buttons, so the last
     * choice carries over between the two forms.
     */
    String domesticGoodsService = "Goods";



    /* FEED BACK AND HELP */
    private static final String SEND_DISCUSSION = "http://taxapp.example/index.php?option=com_android_api&task=apis.createArticle";

    String textBoxClickChecker = "";

    /**
     * Copied from the discussion dialog's fields just before sending. The success toast reads
     * d_title from here rather than from the request parameter.
     */
    String d_title = "";
    String d_desc = "";

    /* AUTO COMPLETE */

    static final String AUTOLOAD_HSN_DESCRIPTION = "http://taxapp.example/index.php?option=com_android_api&task=apis.loadHsnDescApi";


    private static final String SUBMIT_SUBSCRIPTION = "https://taxapp.example/index.php?option=com_android_api&task=apis.saveSubscription";

    /**
     * "YES"/"NO" answers from the get-ready checkboxes. getReadyCheck keeps them in step with the
     * boxes, and submitSubscription posts them.
     */
    String getReady_register = "NO";
    String getReady_know = "NO";
    /**
     * Empty until a sign-in succeeds, and cleared again by signOut. Both calculation requests post
     * it under KEY_LOGGED_USER, so a calculation made before sign-in sends an empty user.
     */
    String loggedInEmail = "";




    /* Json Object Key Values */
    public static final String KEY_SUB_CAT = "subcat";
    /**
     * Form-field names posted to the server. The string values, not the constant names, are what
     * appear in the request body.
     */
    public static final String KEY_AMOUNT = "amount";
    public static final String KEY_HSN_SAC = "sac";
    public static final String KEY_DESC = "desc";
    public static final String KEY_SUPPLIER_STATE = "supplierState";
    public static final String KEY_CUSTOMER_STATE = "customerState";
    public static final String KEY_REVERSE = "rev";

    /* Import Export Key Values */
    public static final String KEY_IMP_EXP = "importexport";

    /* HSN Description */
    public static final String KEY_HSN_DESC = "hsndesc";

    /* Discussion */
    public static final String KEY_DIS_TITLE = "title";
    public static final String KEY_DIS_DESCRIPTION = "description";

    /* GET READY*/

    public static final String KEY_READY_REGISTER = "register";
    public static final String KEY_READY_KNOW = "know";
    public static final String KEY_READY_COMPANY = "company";
    public static final String KEY_READY_CONTACT = "contact";
    /**
     * The request posts exactly this string as the phone field's key, whatever the constant's name
     * suggests.
     */
    public static final String KEY_READY_PHONE = "pnone";
    public static final String KEY_READY_EMAIL = "email";

    /* CHECK APP VERSION */

    final String url = "http://taxapp.example/index.php?option=com_android_api&task=apis.checkVersion";
    /**
     * Store listing opened when the user accepts the update dialog in isUpdateAvailable. shareLink
     * builds its own copy of this address as a literal.
     */
    final String apk_update = "https://play.google.com/store/apps/details?id=com.galratec.www.calculategst&hl=en";


    /**
     * Key under which the signed-in email accompanies each calculation request.
     */
    public static final String KEY_LOGGED_USER = "user";




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        Toolbar toolbar = findViewById(R.id.toolbar);
        // Makes the toolbar the action bar, so the options menu inflated in onCreateOptionsMenu
        // appears on it and the drawer toggle below can attach to it.
        setSupportActionBar(toolbar);


        // Asking for the email scope is what lets handleSignInResult read getEmail and store it in
        // loggedInEmail.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and sends failures to onConnectionFailed. The client must exist before onStart calls
        // silentSignIn.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Links the toolbar's home button to the drawer. syncState then sets the icon to match the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView =findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        /* SIGN IN SETTINGS */
        View header = navigationView.getHeaderView(0);
        // Header child 0 of the navigation view holds the name, email and photo views that sign-in
        // fills.
        Name = header.findViewById(R.id.usr_name);
        Email =header.findViewById(R.id.usr_email);
        DpImage = header.findViewById(R.id.usr_image);

    }

    Boolean doubleBackToExitPressedOnce = false;
    /**
     * The title resets to the app name on every back press, before either closing an open drawer
     * or letting the default back handling pop a fragment or leave the screen.
     */
    @Override
    public void onBackPressed() {

        setTitle(R.string.app_name);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Logout goes through signOut, whose callback calls updateUI(false). That opens the
     * interactive sign-in screen again instead of leaving the user signed out on this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if(id == R.id.action_logout){
            signOut();
        }
        if(id == R.id.action_exit){
            finish();
        }

        return super.onOptionsItemSelected(item);
    }










    /**
     * Picks a fragment for the tapped drawer item. The refer and product-lookup items start
     * another activity or a share chooser and leave the fragment null, so no transaction runs and
     * the drawer stays open for them. Returning true marks the item as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        Fragment fragment = null;


        if (id == R.id.nav_dashboard) {
            setTitle(R.string.app_name);
            fragment = new DashboardFragment();
        } else if (id == R.id.nav_get_ready) {
            setTitle("Get Ready For GST");
            fragment = new getReadyFragment();
        } else if (id == R.id.nav_refer) {
            shareLink();

        } else if (id == R.id.nav_disclaimer) {
            setTitle("Disclaimer");
            fragment = new DisclaimerFragment();

        } else if (id == R.id.nav_product_lookup) {
            Intent myIntent = new Intent(MainActivity.this, SearchActivity.class);
            MainActivity.this.startActivity(myIntent);

        } else if (id == R.id.nav_about) {
            setTitle("About");
            fragment = new AboutFragment();
        }

        if (fragment != null){

            // Uses the platform fragment manager, which matches the android.app.Fragment type of
            // the fragments created above.
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.mainFrame, fragment);
            // Back-stack entry lets the back button undo this replace and return to the previous
            // frame content.
            transaction.addToBackStack(null);

            transaction.commit();
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
        }
        return true;
    }








    /**
     * Runs only through updateUI(true), so the check repeats after every successful sign-in. The
     * response body must be a bare number; it is compared as a float against the integer version
     * code. For example, with versionCode 7, a body of "8" or "7.5" shows the dialog, "7" does
     * not, and non-numeric text is logged and dropped.
     */
    public void isUpdateAvailable(){
        final float current = getCurrentAppVersionCode();
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                float available;
                try {
                    available = Float.parseFloat(response);
                } catch (NumberFormatException e) {
                    Log.d("ERROR", e.toString());
                    return;
                }
                // If getCurrentAppVersionCode fell back to -1, any available value above -1 shows
                // the dialog.
                if(available > current){
                    new AlertDialog.Builder(MainActivity.this)
                    .setTitle("Update Avilable.")
                    .setMessage("Do you really want to update the App to get new Features ?")
                    .setIcon(android.R.drawable.ic_menu_preferences)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apk_update)));
                        }})
                    .setNegativeButton(android.R.string.no, null).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("ERROR",error.toString());
            }
        });
        queue.add(stringRequest);
    }

    /* Getting APK Version Code */

    private int getCurrentAppVersionCode(){
        // Stays -1 when the package lookup fails, which makes isUpdateAvailable treat almost any
        // server value as newer.
        int versionCode = -1;
        PackageInfo packageInfo;
        try {
            packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(),0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }



    /**
     * Sends a plain-text recommendation through the system chooser. Any exception while building
     * or starting it is dropped without feedback.
     */
    public void shareLink(){

        try
        {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, "GST Engine");
            String sAux = "\nI would like to recommend you this app related to GST Calculation.\n\n";
            sAux = sAux + "https://play.google.com/store/apps/details?id=com.galratec.www.calculategst&hl=en \n\n";
            i.putExtra(Intent.EXTRA_TEXT, sAux);
            startActivity(Intent.createChooser(i, "choose one"));
        }
        catch(Exception e)
        { }
    }

/* Dashboard Click */

    public void homeMenuClick(View v){
        // Maps the tapped dashboard tile's id to a fragment and title, then replaces the frame
        // content, pushes a back-stack entry and closes the drawer, like the drawer handler does.
        Fragment fragment = null;
        int id = v.getId();
        if(id == R.id.menu_domestic){
        setTitle(R.string.st_domestic);
        fragment = new DomesticFragment();
    }else if(id == R.id.menu_import_export ){
        setTitle(R.string.st_imp_exp);
        fragment = new ImportExportFragment();
    }else if(id == R.id.menu_news_feed){
        setTitle("News Feed");
        fragment = new newsFeedFragment();
    }else if(id == R.id.menu_gst_act){
            setTitle("GST Act");
            fragment = new GstActFragment();
    }else if(id == R.id.menu_gst_login){
        setTitle("GST Login");
        fragment = new GstLoginFragment();
    }else if(id == R.id.menu_gst_rules){
        setTitle("GST Rules");
        fragment = new GstRulesFragment();
    }
        else if(id == R.id.menu_faq){
        setTitle("FAQ");
        fragment = new FaqFragment();
    }
        else if(id == R.id.menu_gst_discussion){
            setTitle("Discussion");
            fragment = new DiscussionFragment();
        }

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.mainFrame, fragment);
        transaction.addToBackStack(null);
        
        transaction.commit();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

    }

/* Domestic Fragment */

     public void forReverse(View view){
        // The cast assumes the handler is wired to a CheckBox. Only the string flag is stored;
        // domesticCalculate reads it later through the check field.
        CheckBox checkBox = (CheckBox) view;
        if(checkBox.isChecked()){
            check = "yes";
        }
        else{
            check = "no";
        }
        Log.d("Checkbox",check);
    }


    /**
     * Reads the domestic form through the activity's findViewById, which works because the
     * fragment's views sit inside this activity's hierarchy under mainFrame. Supplier state,
     * customer state and amount are required. Description and HSN may both be empty; in that case
     * the server's hsncode decides whether a result is shown.
     */
    public void domesticCalculate(View view){

        AutoCompleteTextView selDesc = findViewById(R.id.editText2);
        AutoCompleteTextView selHsn = findViewById(R.id.editText);
        AutoCompleteTextView selSupply = findViewById(R.id.editText4);
        AutoCompleteTextView selCust = findViewById(R.id.editText3);
        TextView selAmt = findViewById(R.id.editText5);

        String data_desc = selDesc.getText().toString();
        String data_hsn = selHsn.getText().toString();
        String data_supply = selSupply.getText().toString();
        String data_cust = selCust.getText().toString();
        String data_amt = selAmt.getText().toString();


        if(!data_supply.equals("") && !data_cust.equals("") && !data_amt.equals("")){

            // A new dialog is made for each request and stored in the shared field so the listener
            // in calculateDomestic can dismiss it.
            progress = new ProgressDialog(this);
            progress.setMessage("Loading...");
            progress.show();
            calculateDomestic(data_desc,data_hsn,data_supply,data_cust,data_amt,check);
        }
        else
        {
            Toast.makeText(this,"Seller / Buyer State and Amount field can not be empty.",Toast.LENGTH_LONG).show();
        }
    }
  /* Function To check Domestic Services */

    private void calculateDomestic(final String po_desc, final String po_sac, final String po_ss,final String po_cs,final String po_amt,final String po_rev){

        // Posts the form and expects a JSON body shaped like {"response":{...}}. Every key read
        // below must be present, or getString throws JSONException, which shows the exception text
        // in a toast instead of the result dialog. The progress dialog is dismissed first in both
        // the success and the error path.
        final StringRequest stringRequest = new StringRequest(Request.Method.POST,CALCULATE_URL , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progress.dismiss();
                Log.d("refff",response);

                    try {
                            JSONObject jObject = new JSONObject(response).getJSONObject("response");

                    /* CGST */
                    String cgst_p = jObject.getString("cgst_p");
                    String cgst = jObject.getString("cgst");

                    /* SGST */
                    String sgst_p = jObject.getString("sgst_p");
                    String sgst = jObject.getString("sgst");

                    /* IGST */
                    String igst_p = jObject.getString("igst_p");
                    String igst = jObject.getString("igst");

                    /* CESS*/
                    String cgst_cess = jObject.getString("cgst_cess");
                    String sgst_cess = jObject.getString("sgst_cess");
                    String igst_cess = jObject.getString("igst_cess");

                    /* INVOICE */
                    String invoice =jObject.getString("invoice");

                    /* TRANSACTION TYPE */
                    String transaction = jObject.getString("transaction");

                    /* GOOD / SERVICE */
                    String goodservice = jObject.getString("goodservice");

                    /* HSN / SAC */
                    String hsncode = jObject.getString("hsncode");

                    /* GROSS / NET */
                    String reverses = jObject.getString("reverse");
                            /* STATE DISPLAY FOR SGST */
                    String state = jObject.getString("state");


                    // The dialog is fully filled before the hsncode check decides whether to show
                    // it or only a toast.
                    Dialog dialog = new Dialog(MainActivity.this,android.R.style.Theme_Material_Dialog);
                    dialog.setContentView(R.layout.domestic_calculation);
                    dialog.setTitle("Domestic Calculation");

                    /* HIDE ROW ACCORDING TO INTRA STATE AND INTER STATE */

                            LinearLayout igst_ll = dialog.findViewById(R.id.igst_layout);
                            LinearLayout cgst_ll = dialog.findViewById(R.id.cgstShowHide);
                            LinearLayout sgst_ll = dialog.findViewById(R.id.sgstShowHide);
                            // Matching is exact and case-sensitive. "Intra State" hides the IGST
                            // row and labels SGST with the returned state, and "Inter State" hides
                            // the CGST and SGST rows. Any other value leaves all three rows
                            // visible.
                            if(transaction.equals("Intra State")){
                                igst_ll.setVisibility(View.GONE);
                                TextView sgst_label = dialog.findViewById(R.id.textView17);
                                sgst_label.setText("SGST ("+state+")");
                            }else if(transaction.equals("Inter State")){
                                cgst_ll.setVisibility(View.GONE);
                                sgst_ll.setVisibility(View.GONE);
                            }

                            /* HIDE CESS ROW IF CESS ZERO*/

                            LinearLayout cess_ll = dialog.findViewById(R.id.cessShowHide);
                            // The cess row is hidden only when both strings are exactly "0%". For
                            // example, "0%" and "0%" hide it, while "0.0%" and "0%" keep it
                            // visible.
                            if(cgst_cess.equals("0%") && sgst_cess.equals("0%")){

                                cess_ll.setVisibility(View.GONE);
                            }

                            TextView gross_net = dialog.findViewById(R.id.textView22);
                            // "yes" labels the amount as net and "no" as gross. Any other value
                            // keeps the label text from the layout.
                            if(reverses.equals("yes")){
                                gross_net.setText("Net Amount (Excl GST)");
                            }else if(reverses.equals("no")){
                                gross_net.setText("Gross Amount (Incl GST)");
                            }



                            /* CGST */

                            TextView set_cgst_p = dialog.findViewById(R.id.textView13);
                            set_cgst_p.setText(cgst_p);
                            TextView set_cgst = dialog.findViewById(R.id.textView12);
                            set_cgst.setText(cgst);


                            /* SGST */
                            TextView set_sgst_p = dialog.findViewById(R.id.textView16);
                            set_sgst_p.setText(sgst_p);
                            TextView set_sgst = dialog.findViewById(R.id.textView15);
                            set_sgst.setText(sgst);

                            /* IGST */
                            TextView set_igst_p = dialog.findViewById(R.id.igstTax);
                            set_igst_p.setText(igst_p);
                            TextView set_igst = dialog.findViewById(R.id.igstAmt);
                            set_igst.setText(igst);



                            /* CESS */
                            TextView set_cgst_cess = dialog.findViewById(R.id.textView19);
                            set_cgst_cess.setText(cgst_cess);
                            TextView set_sgst_cess = dialog.findViewById(R.id.textView18);
                            set_sgst_cess.setText(sgst_cess);




                            /* INVOICE*/
                            TextView set_invoice = dialog.findViewById(R.id.invoiceAmt);
                            set_invoice.setText(invoice);


                            /* TRANSACTION TYPE */
                            TextView set_transaction = dialog.findViewById(R.id.textView66);
                            set_transaction.setText(transaction);

                            /* GOOD / SERVICE */
                            TextView set_goodservice = dialog.findViewById(R.id.textView31);
                            set_goodservice.setText(goodservice);
                            // Lets a long goods or service description scroll inside its TextView
                            // instead of stretching the dialog.
                            set_goodservice.setMovementMethod(new ScrollingMovementMethod());

                            /* HSN */
                            TextView set_hsn = dialog.findViewById(R.id.textView88);
                            set_hsn.setText(hsncode);

                            // getString returns the text "null" both for a JSON null and for the
                            // literal string, so either case means the product was not found. The
                            // toast is shown instead of the dialog.
                            if(hsncode.equals("null")){
                                Toast.makeText(MainActivity.this,"Empty or unknown Product.",Toast.LENGTH_LONG).show();
                            }
                            else{
                                dialog.show();
                            }
                    }catch (JSONException e){
                        e.printStackTrace();
                        Toast.makeText(MainActivity.this,e.toString(),Toast.LENGTH_LONG).show();
                    }

                }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();
                Toast.makeText(MainActivity.this,error.toString(),Toast.LENGTH_LONG).show();
            }
        })
        {
            // Volley calls this when it builds the request body, so domesticGoodsService and
            // loggedInEmail are read at send time. The other values come from the arguments
            // captured when calculateDomestic was called.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(KEY_SUB_CAT, domesticGoodsService);
                params.put(KEY_DESC, po_desc);
                params.put(KEY_HSN_SAC, po_sac);
                params.put(KEY_SUPPLIER_STATE, po_ss);
                params.put(KEY_CUSTOMER_STATE, po_cs);
                params.put(KEY_AMOUNT, po_amt);
                params.put(KEY_REVERSE,po_rev);
                params.put(KEY_LOGGED_USER,loggedInEmail);

                return params;
            }
        };

        // A fresh request queue is created for this single request, as in the other network
        // methods.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);

    }




    /**
     * Clears the domestic form. setChecked(false) does not go through the box's click handler, so
     * check is reset here by hand to keep the flag in step with the box.
     */
    public void domesticClear(View v){
        AutoCompleteTextView selDesc = findViewById(R.id.editText2);
        AutoCompleteTextView selHsn = findViewById(R.id.editText);
        AutoCompleteTextView selSupply = findViewById(R.id.editText4);
        AutoCompleteTextView selCust = findViewById(R.id.editText3);
        TextView selAmt = findViewById(R.id.editText5);
        CheckBox reverse = findViewById(R.id.checkBox);

        selDesc.setText("");
        selHsn.setText("");
        selSupply.setText("");
        selCust.setText("");
        selAmt.setText("");
        if(reverse.isChecked()){
            reverse.setChecked(false);
            check = "no";
        }
    }





    /*----------------------------------------- Domestic Fragment Done ---------------------------------------------------------*/

    /* Import Export  */

    public void ieImpExp(View view){
        // radioButton4 selects export and radioButton3 selects import. Any other view id leaves
        // the previous choice in place.
        int id = view.getId();
        if(id == R.id.radioButton4){
            im_exp = "export";
        }
        else if(id == R.id.radioButton3){
            im_exp = "import";
        }
        Log.d("rad",im_exp);
    }



    /* EXPORT AND IMPORT  */

    public void ieReverse(View view){
        // Same pattern as forReverse, but for the import/export form's flag.
        CheckBox checkBox = (CheckBox) view;
        if(checkBox.isChecked()){
            ieCheck = "yes";
        }
        else{
            ieCheck = "no";
        }
        Log.d("Checkbox2",ieCheck);
    }



    /**
     * Only the amount is required here. The description and code may be empty, and the server's
     * hsncode answer then decides whether a result dialog appears.
     */
    public void ieCalculate(View iev){
        AutoCompleteTextView descr = findViewById(R.id.editText7);
        AutoCompleteTextView sacd = findViewById(R.id.editText6);
        TextView amount = findViewById(R.id.editText8);

        String s_descr = descr.getText().toString();
        String s_sacd = sacd.getText().toString();
        String s_amount = amount.getText().toString();
        if(s_amount.equals("")){
            Toast.makeText(this,"Amount field can not be empty.",Toast.LENGTH_LONG).show();
        }
        else {
            progress = new ProgressDialog(this);
            progress.setMessage("Loading...");
            progress.show();
            ieCalculateCall(s_descr, s_sacd, s_amount);
        }
    }


    private void ieCalculateCall(final String description,final String sac,final String amt){
        // Same flow as calculateDomestic: the dialog is built, the progress dialog dismissed, and
        // the JSON under "response" read. A missing key ends in a JSONException toast rather than
        // the dialog.
        final StringRequest stringRequest = new StringRequest(Request.Method.POST,IE_CALCULATE_URL , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Dialog ieDialog = new Dialog(MainActivity.this,android.R.style.Theme_Material_Dialog);
                ieDialog.setContentView(R.layout.import_export_calculation);
                ieDialog.setTitle("Import / Export");
                progress.dismiss();
                Log.d("refff",response);
                try {
                    JSONObject jObject = new JSONObject(response).getJSONObject("response");

                    String set_igst_ps = jObject.getString("igst_p");
                    String igst = jObject.getString("igst");
                    String cess = jObject.getString("cess");
                    String cessamt = jObject.getString("cessamt");

                    String invoice = jObject.getString("invoice");
                    String reverses = jObject.getString("reverse");
                    String goodservice = jObject.getString("goodservice");
                    String hsncode = jObject.getString("hsncode");

                    TextView gross_net = ieDialog.findViewById(R.id.textView36);
                    if(reverses.equals("yes")){
                        gross_net.setText("Net Amount (Excl GST)");
                    }else if(reverses.equals("no")){
                        gross_net.setText("Gross Amount (Incl GST)");
                    }

                    TextView set_igst_s = ieDialog.findViewById(R.id.textView21);
                    set_igst_s.setText(set_igst_ps);
                    TextView set_igst_a = ieDialog.findViewById(R.id.textView65);
                    set_igst_a.setText(igst);

                    TextView set_cess_p= ieDialog.findViewById(R.id.textView29);
                    set_cess_p.setText(cess);
                    TextView  set_cess_a = ieDialog.findViewById(R.id.textView26);
                    set_cess_a.setText(cessamt);

                    TextView set_goodservice = ieDialog.findViewById(R.id.textView39);
                    set_goodservice.setText(goodservice);
                    set_goodservice.setMovementMethod(new ScrollingMovementMethod());

                    TextView set_hsn = ieDialog.findViewById(R.id.textView41);
                    set_hsn.setText(hsncode);

                    TextView set_amt_s = ieDialog.findViewById(R.id.textView32);
                    set_amt_s.setText(invoice);

                    // The text "null" marks an unknown product, as in the domestic result.
                    if(hsncode.equals("null")){
                        Toast.makeText(MainActivity.this,"Empty or unknown Product.",Toast.LENGTH_LONG).show();
                    }
                    else {
                        ieDialog.show();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    Toast.makeText(MainActivity.this,e.toString(),Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();
                Toast.makeText(MainActivity.this,error.toString(),Toast.LENGTH_LONG).show();
            }
        })
        {
            // Reads ieCheck, im_exp, domesticGoodsService and loggedInEmail at the moment the body
            // is built, so taps made after the calculate click but before sending still count.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(KEY_SUB_CAT, domesticGoodsService);
                params.put(KEY_DESC, description);
                params.put(KEY_HSN_SAC, sac);
                params.put(KEY_AMOUNT, amt);
                params.put(KEY_REVERSE,ieCheck);
                params.put(KEY_IMP_EXP, im_exp);
                params.put(KEY_LOGGED_USER,loggedInEmail);

                Log.d("params",params.toString());
                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);

    }


    /**
     * Clears the import/export form. The reverse flag is reset by hand because setChecked does not
     * call ieReverse.
     */
    public void ieClear(View view){
        AutoCompleteTextView sacd = findViewById(R.id.editText6);
        AutoCompleteTextView descr = findViewById(R.id.editText7);
        TextView amount = findViewById(R.id.editText8);
        CheckBox ieRev = findViewById(R.id.checkBox2);

        descr.setText("");
        sacd.setText("");
        amount.setText("");
        if(ieRev.isChecked()){
            ieRev.setChecked(false);
            ieCheck = "no";
        }
    }




    /**
     * radioButton2 and radioButton change the hints of editText and editText2, which
     * domesticCalculate reads. radioButton6 and radioButton5 change editText6 and editText7, which
     * ieCalculate reads. All four set the one shared category field.
     */
    public void radioChange(View rd){
        int r_id = rd.getId();
        TextView hsn = findViewById(R.id.editText);
        AutoCompleteTextView desc = findViewById(R.id.editText2);

        TextView ieHsn = findViewById(R.id.editText6);
        TextView ieDesc = findViewById(R.id.editText7);

        if(r_id == R.id.radioButton2){
            hsn.setHint("By HSN Code");
            desc.setHint("By Goods Desc.");
            domesticGoodsService = "Goods";
        }else if(r_id == R.id.radioButton){
            hsn.setHint("By SAC Code");
            desc.setHint("By Srvice Desc.");
            domesticGoodsService = "Service";
        }
        else if(r_id == R.id.radioButton6){
            ieHsn.setHint("By HSN Code");
            ieDesc.setHint("By Goods Desc.");
            domesticGoodsService = "Goods";
        }else if(r_id == R.id.radioButton5){
            ieHsn.setHint("By SAC Code");
            ieDesc.setHint("By Srvice Desc.");
            domesticGoodsService ="Service";
        }
    }

    /**
     * Shows the discussion dialog. The send button's listener copies both fields into d_title and
     * d_desc, closes the dialog, then posts them.
     */
    public void createDiscussion(View view){


        final Dialog discussion = new Dialog(this,android.R.style.Theme_Material_Light_Dialog);
        discussion.setContentView(R.layout.discuss_popup);
        discussion.setTitle("Add to Discussion");
        discussion.show();

        Button request = (Button)  discussion.findViewById(R.id.sendDiscuss);
        request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText title = discussion.findViewById(R.id.discussionTitle);
                EditText desc = discussion.findViewById(R.id.discussionDesc);

                d_title = title.getText().toString();
                d_desc = desc.getText().toString();
                discussion.dismiss();
                sendDiscussionToAdmin(d_title,d_desc);
            }

        });

    }


    public void sendDiscussionToAdmin(final String title,final String desc){

        // An empty response body counts as success. Any non-empty body, even one reporting
        // success, shows the failure toast.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, SEND_DISCUSSION, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.equals("")){
                    Toast.makeText(MainActivity.this,d_title+" Has been sent.",Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(MainActivity.this,"Unable to send discussion request due to network error or duplicate entry.",Toast.LENGTH_LONG).show();}

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(MainActivity.this,error.toString(),Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                params.put(KEY_DIS_TITLE,title);
                params.put(KEY_DIS_DESCRIPTION, desc);

                Log.d("params",params.toString());
                return  params;

            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Exactly one of code and description must be filled. The filled one is sent as the lookup
     * key, and the empty field receives the answer. For example, code "1234" with an empty
     * description sends "1234" and writes the reply into the description field; both empty or both
     * filled only show a toast.
     */
    public void loadHsnDescriptionDom(View view){

        EditText desc = findViewById(R.id.editText2);
        EditText hsn = findViewById(R.id.editText);

        String hsn_s = hsn.getText().toString();
        String desc_s = desc.getText().toString();
        if(hsn_s.length() == 0 && desc_s.length() == 0){
            Toast.makeText(this,"HSN & Description can not be empty.",Toast.LENGTH_LONG).show();
        }
        else if(hsn_s.length() != 0 && desc_s.length() != 0 ){
            Toast.makeText(this,"HSN & Description has already set. Press Clear to try again.",Toast.LENGTH_LONG).show();
        }
        else if(hsn_s.length() != 0 && desc_s.length() == 0){
            requestForHsnDescription(hsn_s,desc);
        }
        else if(hsn_s.length() == 0 && desc_s.length() != 0){
            // AutoCompleteTextView extends EditText, so the domestic form's autocomplete fields
            // can be handed over as the target field.
            requestForHsnDescription(desc_s,hsn);
        }
    }

    /**
     * Opens the product search screen, the same one reached from the drawer's product-lookup item.
     */
    public void startSearchActivity(View view){
        Intent myIntent = new Intent(MainActivity.this, SearchActivity.class);
        MainActivity.this.startActivity(myIntent);
    }

    /**
     * Same rules as loadHsnDescriptionDom, applied to the import/export form's fields.
     */
    public void loadHsnDescriptionIe(View view){
        EditText desc = findViewById(R.id.editText7);
        EditText hsn = findViewById(R.id.editText6);

        String hsn_s = hsn.getText().toString();
        String desc_s = desc.getText().toString();
        if(hsn_s.length() == 0 && desc_s.length() == 0){
            Toast.makeText(this,"HSN & Description can not be empty.",Toast.LENGTH_LONG).show();
        }
        else if(hsn_s.length() != 0 && desc_s.length() != 0 ){
            Toast.makeText(this,"HSN & Description has already set. Press Clear to try again.",Toast.LENGTH_LONG).show();
        }
        else if(hsn_s.length() != 0 && desc_s.length() == 0){
            requestForHsnDescription(hsn_s,desc);
        }
        else if(hsn_s.length() == 0 && desc_s.length() != 0){
            requestForHsnDescription(desc_s,hsn);
        }
    }


    /**
     * Writes the "set" value from the JSON "response" object into the target field. An all-digit
     * value such as "1234" reports a product code, while "Laptop" or an empty string reports a
     * description. JSON errors are only printed, with no toast.
     */
    public void requestForHsnDescription(final String hsndes, final EditText selector){

        StringRequest sr = new StringRequest(Request.Method.POST, AUTOLOAD_HSN_DESCRIPTION, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try{
                    JSONObject jObject = new JSONObject(response).getJSONObject("response");
                    String set_data = jObject.getString("set");
                    selector.setText(set_data);
                    if (set_data.matches("[0-9]+")){
                        Toast.makeText(MainActivity.this,"Product Code has been added.",Toast.LENGTH_LONG).show();
                    }
                    else{
                        Toast.makeText(MainActivity.this,"Product Description has been added.",Toast.LENGTH_LONG).show();
                    }

                }catch (JSONException e){
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(MainActivity.this,error.toString(),Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                params.put(KEY_HSN_DESC,hsndes);
                return  params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(sr);

    }

    /*---------------------------------------- GST LOGIN --------------------------------------------*/

    public void gstLoginButtonClick(View view){
        // Opens the public GST portal in whatever app handles web links.
        Uri uri = Uri.parse("https://www.gst.gov.in");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Opens the configured web site in the handler for web links.
     */
    public void redirectSite(View view){
        Uri uri = Uri.parse("http://taxsite.example/");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }



    /**
     * Re-reads both boxes on a tap of either one, so both flags match the current checkbox states
     * whichever box changed.
     */
    public void getReadyCheck(View view){
        CheckBox checkRegister = findViewById(R.id.getRegister);
        CheckBox checkKnow = findViewById(R.id.getKnow);
        if(checkRegister.isChecked()){
            getReady_register = "YES";
        }
        else{
            getReady_register = "NO";
        }
        Log.d("REGISTER",getReady_register);

        if(checkKnow.isChecked()){
            getReady_know = "YES";
        }
        else{
            getReady_know = "NO";
        }
        Log.d("KNOW",getReady_know);
    }



 /* SUBMIT SUBSCRIPTION */

    public void submitSubscription(View view){
        // The request is built first but queued only when company and contact person are
        // non-empty. Phone and email are sent unchecked, and the server's "email" answer is what
        // reports a bad address.
        EditText company_s = findViewById(R.id.getCompany);
        EditText person_s = findViewById(R.id.getPerson);
        EditText phone_s = findViewById(R.id.getPhone);
        EditText email_s = findViewById(R.id.getEmail);

        final String company = company_s.getText().toString();
        final String person = person_s.getText().toString();
        final String phone = phone_s.getText().toString();
        final String email = email_s.getText().toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, SUBMIT_SUBSCRIPTION, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The server answers with one of three plain words. Any other body produces no
                // feedback.
                if(response.equals("Success")){
                    Toast.makeText(MainActivity.this,"Successfully Submitted.",Toast.LENGTH_LONG).show();
                    // On success the current frame fragment is removed without a back-stack entry,
                    // which leaves the frame empty.
                    getFragmentManager().beginTransaction()
                            .remove(getFragmentManager().findFragmentById(R.id.mainFrame)).commit();
                }else if(response.equals("Fail")){
                    Toast.makeText(MainActivity.this,"Unable to Submit.",Toast.LENGTH_LONG).show();
                }else if (response.equals("email")){
                    Toast.makeText(MainActivity.this,"Email ID is not valid.",Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(MainActivity.this,error.toString(),Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                params.put(KEY_READY_REGISTER,getReady_register);
                params.put(KEY_READY_KNOW,getReady_know);
                params.put(KEY_READY_COMPANY,company);
                params.put(KEY_READY_CONTACT,person);
                params.put(KEY_READY_PHONE,phone);
                params.put(KEY_READY_EMAIL,email);

                return params;
            }
        };

        if(company.length() != 0 && person.length() != 0) {

            RequestQueue requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(stringRequest);
        }
        else{
            Toast.makeText(this,"Company or Person name is Invalid.",Toast.LENGTH_LONG).show();
        }
    }

    /*--------------------------------------------------- SIGN IN MENU -----------------------------------------------------*/



    @Override
    public void onClick(View v) {
    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to this activity repeats the sign-in check. It also
        // triggers a fresh version check when the sign-in is still valid.
        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
        if (opr.isDone()) {
            // If the user's cached credentials are valid, the OptionalPendingResult will be "done"
            // and the GoogleSignInResult will be available instantly.
            Log.d(TAG, "Got cached sign-in");
            GoogleSignInResult result = opr.get();
            handleSignInResult(result);
        } else {
            // Otherwise wait for the silent sign-in attempt to finish.
            showProgressDialog();
            opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(GoogleSignInResult googleSignInResult) {
                    handleSignInResult(googleSignInResult);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void showProgressDialog() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                handleSignInResult(result);
            } else {
                // Backed out of the sign-in screen: leave, rather than ask again and again.
                finish();
            }
        }
    }

    /**
     * On success, stores the email and fills the drawer header, then moves on to the version check
     * through updateUI(true). On failure, updateUI(false) opens the interactive sign-in screen.
     */
    private void handleSignInResult(GoogleSignInResult result) {


        if (result.isSuccess()) {
            Toast.makeText(this,"Successfully Signed In.",Toast.LENGTH_SHORT).show();
            GoogleSignInAccount uacct = result.getSignInAccount();
            String lg_name = uacct.getDisplayName();
            String lg_email = uacct.getEmail();
            String lg_image = "";


            try {
                // getPhotoUrl returns null for accounts without a profile photo. The resulting
                // exception is caught, lg_image stays empty, and the default icon is loaded below.
                lg_image = uacct.getPhotoUrl().toString();
            }catch (Exception e){
                // Nothing
            }
            // Stored before the header is updated, so later requests carry the email even if the
            // view updates below throw.
            loggedInEmail = lg_email;



            try{

                Name.setText(lg_name);
                Email.setText(lg_email);

                // An empty image address loads the bundled user icon; otherwise Glide loads the
                // account photo from its address.
                if(lg_image.equals("")){
                    Glide.with(this).load(R.drawable.user_icon).into(DpImage);
                }else{
                    Glide.with(this).load(lg_image).into(DpImage);

                }

                Toast.makeText(MainActivity.this,"Successfully Signed In.",Toast.LENGTH_SHORT).show();
            }catch(Exception e){
                // Nothing
            }
            updateUI(true);
        } else {
            updateUI(false);
        }

    }

    /**
     * Required by enableAutoManage in onCreate. A connection failure produces no visible reaction
     * from this method.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    /**
     * Starts the interactive sign-in screen. Its result returns to onActivityResult under
     * RC_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Clears the stored email once the sign-out completes. updateUI(false) then reopens sign-in,
     * and cancelling that screen finishes the activity.
     */
    private void signOut() {
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                        loggedInEmail = "";
                        updateUI(false);
                    }
                });
    }

    /**
     * After access is revoked, routes back to the sign-in screen through updateUI(false).
     */
    private void revokeAccess() {
        Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        updateUI(false);
                    }
                });
    }

    /**
     * Routes by sign-in state rather than changing views. Signed out opens the interactive sign-in
     * screen, and signed in starts the app-version check.
     */
    private void updateUI(boolean signedIn) {
        if(signedIn == false){
            signIn();
        }
        else{
            isUpdateAvailable();
        }
    }
}
