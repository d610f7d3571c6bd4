package com.synomex.fragments;

import android.support.v4.app.Fragment;

import com.synomex.presenter.signup.SignupPresenter;

/**
 * Base of a signup form step. The host activity implements Callbacks and holds the presenter that
 * the steps share.
 */
public abstract class FormBaseFragment extends Fragment {

    /** What the host does for its steps. */
    public interface Callbacks {
        SignupPresenter getPresenter();

        /** The step's input changed, so the Next button may change state. */
        void updateNextButton();

        /** The step's input is valid and stored; move on. */
        void showNextStep();

        void onInputTouched();

        void onDonePressed();
    }

    protected String screenName;

    public Callbacks getCallbacks() {
        return (Callbacks) getActivity();
    }

    public SignupPresenter getPresenter() {
        return getCallbacks().getPresenter();
    }

    /** Called when the host's Next button is pressed. */
    public abstract void onNextClicked();

    /** The step's title, shown on the host's toolbar. */
    public abstract String getTitle();
}
