/*
 * Fragment base that takes its layout id in the constructor and, once its view exists, calls
 * subscribe on the presenter set through setPresenter, if there is one.
 */
package com.baijiayun.livebase.base;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    private BasePresenter presenter;

    public BaseFragment(int layoutId) {
        super(layoutId);
    }

    public void setPresenter(BasePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (presenter != null) {
            presenter.subscribe();
        }
    }
}
