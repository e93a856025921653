/*
 * Shows a TCP graph by loading a bundled HTML page into a WebView whose script pulls its data
 * through a JavaScript bridge. onCreate configures the WebView and, if the intent names a JSON
 * file, reads that file into graphJson. onPostResume loads the page, which then calls
 * getTcpGraphData on the bridge. The bridge returns the file's content, or data freshly built by
 * TcpDumpService and serialized to JSON when no file was read. Because loading happens in
 * onPostResume, the page reloads every time the activity resumes.
 */
package com.mitavan.smartagentpro.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.settings.AppUtils;

import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.services.TcpDumpService;

import json.JsonMapper;

public class GraphActivity extends Activity {


    private WebView webView;

    private JsBridge jsBridge;
    /**
     * Stays null when no path was passed or the read failed, and getTcpGraphData then falls back
     * to generated data.
     */
    private String graphJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graph);
        webView = (WebView) findViewById(R.id.webView1);
        webView.getSettings().setJavaScriptEnabled(true);
        jsBridge = new JsBridge(this);
        // The page's script reaches the bridge under the name "JSInterface", and only its
        // @JavascriptInterface methods are callable.
        webView.addJavascriptInterface(jsBridge, "JSInterface");
        webView.setWebViewClient(new WebViewClient() {

            // One dialog per client, shown when a page starts loading and dismissed when it
            // finishes.
            ProgressDialog progressDialog = new ProgressDialog(GraphActivity.this);

            public void onPageFinished(WebView view, String url) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressDialog.setMessage("Loading...");
                progressDialog.show();

            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setClickable(true);

        Intent intent = getIntent();
        if (intent.hasExtra("EXTRA_WINDOWS_SIZE_GRAPH_JSON_PATH")) {
            try {
                // The file is read twice, once for the log and once for the value. If the first
                // read throws, graphJson is never assigned.
                Log.i("GraphActivity", "onCreate: " + AppUtils.readFile(intent.getStringExtra("EXTRA_WINDOWS_SIZE_GRAPH_JSON_PATH")));
                graphJson = AppUtils.readFile(intent.getStringExtra("EXTRA_WINDOWS_SIZE_GRAPH_JSON_PATH"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();
        webView.loadUrl("file:///android_asset/drawTcpGraph.html");
    }

    public class JsBridge {

        Context context;

        JsBridge(Context c) {
            context = c;
        }


        /**
         * Called from the page's script on the WebView's own background thread and returns a JSON
         * string either way.
         */
        @JavascriptInterface
        public String getTcpGraphData() {
            Log.e("GraphActivity", "changeActivity: CHIAMA LA FUNZIONE");

            if (graphJson == null) {
                return new JsonMapper().toJson(TcpDumpService.generateTcpGraphData());
            } else
                return graphJson;
        }
    }
}
