/*
 * Displays a network usage graph in a WebView that renders a bundled HTML asset and pulls its data
 * back through a JavaScript bridge. onCreate configures the WebView, registers GraphJsInterface
 * under the name JSInterface, and turns the parcelable SERVER_RESPONSE_GRAPH extra into a JSON
 * string stored in graphJson. onPostResume then loads the asset, so graphJson is already set by
 * the time the page can call JSInterface.getGraphData(). A progress dialog covers each page load.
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

import com.mitavan.smartagentpro.R;
import com.mitavan.smartagentpro.models.ServerResponseNetworkGraph;

import json.JsonMapper;

public class NetworkUsageGraphActivity extends Activity {

    private WebView webView;
    private String graphJson;
    private GraphJsInterface jsInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graph);

        webView = (WebView) findViewById(R.id.webView1);
        webView.getSettings().setJavaScriptEnabled(true);

        jsInterface = new GraphJsInterface(this);

        webView.addJavascriptInterface(jsInterface, "JSInterface");

        webView.setWebViewClient(new WebViewClient() {

            // This one dialog belongs to the client instance and is reused for every load. It is
            // shown when a page starts and dismissed when it finishes, and the dismiss is wrapped
            // in a try so that a failure is only printed.
            ProgressDialog progressDialog = new ProgressDialog(NetworkUsageGraphActivity.this);

            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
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
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setClickable(true);


        //Get extras from the intent
        Intent intent = getIntent();
        //If the extras corresponds with needed key ...
        if (intent.hasExtra("SERVER_RESPONSE_GRAPH")) {
            // If the extra is missing, the cast fails or serialisation throws, graphJson stays
            // null and the page receives null from getGraphData.
            try {
                ServerResponseNetworkGraph s = (ServerResponseNetworkGraph) intent.getParcelableExtra("SERVER_RESPONSE_GRAPH");
                Log.e("GraphActivity", "onPostExecute: " + new JsonMapper().toJson(s));
                graphJson = new JsonMapper().toJson(s.getData());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // This runs on every resume, so returning to the activity reloads the page and shows the
        // loading dialog again.
        webView.loadUrl("file:///android_asset/drawNetworkUsageGraph.html");
    }

    public class GraphJsInterface {
        Context context;
        GraphJsInterface(Context c) {
            context = c;
        }

        @JavascriptInterface
        public String getGraphData() {
            Log.e("GraphActivity", "changeActivity: CHIAMA LA FUNZIONE");
            Log.e("chromium", "getGraphData: " + graphJson );
            return graphJson;
        }
    }
}
