/*
 * Sets up location, permission and payment helpers in onCreate and offers protected wrappers
 * around them to subclasses. The wallet link session code is read from the saved-state bundle
 * before PaymentsHelper.getInstance receives it, and is written back in onSaveInstanceState, so it
 * survives activity recreation. onDestroy releases the location helper's resources. The helpers
 * are null until onCreate has run, so subclasses must call the wrappers only after it.
 */
package in.braderel.sdk.base;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.brivono.LocationData;
import com.brivono.LocationHelper;
import com.brivono.LocationResultCallback;
import com.brivono.LocationStringHelper;
import com.elvevo.PaymentsHelper;
import com.zenberix.PermissionHelper;
import com.zenberix.PermissionsListener;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Bundle key under which amazonWalletLinkSessionCode is saved and restored.
     */
    private static final String KEY_AMAZON_LINK_SESSION_TOKEN = "amazon-wallet-link-session-token";
    protected String amazonWalletLinkSessionCode;
    protected Context context;
    private LocationHelper locationHelper;
    public PaymentsHelper paymentsHelper;
    private PermissionHelper permissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        this.locationHelper = new LocationHelper(this.context, new LocationStringHelper(this.context));
        this.permissionHelper = new PermissionHelper(this);
        // The code must be restored before the payments helper is built below so the helper
        // receives it; on a first launch it stays null.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_AMAZON_LINK_SESSION_TOKEN)) {
            this.amazonWalletLinkSessionCode = savedInstanceState.getString(KEY_AMAZON_LINK_SESSION_TOKEN);
        }
        // getInstance is passed as a method reference, so the helper reaches this activity as a
        // FragmentActivity through the callback.
        this.paymentsHelper = PaymentsHelper.getInstance(this::getInstance, this.amazonWalletLinkSessionCode);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only a non-null code is stored, so on restore the containsKey check fails when no code
        // was set.
        if (this.amazonWalletLinkSessionCode != null) {
            savedInstanceState.putString(KEY_AMAZON_LINK_SESSION_TOKEN, this.amazonWalletLinkSessionCode);
        }
    }

    protected void requestPermission(String requestingPermission, PermissionsListener listener, List<String> permissions) {
        this.permissionHelper.requestPermissionsIfNotGranted(requestingPermission, permissions, listener);
    }

    protected boolean isPermissionsEnable(List<String> permissions) {
        return this.permissionHelper.isPermissionGranted(permissions);
    }

    protected void getLocation(final LocationResultCallback locationResultCallback) {
        // Wraps the caller's callback and forwards each of the three outcomes unchanged, including
        // the PendingIntent passed to resolve.
        this.locationHelper.getLocation(new LocationResultCallback() {
            @Override
            public void onSuccess(LocationData locationData) {
                locationResultCallback.onSuccess(locationData);
            }

            @Override
            public void onFailure(String message, int errorCode) {
                locationResultCallback.onFailure(message, errorCode);
            }

            @Override
            public void resolve(PendingIntent pendingIntent) {
                locationResultCallback.resolve(pendingIntent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // locationHelper is set in onCreate, which the framework runs before onDestroy.
        this.locationHelper.cleanUpResources();
    }

    private FragmentActivity getInstance() {
        return this;
    }
}
