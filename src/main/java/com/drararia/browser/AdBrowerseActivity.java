/*
 * Activity whose back action walks the embedded browser's history first and, once history runs
 * out, opens a plain BrowerseActivity and closes itself; the toolbar home button goes through the
 * same back logic.
 */
package com.drararia.browser;

import android.content.Intent;
import android.view.MenuItem;

public class AdBrowerseActivity extends BrowerseActivity {


    @Override
    public void onBackPressed() {
        if (browserView.canGoBack()) {
            backView.putCapture();
            browserView.goBack();
        } else {
            // With no history left, this activity is replaced by a BrowerseActivity rather than
            // only closed.
            Intent intent = new Intent(this, BrowerseActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}
