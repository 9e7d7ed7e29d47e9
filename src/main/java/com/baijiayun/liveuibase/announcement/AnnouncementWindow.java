/*
 * Shows the announcement dialog and swaps one fragment and presenter pair at a time inside the
 * fl_announcement container. The pair can be a blank-tips fragment, a view fragment driven by
 * DoubleAnnPresenter, or an edit fragment. The outer AnnouncementContract.Presenter drives the
 * window through showBlankTips, showCurrUI, setNoticeInfo, editButtonEnable and setTitle. The
 * window's buttons call back into that presenter to check permission, save and switch views.
 * mCurrFragment and mCurrPresenter are replaced together, and the old fragment is removed first.
 * setPresenter must run before any button is clicked, because every handler except exit
 * dereferences mPresenter; onDestroy pairs its subscribe with an unsubscribe.
 */
package com.baijiayun.liveuibase.announcement;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.baijiayun.livebase.base.BaseFragment;
import com.baijiayun.livebase.base.BasePresenter;
import com.baijiayun.livecore.models.imodels.IAnnouncementModel;
import com.baijiayun.liveuibase.R;
import com.baijiayun.liveuibase.announcement.modelui.BlankTipsFragment;
import com.baijiayun.liveuibase.announcement.modelui.DoubleAnnContract;
import com.baijiayun.liveuibase.announcement.modelui.DoubleAnnFragment;
import com.baijiayun.liveuibase.announcement.modelui.DoubleAnnPresenter;
import com.baijiayun.liveuibase.announcement.modelui.EditAnnContract;
import com.baijiayun.liveuibase.announcement.modelui.EditAnnFragment;
import com.baijiayun.liveuibase.announcement.modelui.EditAnnPresenter;
import com.baijiayun.liveuibase.announcement.modelui.IAnnouncementUI;
import com.baijiayun.liveuibase.announcement.modelui.NoticeInfo;
import com.baijiayun.liveuibase.base.BaseWindow;

/**
 * Description:
 * <p>
 * 这里是公告最外层的窗口,它主要负责interface层的逻辑传递,修改或查看的逻辑在对应的Fragment中
 * 主要是相关权限的判断和窗口的切换和交给presenter处理!
 */

public class AnnouncementWindow extends BaseWindow implements AnnouncementContract.View {

    /**
     * Supplied by the host; every add and remove transaction on the container goes through it.
     */
    protected FragmentManager mFragmentManager;
    /**
     * The fragment now in the container and its presenter; they are set and cleared as a pair.
     */
    private BaseFragment mCurrFragment;
    private BasePresenter mCurrPresenter;

    /**
     * The last announcement whose group matched the current user's group; it seeds the edit
     * presenter and is reset by showBlankTips.
     */
    private IAnnouncementModel mIAnnModel;

    private AnnouncementContract.Presenter mPresenter;
    /**
     * The click handlers are bound here but only work once setPresenter has stored mPresenter.
     */
    public AnnouncementWindow(Context context, FragmentManager fragmentManager) {
        super(context);
        mFragmentManager = fragmentManager;
        initView();
    }

    @Override
    protected View onCreateView(Context context) {
        // Shadow and touch flags are set before inflating, so they apply from the first display.
        setNeedShowShadow(true);
        allowTouch = true;
        return View.inflate(context, getLayoutId(), null);
    }

    protected int getLayoutId() {
        return R.layout.bjy_dialog_announcement;
    }

    protected void initView() {
        // Starting state: the edit button is shown and the cancel/send row is hidden.
        $.id(R.id.tv_announcement_edit_button).visible();
        $.id(R.id.tv_announcement_edit_layout).gone();
        $.id(R.id.tv_announcement_edit_button).clicked(view -> {
            // The permission check comes first; when it fails, a toast appears and the current
            // fragment stays in place.
            if (!mPresenter.canOperateNotice()) {
                showToastMessage(
                        getString(R.string.live_room_notice_permission_forbid));
                return;
            }
            //编辑扩展,在修改时需要重新创建下


            if (mCurrFragment != null) {
                // Removing the old fragment first keeps a single fragment in the container, since
                // showFragment adds rather than replaces.
                removeFragment(mCurrFragment);
            }
            mCurrFragment = null;
            mCurrPresenter = null;



            mCurrFragment = new EditAnnFragment();
            // The edit presenter gets the cached group announcement, which is null after
            // showBlankTips or when no matching model arrived.
            mCurrPresenter = new EditAnnPresenter((EditAnnFragment) mCurrFragment, mIAnnModel);
            ((EditAnnFragment) mCurrFragment).setPresenter((EditAnnContract.Presenter) mCurrPresenter);

            showFragment(mCurrFragment);


            // Teachers and assistants see title type 1; everyone else sees type 2, which setTitle
            // maps to the group-notice string.
            if (mPresenter.getRouter().getLiveRoom().isTeacherOrAssistant()) {
                setTitle(1);
            } else {
                setTitle(2);
            }
            // INVISIBLE keeps the button's layout space while the cancel/send row takes over.
            $.id(R.id.tv_announcement_edit_button).invisible();
            $.id(R.id.tv_announcement_edit_layout).visible();
        });
        $.id(R.id.tv_announcement_edit_cancel).clicked(view -> {
            if (mAnnEditListener == null) {
                return;
            }
            // The cancel work (button row reset and switchUI) lives in the listener; this handler
            // only adds the title reset.
            mAnnEditListener.cancel();
            setTitle(1);
        });

        $.id(R.id.tv_announcement_edit_send).clicked(view -> {
            NoticeInfo noticeInfo = ((IAnnouncementUI) mCurrPresenter).getNotice();
            if (noticeInfo == null) {
                return;
            }
            // A link with no content aborts silently; for example, link "x" with empty content
            // returns, while content alone or both together go on.
            if (!TextUtils.isEmpty(noticeInfo.link) && TextUtils.isEmpty(noticeInfo.content)) {
                return;
            }
            // Null fields become empty strings, so a notice with both fields null saves as two
            // empty strings.
            if (noticeInfo.link == null) {
                noticeInfo.link = "";
            }
            if (noticeInfo.content == null) {
                noticeInfo.content = "";
            }
            // 切换ui前先发送公告
            mPresenter.saveAnnouncement(noticeInfo.content, noticeInfo.link);
            // The switch happens after saving, then the edit button, the hidden send row and title
            // type 1 are restored.
            mPresenter.switchUI();
            $.id(R.id.tv_announcement_edit_button).visible();
            $.id(R.id.tv_announcement_edit_layout).gone();
            setTitle(1);
        });
        $.id(R.id.announcement_exit).clicked(view -> {
            routerListener.onDismissAnnouncement();
        });
    }

    private void initDefaultUI() {
        // The blank fragment fills the container before subscribe, so the window has content
        // before any data arrives.
        mCurrFragment = new BlankTipsFragment();
        showFragment(mCurrFragment);
    }

    /**
     * Only cancel does any work: it restores the button row and asks the presenter to pick the
     * view again.
     */
    private EditAnnContract.OnAnnEditListener mAnnEditListener = new EditAnnContract.OnAnnEditListener() {
        @Override
        public void Success() {

        }

        @Override
        public void cancel() {
            $.id(R.id.tv_announcement_edit_button).visible();
            $.id(R.id.tv_announcement_edit_layout).gone();
            mPresenter.switchUI();
        }

        @Override
        public void onError() {

        }
    };

    @Override
    public void setPresenter(AnnouncementContract.Presenter presenter) {
        // Order matters: store the presenter, show the blank fragment, then subscribe, so
        // callbacks started by subscribe find both ready.
        mPresenter = presenter;
        initDefaultUI();
        mPresenter.subscribe();
    }

    private void showFragment(Fragment fragment) {
        // State loss is tolerated, so a commit after the host saved its state does not throw.
        mFragmentManager.beginTransaction()
                .add(R.id.fl_announcement, fragment)
                .commitAllowingStateLoss();
    }

    protected void removeFragment(Fragment fragment) {
        // A null fragment is ignored, so callers may pass an empty slot.
        if (fragment == null) {
            return;
        }

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.remove(fragment);
        // Removal, like adding, tolerates state loss, so it can run after the host has saved its
        // state.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void editButtonEnable(boolean isEnable, int text) {
        // text is a string resource id; a disabled button is GONE, not just greyed out.
        if (isEnable) {
            $.id(R.id.tv_announcement_edit_button).visibility(View.VISIBLE);
            $.id(R.id.tv_announcement_edit_button).text(context.getResources().getString(text));
        } else {
            $.id(R.id.tv_announcement_edit_button).visibility(View.GONE);
        }
    }


    @Override
    public void showBlankTips() {
        //空态的时候要重置这两个的数据
        removeCurrFragment();
        // Dropping the cached model means a later edit starts without the previous group's
        // content.
        mIAnnModel = null;
        mCurrFragment = new BlankTipsFragment();
        showFragment(mCurrFragment);
    }

    @Override
    public void setTitle(int type) {
        // Any type other than 1 shows the group-notice title.
        if (type == 1) {
            $.id(R.id.tv_announcement_title).text(context.getResources().getString(R.string.live_announcement));
        } else {
            $.id(R.id.tv_announcement_title).text(context.getResources().getString(R.string.string_notice_group_title));
        }
    }

    private void removeCurrFragment() {
        if (mCurrFragment != null) {
            removeFragment(mCurrFragment);
        }

        mCurrFragment = null;
        mCurrPresenter = null;
    }

    @Override
    public void showCurrUI(int type, int role) {
        removeCurrFragment();

        mCurrFragment = new DoubleAnnFragment();

        // 1001 and 1002 pass through unchanged; any other value, such as 5 or 0, becomes 1003.
        if (type == 1001) {
            mCurrPresenter = new DoubleAnnPresenter((DoubleAnnFragment) mCurrFragment, 1001, role);
        } else if (type == 1002) {
            mCurrPresenter = new DoubleAnnPresenter((DoubleAnnFragment) mCurrFragment, 1002, role);
        } else {
            mCurrPresenter = new DoubleAnnPresenter((DoubleAnnFragment) mCurrFragment, 1003, role);
        }

        ((DoubleAnnFragment) mCurrFragment).setPresenter((DoubleAnnContract.Presenter) mCurrPresenter);

        showFragment(mCurrFragment);
    }

    @Override
    public void setNoticeInfo(IAnnouncementModel announcementModel) {
        // When the blank or edit fragment is showing, the presenter is first asked to switch
        // views. If no presenter is current after that, the model is dropped.
        if (!(mCurrFragment instanceof DoubleAnnFragment)) {
            mPresenter.switchUI();
        }
        if (mCurrPresenter == null) {
            return;
        }
        // The user's numeric group is compared as text; for example, group 0 matches "0". Only
        // matching models are cached for editing, but every model is forwarded.
        if (String.valueOf(mPresenter.getRouter().getLiveRoom().getCurrentUser().getGroup()).equals(announcementModel.getGroup())) {
            //缓存下,防止编辑后没办法拿回来
            mIAnnModel = announcementModel;
        }
        ((IAnnouncementUI) mCurrPresenter).setNoticeInfo(announcementModel);
    }

    @Override
    public void onDestroy() {
        // Unsubscribing before the base teardown stops presenter callbacks from reaching a
        // destroyed window.
        mPresenter.unSubscribe();
        super.onDestroy();
    }
}
