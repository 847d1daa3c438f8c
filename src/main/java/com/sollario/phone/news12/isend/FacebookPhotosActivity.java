package com.sollario.phone.news12.isend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sentinelbd.news12.R;

/**
 * Returns the address of a Facebook photo to the calling activity under the extra "photoUrl".
 * Facebook sign-in is not part of the app, so the user gives the photo's address here.
 */
public class FacebookPhotosActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		final EditText photoUrl = new EditText(this);
		photoUrl.setHint("Facebook photo URL");
		photoUrl.setSingleLine(true);
		layout.addView(photoUrl, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		Button choose = new Button(this);
		choose.setText(R.string.OK);
		choose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = photoUrl.getText().toString().trim();
				if (url.length() > 0) {
					Intent returnIntent = new Intent();
					returnIntent.putExtra("photoUrl", url);
					setResult(RESULT_OK, returnIntent);
					finish();
				}
			}
		});
		layout.addView(choose);

		setContentView(layout);
	}
}
