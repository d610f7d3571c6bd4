/*
 * Shows a web page inside the app. newInstance puts the URL into the arguments and adds the
 * fragment over android.R.id.content. onCreate takes that URL or the app's default web URL string,
 * and onCreateView builds the WebView with JavaScript on and starts loading behind a progress
 * dialog. WebPageClient keeps every navigation in the same view, hides the dialog when a page
 * finishes, and passes SSL errors to AppUtils.handleSslError.
 */
package com.synomex.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.synomex.utils.AppUtils;
import com.synomex.utils.FragmentLauncher;
import com.pakguardresident.R;

/**
 * Purpose :- show webView inside the application.
 */
public class WebViewFragment extends BaseFragment {

    public static final String TAG = "WebViewFragment";
    private String webUrl = null;
    private ProgressDialog progressDialog;

    /**
     * lockApp goes straight to FragmentLauncher; the fragment is added at once and not returned.
     */
    public static void newInstance(Context context, String url, boolean lockApp) {

        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("extra_web_url", url);
        fragment.setArguments(args);
        FragmentLauncher.addFragment(TAG, android.R.id.content, fragment, context, lockApp);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(View root) {
        WebView webview = (WebView) root.findViewById(R.id.webview);
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        // The client is set before loadUrl, so the first page's finish and SSL events already
        // reach it.
        webview.setWebViewClient(new WebPageClient());
        // The dialog is shown before loading starts and stays until a page finishes or an SSL
        // error arrives.
        setLoading(true);
        webview.loadUrl(webUrl);
    }

    private void setLoading(boolean loading) {

        // The dialog is built once for each view and reused, and hide keeps it for the next page;
        // onDestroyView dismisses it, and a page that finishes after that has none to hide. Below
        // Lollipop its window background is made transparent.
        if (progressDialog == null && loading) {
            progressDialog = new ProgressDialog(getActivity(), R.style.AppCompatAlertDialogStyle);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            progressDialog.setMessage(getResources().getString(R.string.label_loading));
        }

        if (loading) {
            progressDialog.show();
        } else if (progressDialog != null) {
            progressDialog.hide();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        webUrl = getString(R.string.app_web_url);
        // The default is replaced whenever the key exists, so a bundle holding a null URL leaves
        // webUrl null.
        webUrl = getArguments().containsKey("extra_web_url") ? getArguments().getString("extra_web_url") : webUrl;
        // The back-arrow title is set only when the framework action bar exists.
        if (getActivity().getActionBar() != null) {
            setupTitleWithBack(R.string.app_name);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_webkit_layout, container, false);
        setupWebView(root);
        return root;
    }

    @Override
    public void onDestroyView() {
        // The retained fragment outlives its activity, so the dialog bound to it goes with the view.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroyView();
    }

    class WebPageClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link loads into this same view and true is returned, so no link opens outside
            // the app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            setLoading(false);
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The dialog is hidden first so it does not cover whatever handleSslError shows.
            setLoading(false);
            AppUtils.handleSslError(getActivity(), handler);
        }
    }
}
