package com.norveno.tefmo.amps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.norveno.tefmo.amps.HelpdeskActivity.iss.notification.ISSNotification;
import com.norveno.tefmo.amps.HelpdeskActivity.iss.notification.ISSNotificationdetails;
import com.rebha.nestien.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private StubServer stub;

    @Before
    public void setUp() {
        // Every test starts from the stub's seed data, so the counts and titles asserted below
        // hold only for that seed.
        stub = SignIn.stub();
    }

    /** From the home page's notification tile to the loaded list. */
    static ListView notifications(AppDriver app) {
        // The list fills asynchronously, so callers get it only once it holds at least one row.
        app.click(R.id.menu_notifi);
        app.current(ISSNotification.class);
        ListView list = (ListView) app.view(R.id.policy_list);
        app.waitUntil(() -> list.getCount() > 0, "the notifications");
        return list;
    }

    static TextView title(ListView list, int position) {
        // Builds a fresh row from the adapter with no recycled view, so the title shows the row's
        // current data whether or not the row is on screen.
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.procedureName);
    }

    static int color(int id) {
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

    @Test
    public void listMarksUnreadOnesAndLoadsMoreAtTheEnd() {
        AppDriver app = SignIn.home(stub, "E1001");
        ListView list = notifications(app);
        assertEquals(15, list.getCount());
        assertEquals("Fire drill on Friday", title(list, 0).getText().toString());
        // Red marks an unread notification and black a read one.
        assertEquals(color(R.color.red), title(list, 0).getCurrentTextColor());
        assertEquals("Safety week", title(list, 1).getText().toString());
        assertEquals(color(R.color.black), title(list, 1).getCurrentTextColor());

        // Selecting the last row and reporting an idle scroll to the screen, which is the list's
        // scroll listener, asks for the next page: 15 rows plus 3 gives 18.
        list.setSelection(14);
        app.settle();
        ((AbsListView.OnScrollListener) app.current()).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        app.waitUntil(() -> list.getCount() == 18, "the next page");
        assertEquals("New parking rules", title(list, 15).getText().toString());
        assertEquals("Holiday list for the year", title(list, 17).getText().toString());
    }

    @Test
    public void searchedNotificationOpensIsMarkedReadAndTheListShowsIt() throws Exception {
        AppDriver app = SignIn.home(stub, "E1001");
        ListView list = notifications(app);
        app.type(R.id.policy_search, "fire drill");
        app.click(R.id.text_policies);
        // The search answer replaces the list, so the wait is for its single match, which is still
        // red as unread.
        app.waitUntil(() -> list.getCount() == 1, "the search result");
        assertEquals(color(R.color.red), title(list, 0).getCurrentTextColor());

        shadowOf(list).performItemClick(0);
        app.current(ISSNotificationdetails.class);
        assertEquals("Fire drill on Friday", app.text(R.id.policy_heading));
        assertTrue(app.text(R.id.policy_detail).startsWith("A fire drill is held on Friday"));
        assertEquals("Evacuation Plan.pdf", app.text(R.id.policy_docx));
        // The read flag is written in the background after the details open; 18 is this
        // notification's key in the seed data.
        app.waitUntil(() -> stub.store.find("notificationReads", "iNotificationKey", 18) != null, "the read flag");
        assertEquals(1001, stub.store.find("notificationReads", "iNotificationKey", 18).getInt("iEmpKey"));

        app.back();
        app.current(ISSNotification.class);
        // Back on the list, the search result is kept and the same row turns black once it has
        // been read.
        app.waitUntil(() -> list.getCount() == 1 && title(list, 0).getCurrentTextColor() == color(R.color.black), "the row read");
        assertEquals("Fire drill on Friday", title(list, 0).getText().toString());
    }

    @Test
    public void imageShowsFullScreenAndAttachmentOpensInTheDocsViewer() {
        AppDriver app = SignIn.home(stub, "E1001");
        ListView list = notifications(app);
        shadowOf(list).performItemClick(0);
        app.current(ISSNotificationdetails.class);
        ImageView image = (ImageView) app.view(R.id.policy_image);
        // 320 is the width of the seed image as decoded.
        assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        app.click(R.id.policy_image);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ViewPager pager = popup.getContentView().findViewById(R.id.popupImage);
        assertEquals(1, pager.getAdapter().getCount());
        popup.dismiss();

        app.click(R.id.policy_docx);
        // The most recent intent sent out of the app is the attachment's.
        Intent view = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The attachment address is appended unencoded as the viewer's url parameter.
        assertEquals("https://docs.google.com/gview?embedded=true&url=https://mobile.service.example/api/Files/GetFile?name=evacuation-plan.pdf",
                view.getDataString());
    }
}
