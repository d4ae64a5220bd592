package kr.lorrolin.aftercare.stomachcancer.activities;

import android.os.Bundle;

import app.ui.BaseActivity;
import kr.lorrolin.efilcarem.doctoranswer.R;

/**
 * Tells why the app asks for its permissions before LoginActivity requests them; confirming
 * returns RESULT_OK.
 */
public class PermissionInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_info);

        findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
    }
}
