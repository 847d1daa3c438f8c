/*
 * Taps a drawer row after a logged-in start and walks the live-call flow. The flow is a
 * confirmation dialog, then a CALL_PHONE permission request that the test answers itself, and
 * finally an ACTION_CALL intent to a fixed tel: number.
 */
package com.sollario.phone.news12.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.sentinelbd.news12.R;
import com.sollario.phone.news12.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ListenTest {

	@Test
	public void listenLineConfirmsThenAsksToCallThenDials() throws Exception {
		AppHost.useFeedServer();
		Activity main = AppHost.startAndLogIn(SplashActivity.class, "user@example.com", "secret1");
		// The SIM is marked ready before the tap, so the flow runs as it would on a phone with a
		// usable SIM.
		shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
		((ListView) main.findViewById(R.id.navi_left_side)).performItemClick(null, 19, 0);

		assertEquals("This action will begin a live phone call. Continue?", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper's queued work lets the button's click handling reach the
		// permission request before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(78, shadowOf(main).getLastRequestedPermission().requestCode);
		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		// Robolectric does not deliver permission results, so the grant is recorded on the shadow
		// and the callback is invoked with the same request code.
		main.onRequestPermissionsResult(78, new String[] { Manifest.permission.CALL_PHONE }, new int[] { PackageManager.PERMISSION_GRANTED });

		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+15165550100", call.getDataString());
	}
}
