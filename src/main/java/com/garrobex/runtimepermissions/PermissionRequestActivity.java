/*
 * Runs one permission request from start to end. onCreate finds the request by id, or first stores
 * a parcelled one again with this activity as its context; if no request is found, the screen
 * finishes. It then collects the missing permissions, their rationale strings and their
 * explanation groups. Next it either asks Android at once or shows the rationale with learn-more
 * and continue buttons. onRequestPermissionsResult sets each permission's state from the answers
 * and saves them through the manager, and finishRequest then closes the screen and removes the
 * request by id.
 */
package com.garrobex.runtimepermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garrobex.concierge.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen {@link PermissionManager} starts for a stored request, and its notification for a
 * parcelled one: it explains the permissions when Android says a rationale is due, asks Android
 * for the missing ones, records the answers and hands the request back to the manager, which
 * tells the request's listener or sends its pending intent.
 */
public class PermissionRequestActivity extends Activity {

    /**
     * onRequestPermissionsResult accepts only this code and ignores results with any other.
     */
    private static final int REQUEST_CODE = 1;

    private int requestId;
    private PermissionRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is -1 when the intent carries no id; a parcelled request below replaces it.
        requestId = getIntent().getIntExtra("permissionRequestId", -1);
        PermissionRequest parcelled = getIntent().getParcelableExtra("permissionRequest");
        // The parcelled copy is rebuilt around this activity and keeps its pending intent and
        // flag. It is then stored again, and its new id replaces the one from the intent.
        if (parcelled != null) {
            // From the notification: the request comes parcelled, without its context.
            requestId = PermissionManager.storeRequest(new PermissionRequest.PermissionRequestBuilder(
                    this, parcelled.getPermissions(), null)
                    .setPendingIntent(parcelled.getPendingIntent())
                    .setShowRationale(parcelled.isShowRationale()).build());
        }
        request = PermissionManager.getRequest(requestId);
        if (request == null) {
            // Already answered, or lost with its process: nobody waits for it.
            finish();
            return;
        }
        if (savedInstanceState != null) {
            // Android's dialog is still up and answers the recreated screen.
            return;
        }
        // Computed once and captured by the continue button, so a later tap asks for the same
        // permissions.
        final List<RuntimePermission> missing = getMissingPermissions();
        List<String> rationale = new ArrayList<>();
        ArrayList<LearnMoreActivity.PermissionType> types = new ArrayList<>();
        for (RuntimePermission rp : missing) {
            // A permission adds its rationale only if it has one and Android reports that a
            // rationale is due for it.
            if (rp.getRationale() != 0 && shouldShowRequestPermissionRationale(rp.getName())) {
                rationale.add(getString(rp.getRationale()));
            }
            LearnMoreActivity.PermissionType type =
                    LearnMoreActivity.PermissionType.forPermission(rp.getName());
            // Several permissions share a group; for example, READ_CONTACTS and GET_ACCOUNTS both
            // give CONTACTS, and the contains check keeps the group listed once.
            if (type != null && !types.contains(type)) {
                types.add(type);
            }
        }
        // Asks at once when the request forbids explanations or no missing permission has a
        // rationale due; in that case the screen never sets a layout of its own.
        if (!request.isShowRationale() || rationale.isEmpty()) {
            ask(missing);
            return;
        }
        setContentView(R.layout.runtimepermissions_request_activity);
        ((TextView) findViewById(R.id.permission_rationale_text))
                .setText(TextUtils.join("\n\n", rationale));
        findViewById(R.id.permission_learn_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(LearnMoreActivity.createIntent(PermissionRequestActivity.this, types));
            }
        });
        findViewById(R.id.permission_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ask(missing);
            }
        });
    }

    /** The manager has already marked the permissions that are held. */
    private List<RuntimePermission> getMissingPermissions() {
        List<RuntimePermission> missing = new ArrayList<>();
        for (RuntimePermission rp : request.getPermissions()) {
            if (!rp.isGranted()) {
                missing.add(rp);
            }
        }
        return missing;
    }

    private void ask(List<RuntimePermission> missing) {
        // Names are passed in list order, but the answers are matched back by name, not by
        // position.
        requestPermissions(PermissionUtils.getNames(missing), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        if (requestCode != REQUEST_CODE || request == null) {
            return;
        }
        // An interrupted request gives empty arrays: its permissions stay unanswered and count
        // as refused.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            // Matches the answered name to the request's permission object; a name it doesn't find
            // is skipped.
            RuntimePermission rp = PermissionUtils.findPermission(request.getPermissions(),
                    permissions[i]);
            if (rp == null) {
                continue;
            }
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            // A refusal becomes ShowRationale when Android would still explain the permission, and
            // Denied otherwise.
            if (granted) {
                rp.setState(RuntimePermission.PermissionState.Granted);
            } else if (shouldShowRequestPermissionRationale(permissions[i])) {
                rp.setState(RuntimePermission.PermissionState.ShowRationale);
            } else {
                rp.setState(RuntimePermission.PermissionState.Denied);
            }
            // Saved for every permission that was answered, whether it was granted or refused.
            PermissionManager.saveGrantResult(this, permissions[i], granted, false);
        }
        // Runs even when the arrays were empty, so the request is always removed once an answer
        // comes back.
        finishRequest();
    }

    /** Leaving the explanation without asking refuses the missing permissions. */
    @Override
    public void onBackPressed() {
        finishRequest();
    }

    private void finishRequest() {
        finish();
        // Passing zero for both animations lets the screen vanish without a transition, which
        // matters because it often shows no layout at all.
        overridePendingTransition(0, 0);
        // Removal by id is the last step. A later onCreate with this id finds nothing and finishes
        // at once.
        PermissionManager.removeRequest(requestId);
    }
}
