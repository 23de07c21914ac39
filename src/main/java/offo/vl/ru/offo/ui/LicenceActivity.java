/*
 * Shows an HTML string resource in a WebView under a toolbar whose up arrow closes the screen.
 */
package offo.vl.ru.offo.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.appbar.AppBarLayout;

import offo.vl.ru.offo.R;
import offo.vl.ru.offo.util.Util;

/**
 * Shows the licences of the libraries the app uses in a WebView.
 */
public class LicenceActivity extends BaseActivity {

    @BindView(R.id.appbar)
    AppBarLayout appbar;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.webview)
    WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_licence);
        // Binding has to follow setContentView, because the bound views only exist once the layout
        // is inflated.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        // The action bar can be null here, so the up arrow and title are only set when one exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_w_back);
            getSupportActionBar().setTitle(R.string.title_activity_licence);
        }
        Util.setUpAppBarShadow(appbar);
        // With a null base URL, the HTML comes straight from the string resource and is read as
        // UTF-8.
        webview.loadDataWithBaseURL(null, getString(R.string.licence_html), "text/html", "utf-8", null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes this screen, and the item is still passed to super, which decides the returned
        // value.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
