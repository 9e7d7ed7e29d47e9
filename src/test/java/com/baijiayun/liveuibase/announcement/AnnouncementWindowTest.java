/*
 * Robolectric tests that drive the announcement window through a real fragment activity and a
 * LiveRoom. open builds a room and a window, installs a router that counts dismissals, sets a
 * presenter, then idles the main looper so fragment changes land. Each test then changes
 * announcements or clicks, and checks which fragment fills the container and what the views show.
 */
package com.baijiayun.liveuibase.announcement;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.baijiayun.livecore.LiveRoom;
import com.baijiayun.liveuibase.R;
import com.baijiayun.liveuibase.announcement.modelui.BlankTipsFragment;
import com.baijiayun.liveuibase.announcement.modelui.DoubleAnnFragment;
import com.baijiayun.liveuibase.announcement.modelui.EditAnnFragment;
import com.baijiayun.liveuibase.base.RouterListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementWindowTest {
    /**
     * Created, started and resumed, so fragment transactions can run.
     */
    final ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
    final FragmentActivity activity = host.get();
    LiveRoom room;
    AnnouncementWindow window;
    /**
     * How many times the router's dismiss hook ran.
     */
    int dismissed;

    /** Does the app's part: the window in the activity, with its presenter and router. */
    void open(boolean teacher, int group) {
        // Calling open again replaces the room, window and content, so one test can check several
        // roles.
        room = new LiveRoom(teacher, group);
        window = new AnnouncementWindow(activity, activity.getSupportFragmentManager());
        window.routerListener = new RouterListener() {
            public LiveRoom getLiveRoom() {
                return room;
            }

            public void onDismissAnnouncement() {
                dismissed++;
            }
        };
        activity.setContentView(window.getView());
        window.setPresenter(new AnnouncementPresenter(window, window.routerListener));
        // Runs the pending work so the first fragment is in place before any check.
        idle();
    }

    void idle() {
        // Runs every task queued on the main looper, including posted fragment transactions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    Fragment shown() {
        // Exactly one child in the container: no fragment or a stacked fragment fails here.
        assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.fl_announcement)).getChildCount());
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_announcement);
    }

    View view(int id) {
        return activity.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    void click(int id) {
        view(id).performClick();
        // Idles so the click's fragment change applies before the next check.
        idle();
    }

    void type(String content, String link) {
        ((TextView) view(R.id.et_announcement_content)).setText(content);
        ((TextView) view(R.id.et_announcement_link)).setText(link);
        click(R.id.tv_announcement_edit_send);
    }

    @Test
    public void opensOnBlankTips() {
        // A student with no group and no notice gets blank tips and no edit bar.
        open(false, 0);
        assertTrue(shown() instanceof BlankTipsFragment);
        assertEquals(View.GONE, view(R.id.tv_announcement_edit_layout).getVisibility());
    }

    @Test
    public void showsTheClassAndTheGroupAnnouncementAsTheRoomChanges() {
        // Group 2 sees the class notice and the group 2 notice side by side.
        open(false, 2);
        room.changeAnnouncement(0, "Class at nine", "http://a");
        room.changeAnnouncement(2, "Group two", "http://b");
        idle();
        assertTrue(shown() instanceof DoubleAnnFragment);
        assertEquals("Class at nine\nhttp://a", text(R.id.tv_class_notice));
        assertEquals("Group two\nhttp://b", text(R.id.tv_group_notice));
        // After the class notice is emptied, only the group part shows.
        room.changeAnnouncement(0, "", "");
        idle();
        assertEquals(View.GONE, view(R.id.tv_class_notice).getVisibility());
        room.changeAnnouncement(2, "Group two", "");
        room.changeAnnouncement(0, "Class", "");
        // Only the class notice is left, so the group part hides.
        room.changeAnnouncement(2, "", "");
        idle();
        assertEquals(View.GONE, view(R.id.tv_group_notice).getVisibility());
        // Both notices empty gives blank tips again.
        room.changeAnnouncement(0, "", "");
        idle();
        assertTrue(shown() instanceof BlankTipsFragment);
        // A change while the activity is stopped must not throw.
        host.pause().stop();
        room.changeAnnouncement(0, "In the background", "");
        idle();
    }

    @Test
    public void editOpensTheEditorSeededWithTheOwnGroupsNoticeOnlyForTeachers() {
        // A student's edit click shows the forbid toast and keeps the notice view.
        open(false, 0);
        room.changeAnnouncement(0, "Class", "http://a");
        click(R.id.tv_announcement_edit_button);
        assertEquals(activity.getString(R.string.live_room_notice_permission_forbid), ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof DoubleAnnFragment);
        // A teacher in group 0 gets the editor filled from the class notice, with the edit button
        // invisible and the edit bar shown.
        open(true, 0);
        room.changeAnnouncement(0, "Class", "http://a");
        idle();
        click(R.id.tv_announcement_edit_button);
        assertTrue(shown() instanceof EditAnnFragment);
        assertEquals("Class", text(R.id.et_announcement_content));
        assertEquals(View.INVISIBLE, view(R.id.tv_announcement_edit_button).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.tv_announcement_edit_layout).getVisibility());
        // In group 3, only the user's own group notice seeds the editor; there is none, so the
        // editor is empty.
        open(true, 3);
        room.changeAnnouncement(0, "Class", "http://a");
        idle();
        click(R.id.tv_announcement_edit_button);
        assertEquals("", text(R.id.et_announcement_content));
    }

    @Test
    public void sendSavesTheEditorsNoticeToTheRoom() {
        open(true, 0);
        click(R.id.tv_announcement_edit_button);
        // With empty content but a link set, the editor stays.
        type("", "http://only-a-link");
        assertTrue(shown() instanceof EditAnnFragment);
        // A full notice is saved to group 0 and shown, and the edit button comes back.
        type("New", "http://n");
        assertEquals("http://n", room.getAnnouncement(0).getLink());
        assertEquals("New\nhttp://n", text(R.id.tv_class_notice));
        assertEquals(View.VISIBLE, view(R.id.tv_announcement_edit_button).getVisibility());
        click(R.id.tv_announcement_edit_button);
        // Both fields empty removes the notice and shows blank tips.
        type("", "");
        assertNull(room.getAnnouncement(0));
        assertTrue(shown() instanceof BlankTipsFragment);
    }

    @Test
    public void cancelExitAndTheViewsCalls() {
        open(true, 0);
        room.changeAnnouncement(0, "Class", "");
        idle();
        click(R.id.tv_announcement_edit_button);
        // Cancel returns to the notice view and hides the edit bar.
        click(R.id.tv_announcement_edit_cancel);
        assertTrue(shown() instanceof DoubleAnnFragment);
        assertEquals(View.GONE, view(R.id.tv_announcement_edit_layout).getVisibility());
        // Exit calls the router's dismiss hook once.
        click(R.id.announcement_exit);
        assertEquals(1, dismissed);
        // Direct view calls: button text, hiding the button, the group title and blank tips.
        window.editButtonEnable(true, R.string.live_announcement_send);
        assertEquals("Send", text(R.id.tv_announcement_edit_button));
        window.editButtonEnable(false, 0);
        assertEquals(View.GONE, view(R.id.tv_announcement_edit_button).getVisibility());
        window.setTitle(2);
        assertEquals(activity.getString(R.string.string_notice_group_title), text(R.id.tv_announcement_title));
        window.showBlankTips();
        idle();
        assertTrue(shown() instanceof BlankTipsFragment);
        // onDestroy detaches the view, and a later room change must not throw.
        window.onDestroy();
        assertNull(window.getView().getParent());
        room.changeAnnouncement(0, "After", "");
        idle();
    }
}
