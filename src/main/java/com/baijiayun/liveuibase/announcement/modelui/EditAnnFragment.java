/*
 * Editor fragment with content and link fields: showNotice fills them from a notice, and getInput
 * reads them back as a NoticeInfo.
 */
package com.baijiayun.liveuibase.announcement.modelui;

import android.widget.TextView;

import com.baijiayun.livebase.base.BaseFragment;
import com.baijiayun.livecore.models.imodels.IAnnouncementModel;
import com.baijiayun.liveuibase.R;

public class EditAnnFragment extends BaseFragment {
    public EditAnnFragment() {
        super(R.layout.bjy_fragment_edit_ann);
    }

    public void showNotice(IAnnouncementModel notice) {
        // A null notice, or no view yet, leaves the fields as they are.
        if (getView() != null && notice != null) {
            field(R.id.et_announcement_content).setText(notice.getContent());
            field(R.id.et_announcement_link).setText(notice.getLink());
        }
    }

    public NoticeInfo getInput() {
        // Null before the view exists or after it is gone; otherwise it returns the fields'
        // current text, with empty strings for blank fields.
        if (getView() == null) {
            return null;
        }
        NoticeInfo info = new NoticeInfo();
        info.content = field(R.id.et_announcement_content).getText().toString();
        info.link = field(R.id.et_announcement_link).getText().toString();
        return info;
    }

    /**
     * Needs the view to exist; both callers check for it first.
     */
    private TextView field(int id) {
        return getView().findViewById(id);
    }
}
