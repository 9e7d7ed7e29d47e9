package com.baijiayun.liveuibase.announcement.modelui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baijiayun.livebase.base.BaseFragment;
import com.baijiayun.livecore.models.imodels.IAnnouncementModel;
import com.baijiayun.liveuibase.R;

public class EditAnnFragment extends BaseFragment {
    private EditAnnContract.Presenter presenter;

    public EditAnnFragment() {
        super(R.layout.bjy_fragment_edit_ann);
    }

    public void setPresenter(EditAnnContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        presenter.subscribe();
    }

    public void showNotice(IAnnouncementModel notice) {
        if (getView() != null && notice != null) {
            field(R.id.et_announcement_content).setText(notice.getContent());
            field(R.id.et_announcement_link).setText(notice.getLink());
        }
    }

    /** What is entered, or null before the editor shows. */
    public NoticeInfo getInput() {
        if (getView() == null) {
            return null;
        }
        NoticeInfo info = new NoticeInfo();
        info.content = field(R.id.et_announcement_content).getText().toString();
        info.link = field(R.id.et_announcement_link).getText().toString();
        return info;
    }

    private TextView field(int id) {
        return getView().findViewById(id);
    }
}
