package com.synomex;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.synomex.download.ActionData;
import com.synomex.download.ApiResult;
import com.synomex.download.RequestTask;
import com.synomex.fragments.FormBaseFragment;
import com.synomex.fragments.SignupEmailFragment;
import com.synomex.presenter.signup.SignupPresenter;
import com.synomex.utils.AppUtils;
import com.pakguardresident.R;

import org.json.JSONObject;

/**
 * The invite screen, opened with the "mode" extra 103: SignupEmailFragment takes an e-mail, and
 * Next sends it to the server as an invite, then closes the screen.
 */
public class SignupAppCompActivity extends BaseActivity implements FormBaseFragment.Callbacks, ActionData.Callback {

    private final SignupPresenter presenter = new SignupPresenter();
    private FormBaseFragment step;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        applyToolbarStyle(toolbar);
        nextButton = (Button) findViewById(R.id.btnNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                step.onNextClicked();
            }
        });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.signup_container, SignupEmailFragment.newInstance()).commitNow();
        }
        step = (FormBaseFragment) getSupportFragmentManager().findFragmentById(R.id.signup_container);
        getSupportActionBar().setTitle(step.getTitle());
    }

    @Override
    public SignupPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void updateNextButton() {
        nextButton.setEnabled(!TextUtils.isEmpty(presenter.getEmail()));
    }

    @Override
    public void showNextStep() {
        // The e-mail is the only step of an invite.
        presenter.sendInvite(this);
    }

    @Override
    public void onInputTouched() {
    }

    @Override
    public void onDonePressed() {
        step.onNextClicked();
    }

    @Override
    public void onSuccess(ApiResult result) {
        JSONObject reply = AppUtils.toJsonObject(result.getBody());
        if (reply.optInt("statusCode", -1) == 0) {
            finish();
        } else {
            AppUtils.showToast(this, reply.optString("error", RequestTask.serverErrorMessage));
        }
    }

    @Override
    public void onError(ApiResult result) {
        AppUtils.showToast(this, result.getErrorMessage());
    }
}
