package by.zenreno.social.base.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import by.zenberen.app.core.Utils;
import by.zenreno.social.OnUserButtonCallBack;
import by.zenreno.social.UserButton;

/**
 * A login button of one social network, placed as a fragment in its host's layout. The host
 * activity, when it is an OnUserButtonCallBack, gets the button's events and hands it the results
 * of getRequestCode(). A click logs in or out by isLogin().
 */
public abstract class UserButtonBase extends Fragment implements UserButton {

    protected OnUserButtonCallBack listener;
    private Button button;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnUserButtonCallBack)
            listener = (OnUserButtonCallBack) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        button = createButton(inflater, container, savedInstanceState);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogin())
                    onClickLogout();
                else
                    startLogin();
            }
        });
        updateView();
        return button;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        button = null;
    }

    @Override
    public void login() {
        startLogin();
    }

    @Override
    public void logout() {
        onClickLogout();
    }

    /** Shows the login or logout title by isLogin(). */
    public void updateView() {
        if (button != null)
            button.setText(isLogin() ? getLogoutTitle() : getLoginTitle());
        if (listener != null)
            listener.onStateChange();
    }

    // Without a network the host is told the connection failed; otherwise the login starts.
    private void startLogin() {
        if (!Utils.isNetworkConnected(getActivity())) {
            if (listener != null)
                listener.onConnectionFaid();
            return;
        }
        if (listener != null)
            listener.onStartConnection();
        onClickLogin();
    }

    protected abstract void onClickLogin();

    protected abstract void onClickLogout();

    /** Inflates the button itself; onCreateView returns it as the fragment's view. */
    protected abstract Button createButton(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract int getLoginTitle();

    protected abstract int getLogoutTitle();

    protected abstract boolean isLogin();

    /** The request code of the login activity's result, which the host passes on. */
    public abstract int getRequestCode();
}
