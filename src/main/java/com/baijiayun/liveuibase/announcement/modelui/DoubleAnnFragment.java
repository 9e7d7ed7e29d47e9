/*
 * Read-only fragment with a class part and a group part. Each part is a TextView that shows a
 * notice's content and link on two lines, and the mode code decides which parts are visible.
 */
package com.baijiayun.liveuibase.announcement.modelui;

import android.view.View;
import android.widget.TextView;

import com.baijiayun.livebase.base.BaseFragment;
import com.baijiayun.livecore.models.imodels.IAnnouncementModel;
import com.baijiayun.liveuibase.R;

public class DoubleAnnFragment extends BaseFragment {
    public DoubleAnnFragment() {
        super(R.layout.bjy_fragment_double_ann);
    }

    /** type: 1001 the class part only, 1002 the group part only, 1003 both */
    public void showNotices(int type, IAnnouncementModel classNotice, IAnnouncementModel groupNotice) {
        // Before the view exists nothing is drawn; when a DoubleAnnPresenter is set as this
        // fragment's presenter, onViewCreated draws again through subscribe.
        if (getView() == null) {
            return;
        }
        showPart(R.id.tv_class_notice, type != 1002, classNotice);
        // Example: 1001 hides the group part, 1002 hides the class part, and 1003 shows both.
        showPart(R.id.tv_group_notice, type != 1001, groupNotice);
    }

    /** A part shows the notice's content, and its link below. */
    private void showPart(int id, boolean shown, IAnnouncementModel notice) {
        TextView part = getView().findViewById(id);
        part.setVisibility(shown ? View.VISIBLE : View.GONE);
        part.setText(notice == null ? "" : notice.getContent() + "\n" + notice.getLink());
    }
}
