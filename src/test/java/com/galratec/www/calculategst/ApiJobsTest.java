/*
 * Drives MainActivity and SearchActivity under Robolectric through the Jobs helpers: start a
 * screen, click, type into fields, then poll with Jobs.waitFor until the reply from the ApiServer
 * class has changed the UI, and assert on toasts, dialogs, adapters or started intents. The
 * ApiServer instance is static and shared by every test in the JVM, so tests avoid relying on a
 * clean server. They use unique titles and emails, and the one test that changes its version
 * answer puts the old value back. The private helpers work on either an Activity or a Dialog, so
 * the same fill and text calls serve forms and result popups.
 */
package com.galratec.www.calculategst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs of the app that rest on the web API, answered by its stand-in (stubs/ApiServer.java). */
@RunWith(RobolectricTestRunner.class)
public class ApiJobsTest {

    /**
     * Signing in starts the update check; its AlertDialog has to appear, and its positive button
     * has to open a VIEW intent on the store page for this package.
     */
    @Test
    public void updateCheckAfterSignInOffersTheStorePage() throws Exception {
        MainActivity activity = Jobs.start();
        Jobs.signIn(activity, "Asha Rao", "asha@example.com");
        Jobs.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Update Avilable.", text(dialog, android.support.v7.appcompat.R.id.alertTitle));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click handler's queued work so that the started intent is recorded before it is
        // read.
        Jobs.idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains("id=com.galratec.www.calculategst"));
    }

    @Test
    public void noUpdateDialogWhenTheAppIsTheLatestOrTheAnswerIsNoVersion() throws Exception {
        MainActivity activity = Jobs.start();
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 2;
        Jobs.signIn(activity, "Asha Rao", "asha@example.com");
        // A fixed wait rather than waitFor, because the expected outcome is that no dialog
        // appears, and there is no condition that could end the wait early.
        settle();
        assertNull(ShadowDialog.getLatestDialog());

        // ApiServer lives in the default package, so it is loaded by its bare name; its static
        // running field holds the live server instance.
        Field running = Class.forName("ApiServer").getDeclaredField("running");
        running.setAccessible(true);
        Object api = running.get(null);
        Field version = api.getClass().getDeclaredField("version");
        version.setAccessible(true);
        // Saved so the finally block can restore it; the server outlives this test and later tests
        // need the usual answer.
        Object latest = version.get(api);
        version.set(api, "<html>Service Unavailable</html>");
        try {
            // A fresh activity, so that the sign-in and the update check run again against the
            // altered answer.
            activity = Jobs.start();
            Jobs.signIn(activity, "Asha Rao", "asha@example.com");
            settle();
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            version.set(api, latest);
        }
    }

    /**
     * Fifty rounds of a 20 ms sleep followed by a looper idle, about one second in all, with no
     * condition to stop early.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            Jobs.idle();
        }
    }

    @Test
    public void domesticListsFollowGoodsOrServices() throws Exception {
        MainActivity activity = Jobs.start();
        Jobs.click(activity, R.id.menu_domestic);
        AutoCompleteTextView description = activity.findViewById(R.id.editText2);
        AutoCompleteTextView code = activity.findViewById(R.id.editText);
        AutoCompleteTextView supplier = activity.findViewById(R.id.editText4);
        // The lists are filled only after the API replies, so the wait is on one of them; the
        // others are then read directly.
        Jobs.waitFor(() -> supplier.getAdapter().getCount() == 36);
        assertEquals(36, ((AutoCompleteTextView) activity.findViewById(R.id.editText3)).getAdapter().getCount());
        assertEquals("Fresh milk", description.getAdapter().getItem(0));
        assertEquals("0401", code.getAdapter().getItem(0));

        Jobs.click(activity, R.id.radioButton);
        assertEquals(5, description.getAdapter().getCount());
        assertEquals("996331", code.getAdapter().getItem(0));
        assertEquals("By SAC Code", code.getHint().toString());
        Jobs.click(activity, R.id.radioButton2);
        assertEquals("Fresh milk", description.getAdapter().getItem(0));
    }

    @Test
    public void domesticCalculationIntraAndInterState() throws Exception {
        MainActivity activity = Jobs.start();
        Jobs.click(activity, R.id.menu_domestic);
        fill(activity, R.id.editText, "2202", R.id.editText4, "Kerala", R.id.editText3, "kerala", R.id.editText5, "1000");
        Dialog intra = calculate(activity, R.id.btnDomCalculate);
        assertEquals("Intra State", text(intra, R.id.textView66));
        assertEquals("Aerated waters", text(intra, R.id.textView31));
        assertEquals(View.GONE, intra.findViewById(R.id.igst_layout).getVisibility());
        assertEquals("14%", text(intra, R.id.textView13));
        assertEquals("140.00", text(intra, R.id.textView12));
        assertEquals("SGST (Kerala)", text(intra, R.id.textView17));
        assertEquals("140.00", text(intra, R.id.textView15));
        assertEquals(View.VISIBLE, intra.findViewById(R.id.cessShowHide).getVisibility());
        assertEquals("12%", text(intra, R.id.textView19));
        assertEquals("Gross Amount (Incl GST)", text(intra, R.id.textView22));
        assertEquals("1400.00", text(intra, R.id.invoiceAmt));
        intra.dismiss();

        Jobs.click(activity, R.id.radioButton);
        // With the check box ticked, 1050 is treated as tax-inclusive: 1050 / 1.05 gives a net of
        // 1000.00 and 50.00 IGST at 5%. The code field is left empty, so the code 996331 has to
        // come from the description.
        Jobs.click(activity, R.id.checkBox);
        fill(activity, R.id.editText, "", R.id.editText2, "Restaurant services", R.id.editText3, "Goa", R.id.editText5, "1050");
        Dialog inter = calculate(activity, R.id.btnDomCalculate);
        assertEquals("Inter State", text(inter, R.id.textView66));
        assertEquals("996331", text(inter, R.id.textView88));
        assertEquals(View.GONE, inter.findViewById(R.id.cgstShowHide).getVisibility());
        assertEquals(View.GONE, inter.findViewById(R.id.sgstShowHide).getVisibility());
        assertEquals(View.GONE, inter.findViewById(R.id.cessShowHide).getVisibility());
        assertEquals("5%", text(inter, R.id.igstTax));
        assertEquals("50.00", text(inter, R.id.igstAmt));
        assertEquals("Net Amount (Excl GST)", text(inter, R.id.textView22));
        assertEquals("1000.00", text(inter, R.id.invoiceAmt));
    }

    @Test
    public void domesticRefusesEmptyFieldsAndUnknownProductAndClears() throws Exception {
        MainActivity activity = Jobs.start();
        Jobs.click(activity, R.id.menu_domestic);
        // The amount is missing, so the first click should toast without any request being sent.
        fill(activity, R.id.editText2, "Moon rock", R.id.editText4, "Kerala", R.id.editText3, "Goa");
        Jobs.click(activity, R.id.btnDomCalculate);
        assertEquals("Seller / Buyer State and Amount field can not be empty.", ShadowToast.getTextOfLatestToast());

        fill(activity, R.id.editText5, "100");
        Jobs.click(activity, R.id.checkBox);
        Jobs.click(activity, R.id.btnDomCalculate);
        // The unknown description is refused only after the API replies, and the dialog shown
        // while waiting must be closed by then.
        Jobs.waitFor(() -> "Empty or unknown Product.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Clear has to empty all five fields and untick the box; the last calculation then shows
        // the gross label again.
        Jobs.click(activity, R.id.btnDomClear);
        for (int field : new int[]{R.id.editText2, R.id.editText, R.id.editText4, R.id.editText3, R.id.editText5}) {
            assertEquals("", text(activity, field));
        }
        assertFalse(((CheckBox) activity.findViewById(R.id.checkBox)).isChecked());
        fill(activity, R.id.editText, "0902", R.id.editText4, "Goa", R.id.editText3, "Goa", R.id.editText5, "100");
        assertEquals("Gross Amount (Incl GST)", text(calculate(activity, R.id.btnDomCalculate), R.id.textView22));
    }

    @Test
    public void codeAndDescriptionFillEachOther() throws Exception {
        MainActivity activity = Jobs.start();
        Jobs.click(activity, R.id.menu_domestic);
        Jobs.click(activity, R.id.btnDomFill);
        assertEquals("HSN & Description can not be empty.", ShadowToast.getTextOfLatestToast());
        fill(activity, R.id.editText2, "tea");
        Jobs.click(activity, R.id.btnDomFill);
        Jobs.waitFor(() -> "Product Code has been added.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0902", text(activity, R.id.editText));
        Jobs.click(activity, R.id.btnDomFill);
        assertEquals("HSN & Description has already set. Press Clear to try again.", ShadowToast.getTextOfLatestToast());

        // Back returns to the dashboard, so that the import/export tile can be clicked.
        activity.onBackPressed();
        Jobs.click(activity, R.id.menu_import_export);
        fill(activity, R.id.editText6, "8703");
        Jobs.click(activity, R.id.btnIeFill);
        Jobs.waitFor(() -> "Product Description has been added.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Motor cars", text(activity, R.id.editText7));
    }

    @Test
    public void importExportCalculation() throws Exception {
        MainActivity activity = Jobs.start();
        Jobs.click(activity, R.id.menu_import_export);
        AutoCompleteTextView description = activity.findViewById(R.id.editText7);
        Jobs.waitFor(() -> description.getAdapter().getCount() == 7);
        Jobs.click(activity, R.id.btnIeCalculate);
        assertEquals("Amount field can not be empty.", ShadowToast.getTextOfLatestToast());

        fill(activity, R.id.editText6, "8703", R.id.editText8, "1000");
        Dialog imported = calculate(activity, R.id.btnIeCalculate);
        assertEquals("Motor cars", text(imported, R.id.textView39));
        assertEquals("28%", text(imported, R.id.textView21));
        assertEquals("280.00", text(imported, R.id.textView65));
        assertEquals("15%", text(imported, R.id.textView29));
        assertEquals("150.00", text(imported, R.id.textView26));
        assertEquals("Gross Amount (Incl GST)", text(imported, R.id.textView36));
        assertEquals("1430.00", text(imported, R.id.textView32));
        imported.dismiss();

        Jobs.click(activity, R.id.radioButton5);
        Jobs.click(activity, R.id.radioButton4);
        Jobs.click(activity, R.id.checkBox2);
        // The amount field still holds 1000 from the first calculation, because only the code and
        // description are changed here. The export with the box ticked shows 0% and a net of
        // 1000.00.
        fill(activity, R.id.editText6, "", R.id.editText7, "Legal advisory services");
        Dialog exported = calculate(activity, R.id.btnIeCalculate);
        assertEquals("998211", text(exported, R.id.textView41));
        assertEquals("0%", text(exported, R.id.textView21));
        assertEquals("0.00", text(exported, R.id.textView65));
        assertEquals("Net Amount (Excl GST)", text(exported, R.id.textView36));
        assertEquals("1000.00", text(exported, R.id.textView32));

        Jobs.click(activity, R.id.btnIeClear);
        // The joined text is empty only if each of the three fields was cleared.
        assertEquals("", text(activity, R.id.editText7) + text(activity, R.id.editText6) + text(activity, R.id.editText8));
        assertFalse(((CheckBox) activity.findViewById(R.id.checkBox2)).isChecked());
        fill(activity, R.id.editText6, "998211", R.id.editText8, "100");
        assertEquals("Gross Amount (Incl GST)", text(calculate(activity, R.id.btnIeCalculate), R.id.textView36));
    }

    @Test
    public void discussionIsSentOnceATitle() throws Exception {
        MainActivity activity = Jobs.start();
        Jobs.click(activity, R.id.menu_gst_discussion);
        // nanoTime keeps the title new on a server that may still hold titles from earlier runs.
        String title = "Rates on rent " + System.nanoTime();
        for (String toast : new String[]{title + " Has been sent.",
                "Unable to send discussion request due to network error or duplicate entry."}) {
            Jobs.click(activity, R.id.btnCreateDiscussion);
            Dialog popup = ShadowDialog.getLatestDialog();
            fill(popup, R.id.discussionTitle, title, R.id.discussionDesc, "Is GST due on a rented flat?");
            popup.findViewById(R.id.sendDiscuss).performClick();
            assertFalse(popup.isShowing());
            Jobs.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void getReadySubscription() throws Exception {
        MainActivity activity = Jobs.start();
        // A unique email, so that the third attempt really is the first submission of it.
        String email = "ravi" + System.nanoTime() + "@example.com";
        String[][] tries = {
                {"", "Ravi", email, "Company or Person name is Invalid."},
                {"Ravi Traders", "Ravi", "ravi-at-example", "Email ID is not valid."},
                {"Ravi Traders", "Ravi", email, "Successfully Submitted."},
                {"Ravi Traders", "Ravi", email, "Unable to Submit."}};
        for (String[] attempt : tries) {
            Jobs.select(activity, R.id.nav_get_ready);
            Jobs.click(activity, R.id.getRegister);
            fill(activity, R.id.getCompany, attempt[0], R.id.getPerson, attempt[1], R.id.getPhone, "9800000000",
                    R.id.getEmail, attempt[2]);
            Jobs.click(activity, R.id.btnSubmit);
            Jobs.waitFor(() -> attempt[3].equals(ShadowToast.getTextOfLatestToast()));
            Jobs.idle();
            // After a success, the form is expected to be gone from the activity; after a failure,
            // it stays. The attempt's message labels the assertion.
            assertEquals(attempt[3], attempt[3].startsWith("Success"), activity.findViewById(R.id.getCompany) == null);
        }
    }

    @Test
    public void productLookupFindsDescriptionOrCode() throws Exception {
        MainActivity main = Jobs.start();
        Jobs.click(main, R.id.menu_domestic);
        Jobs.click(main, R.id.btnDomSearch);
        // Robolectric only records activity starts, so the search screen is built from the
        // recorded intent.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Jobs.click(search, R.id.searchButton);
        assertEquals("HSN / SAC code or description can not be empty.", ShadowToast.getTextOfLatestToast());
        fill(search, R.id.searchQuery, "0902");
        Jobs.click(search, R.id.searchButton);
        Jobs.waitFor(() -> "Tea".equals(text(search, R.id.searchResult)));
        fill(search, R.id.searchQuery, "hotel accommodation");
        Jobs.click(search, R.id.searchButton);
        Jobs.waitFor(() -> "996311".equals(text(search, R.id.searchResult)));
    }

    /** Clicks a calculate button and gives the result dialog once the API has answered. */
    private static Dialog calculate(MainActivity activity, int button) throws InterruptedException {
        // Remembering the previous dialog stops an older result popup from ending the wait. The
        // ProgressDialog shown during the request is also excluded, so the wait ends on the result
        // dialog itself.
        Dialog before = ShadowDialog.getLatestDialog();
        Jobs.click(activity, button);
        Jobs.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        return ShadowDialog.getLatestDialog();
    }

    /** Types each value into the field of the id before it. */
    private static void fill(Object screen, Object... idsAndValues) {
        // Takes pairs of id and text. An odd count runs past the end of the array, and a pair of
        // the wrong types fails on its cast.
        for (int i = 0; i < idsAndValues.length; i += 2) {
            ((TextView) find(screen, (int) idsAndValues[i])).setText((String) idsAndValues[i + 1]);
        }
    }

    private static String text(Object screen, int id) {
        return ((TextView) find(screen, id)).getText().toString();
    }

    private static View find(Object screen, int id) {
        // Anything that is not a Dialog is cast to an Activity, so any other kind of object throws
        // ClassCastException.
        return screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((android.app.Activity) screen).findViewById(id);
    }
}
