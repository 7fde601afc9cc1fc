package com.norveno.tefmo.amps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norveno.tefmo.amps.HelpdeskActivity.iss.knowledgebank.ISSKnowledgeBank;
import com.norveno.tefmo.amps.HelpdeskActivity.iss.knowledgebank.ISSKnowledgeComments;
import com.norveno.tefmo.amps.HelpdeskActivity.iss.knowledgebank.ISSKnowledgeDetail;
import com.norveno.tefmo.amps.HelpdeskActivity.iss.knowledgebank.ISSKnowledgeMainPage;
import com.norveno.tefmo.amps.HelpdeskActivity.iss.knowledgebank.ISSPDFViewer;
import com.norveno.tefmo.amps.HelpdeskActivity.iss.knowledgebank.ISSPolicyDetails;
import com.norveno.tefmo.amps.LauncherActivity.AmpsHomePage;
import com.rebha.nestien.R;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/**
 * Every test runs against a fresh StubServer, so seeded rows changed by one test do not carry into
 * the next.
 */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeTest {

    private static final String FILES = "https://mobile.service.example/api/Files/GetFile?name=";
    private static final String VIEWER = "https://docs.google.com/gview?embedded=true&url=";

    private StubServer stub;

    @Before
    public void setUp() {
        stub = SignIn.stub();
    }

    /** From the home page's knowledge bank tile through a category tile to the loaded articles. */
    private static ListView bank(AppDriver app, int tile) {
        app.click(R.id.menu_knowled);
        app.current(ISSKnowledgeMainPage.class);
        app.click(tile);
        app.current(ISSKnowledgeBank.class);
        ListView list = (ListView) app.view(R.id.policy_list);
        // The helper accepts exactly four rows, so every category used here must load four
        // articles or the wait never ends.
        app.waitUntil(() -> list.getCount() == 4, "the articles");
        return list;
    }

    /** Opens the row's article and waits for its image and like count. */
    private static void open(AppDriver app, ListView list, int position) {
        shadowOf(list).performItemClick(position);
        app.current(ISSKnowledgeDetail.class);
        // "Likes 0" is treated as not yet loaded, so any article opened through this helper needs
        // at least one like.
        app.waitUntil(() -> !app.text(R.id.like_count).equals("Likes 0"), "the like count");
    }

    private static int imageWidth(AppDriver app) {
        ImageView image = (ImageView) app.view(R.id.policy_image);
        // Returns -1 while the drawable is null or not a bitmap, so a polling wait keeps trying
        // instead of failing on the cast.
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() : -1;
    }

    /** Taps the image and returns the number of pages the popup shows, then closes it. */
    private static int popupPages(AppDriver app) {
        app.click(R.id.policy_image);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        int pages = ((ViewPager) popup.getContentView().findViewById(R.id.popupImage)).getAdapter().getCount();
        // Dismissed so the popup does not cover the views the test taps next.
        popup.dismiss();
        return pages;
    }

    @Test
    public void eachCategoryOpensTheBankUnderItsOwnHeading() {
        AppDriver app = SignIn.home(stub, "E1001");
        int[] tiles = {R.id.policiesLt, R.id.procedureLt, R.id.technicalLt};
        String[] headings = {"Policies", "Procedures", "Technical"};
        for (int i = 0; i < tiles.length; i++) {
            ListView list = bank(app, tiles[i]);
            assertEquals(headings[i], app.text(R.id.text_policies));
            // The row is built straight from the adapter, so this check does not depend on the
            // list having been laid out.
            assertEquals("Fire Safety", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.procedureName)).getText().toString());
            // Back from the bank must land on the home page, because the next pass clicks the
            // knowledge tile there again.
            app.back();
            app.current(AmpsHomePage.class);
        }
    }

    @Test
    public void searchedRowOpensItsArticleAndALikeRaisesTheCount() throws Exception {
        AppDriver app = SignIn.home(stub, "E1001");
        ListView list = bank(app, R.id.procedureLt);
        app.type(R.id.policy_search, "pump");
        // Filtering finishes after typing, so wait for the single match before opening row 0.
        app.waitUntil(() -> list.getCount() == 1, "the filtered list");
        open(app, list, 0);
        assertEquals("Pump Maintenance", app.text(R.id.policy_heading));
        assertEquals("Procedures", app.text(R.id.policy_type));
        assertEquals("This is about Pump Maintenance", app.text(R.id.policy_detail));
        assertEquals("Pump Maintenance Procedure.pdf", app.text(R.id.policy_docx));
        assertEquals("Likes 1", app.text(R.id.like_count));

        app.click(R.id.unlike_image);
        app.waitUntil(() -> app.text(R.id.like_count).equals("Likes 2"), "the raised count");
        assertEquals(View.VISIBLE, app.view(R.id.like_image).getVisibility());
        assertEquals(View.GONE, app.view(R.id.unlike_image).getVisibility());
        // The article showed one like before, so the new like is expected as the second row stored
        // for article 3.
        JSONObject like = stub.store.where("kbLikes", "iKnowledgeBankKey", 3).get(1);
        assertEquals(1001, like.getInt("iEmpKey"));
        assertEquals(1, like.getInt("iLikeFlg"));
    }

    @Test
    public void articleImageShowsFullScreenAndItsDocumentOpensInTheViewer() {
        AppDriver app = SignIn.home(stub, "E1001");
        open(app, bank(app, R.id.policiesLt), 0);
        // The image arrives after the text; 320 is the width this test expects for the loaded
        // bitmap.
        app.waitUntil(() -> imageWidth(app) == 320, "the article image");
        assertEquals(1, popupPages(app));

        app.click(R.id.policy_docx);
        app.current(ISSPDFViewer.class);
        WebView web = (WebView) app.view(R.id.pdfViewer);
        // The file URL is appended to the viewer prefix as it stands, without encoding.
        assertEquals(VIEWER + FILES + "fire-safety-policy.pdf", shadowOf(web).getLastLoadedUrl());
        // a server asking for a login is turned down, so the load can end
        boolean[] cancelled = {false};
        // Only cancel is overridden, so the flag records a cancel and nothing else.
        shadowOf(web).getWebViewClient().onReceivedHttpAuthRequest(web, new HttpAuthHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, "mobile.service.example", "files");
        assertTrue(cancelled[0]);
    }

    @Test
    public void commentsShowWithTheirAuthorsAndAnAddedOneJoinsThem() throws Exception {
        AppDriver app = SignIn.home(stub, "E1001");
        open(app, bank(app, R.id.policiesLt), 0);
        app.click(R.id.btn_comments);
        app.current(ISSKnowledgeComments.class);
        RecyclerView comments = (RecyclerView) app.view(R.id.comment_list);
        // The adapter can still be null before the response, so it is checked before the count is
        // read.
        app.waitUntil(() -> comments.getAdapter() != null && comments.getAdapter().getItemCount() == 2, "the comments");
        assertEquals("Fire Safety", app.text(R.id.policy_heading));
        assertEquals("Policies", app.text(R.id.policy_type));
        List<String> shown = AppDriver.texts(comments);
        // The shown texts serve as the failure message, and their order is not checked.
        assertTrue(shown.toString(), shown.containsAll(List.of("Ravi Kumar", "The assembly point is the east gate.", "Meera Nair")));

        app.click(R.id.btn__add_comments);
        // An empty comment is refused with a toast and not posted.
        assertEquals("Enter the comment", ShadowToast.getTextOfLatestToast());
        // The check mark tests that non-ASCII text reaches the store unchanged.
        app.type(R.id.edit_comment, "Extinguishers on floor 2 checked \u2713");
        app.click(R.id.btn__add_comments);
        app.waitUntil(() -> comments.getAdapter().getItemCount() == 3, "the added comment");
        // Only rows on screen are read, so scroll until the third row is bound.
        comments.scrollToPosition(2);
        app.settle();
        assertTrue(AppDriver.texts(comments).contains("Extinguishers on floor 2 checked \u2713"));
        assertEquals("", app.text(R.id.edit_comment));
        List<JSONObject> stored = stub.store.where("kbComments", "iKnowledgeBankKey", 1);
        // Two seeded comments plus the new one make three, so the new comment is at index 2.
        assertEquals(3, stored.size());
        assertEquals("Extinguishers on floor 2 checked \u2713", stored.get(2).getString("vcComments"));
        assertEquals(1001, stored.get(2).getInt("iEmpKey"));
    }

    @Test
    public void headerOpensThePolicyViewOfTheListedPolicy() {
        AppDriver app = SignIn.home(stub, "E1001");
        ListView list = bank(app, R.id.policiesLt);
        app.type(R.id.policy_search, "leave");
        app.waitUntil(() -> list.getCount() == 1, "the filtered list");
        // Tapping the row's header opens the policy view, not the article detail.
        app.click(R.id.layout_policy);
        app.current(ISSPolicyDetails.class);
        assertEquals("Leave Policy", app.text(R.id.policy_heading));
        assertEquals("Policies", app.text(R.id.policy_type));
        assertEquals("Leave Policy.pdf", app.text(R.id.policy_docx));
        assertEquals(320, imageWidth(app));
        assertEquals(1, popupPages(app));

        app.click(R.id.policy_docx);
        // Here the document leaves the app as a view intent, so the last recorded outside intent
        // is checked.
        Intent view = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(VIEWER + FILES + "leave-policy.pdf", view.getDataString());
    }
}
