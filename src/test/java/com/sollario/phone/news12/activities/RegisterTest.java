/*
 * Walks the registration page of the login wizard through each check in turn: bad format, rejected
 * domain, short password and mismatched passwords. It then registers successfully, tries a
 * duplicate address and finally logs in with the unvalidated account. register fills the three
 * fields, presses next and waits for the expected dialog message, so each step starts from the
 * form the previous one left. The successful step also clears the email field.
 */
package com.sollario.phone.news12.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ViewFlipper;

import com.sentinelbd.news12.R;
import com.sollario.phone.news12.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/**
	 * Set by the test before register is called, because the helper reads the form from it.
	 */
	private LoginActivity login;

	private boolean register(String email, String pass1, String pass2, String expected) {
		((EditText) login.findViewById(R.id.register_comcast_username)).setText(email);
		((EditText) login.findViewById(R.id.register_comcast_password)).setText(pass1);
		((EditText) login.findViewById(R.id.register_password_confirm)).setText(pass2);
		login.next(null);
		// Returns false if the message does not appear within the limit, so the caller's assert
		// fails at that step.
		return AppHost.idleUntil(() -> expected.equals(LoginTest.dialogMessage()), 20000);
	}

	@Test
	public void registerChecksAddressAndPasswordThenTheServiceAnswers() throws Exception {
		AppHost.useFeedServer();
		AppHost.launch(SplashActivity.class);
		login = (LoginActivity) AppHost.next(20000);
		login.findViewById(R.id.login_dialog_access_xfinity).performClick();
		// The access button must switch the flipper to its second page, the registration form.
		assertEquals(1, ((ViewFlipper) login.findViewById(R.id.login_flipper)).getDisplayedChild());

		assertTrue(register("not-an-address", "pass12", "pass12", "Email address must be in a valid format."));
		assertTrue(register("new@localhost", "pass12", "pass12", login.getString(R.string.register_email_invalid_domain)));
		assertTrue(register("new@example.com", "abc", "abc", "Your password must be at least 4 characters. Please try again."));
		assertTrue(register("new@example.com", "pass12", "pass13", "Passwords don\ufffdt match. Please try again."));
		assertTrue(register("new@example.com", "pass12", "pass12", "You will shortly receive an email with instructions on how to validate your account."));
		assertEquals("", ((EditText) login.findViewById(R.id.register_comcast_username)).getText().toString());
		// Registering the same address again must now be refused as existing.
		assertTrue(register("new@example.com", "pass12", "pass12", "An account already exists for new@example.com."));

		// The new account waits for validation before it can log in.
		login.back(null);
		AppHost.logIn(login, "new@example.com", "pass12");
		assertTrue(AppHost.idleUntil(() -> "Please validate your account from the email we sent you before logging in.".equals(LoginTest.dialogMessage()), 20000));
	}
}
