package com.baijiayun.liveuibase.announcement;

import android.widget.TextView;

import com.baijiayun.liveuibase.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An app opens the window on a room with one announcement, edits and sends it. Run: mvn test -Dtest=AnnouncementExample */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementExample {
    final AnnouncementWindowTest app = new AnnouncementWindowTest();

    void print() {
        System.out.println(app.text(R.id.tv_announcement_title) + ": " + app.text(R.id.tv_class_notice));
    }

    @Test
    public void run() {
        // A teacher in group 0, so the edit button opens the editor on the class notice.
        app.open(true, 0);
        // The change is drawn once idle runs the queued work.
        app.room.changeAnnouncement(0, "Class starts at nine", "http://localhost/class");
        app.idle();
        print();
        // The editor is seeded with the class notice. Only the content changes and the link stays.
        app.click(R.id.tv_announcement_edit_button);
        ((TextView) app.view(R.id.et_announcement_content)).setText("Class starts at ten");
        app.click(R.id.tv_announcement_edit_send);
        // Prints the new content above the old link.
        print();
    }
}
