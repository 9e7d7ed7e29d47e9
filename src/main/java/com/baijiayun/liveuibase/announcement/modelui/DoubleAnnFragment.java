package com.baijiayun.liveuibase.announcement.modelui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baijiayun.livebase.base.BaseFragment;
import com.baijiayun.livecore.models.imodels.IAnnouncementModel;
import com.baijiayun.liveuibase.R;

public class DoubleAnnFragment extends BaseFragment {
    private DoubleAnnContract.Presenter presenter;

    public DoubleAnnFragment() {
        super(R.layout.bjy_fragment_double_ann);
    }

    public void setPresenter(DoubleAnnContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        presenter.subscribe();
    }

    /** type: 1001 the class part only, 1002 the group part only, 1003 both */
    public void showNotices(int type, IAnnouncementModel classNotice, IAnnouncementModel groupNotice) {
        if (getView() == null) {
            return;
        }
        showPart(R.id.ll_class_notice, R.id.tv_class_content, R.id.tv_class_link, type != 1002, classNotice);
        showPart(R.id.ll_group_notice, R.id.tv_group_content, R.id.tv_group_link, type != 1001, groupNotice);
    }

    private void showPart(int part, int content, int link, boolean shown, IAnnouncementModel notice) {
        View root = getView();
        root.findViewById(part).setVisibility(shown ? View.VISIBLE : View.GONE);
        ((TextView) root.findViewById(content)).setText(notice == null ? "" : notice.getContent());
        ((TextView) root.findViewById(link)).setText(notice == null ? "" : notice.getLink());
    }
}
