package com.sollario.phone.news12.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sollario.phone.news12.components.Listeners;
import com.sentinelbd.news12.R;

/**
 * The iSend source menu. Each item carries the id the listener checks: take_photo, take_video,
 * choose_existing, select_from_social, and the social sources facebook and instagram, which show
 * once select_from_social is tapped. Any other item closes the menu before the listener is told.
 */
public class PS_ContextMenu extends Dialog implements View.OnClickListener {
	private final int[] itemIds = { R.id.take_photo, R.id.take_video, R.id.choose_existing, R.id.select_from_social, R.id.facebook, R.id.instagram };
	private final String[] itemLabels = { "Take Photo", "Take Video", "Choose Existing", "Select From Social", "Facebook", "Instagram" };

	private Listeners.PS_ContextMenuClick clickListener;

	public PS_ContextMenu(Context context) {
		super(context);
		LinearLayout items = new LinearLayout(context);
		items.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < itemIds.length; i++) {
			Button item = new Button(context);
			item.setId(itemIds[i]);
			item.setText(itemLabels[i]);
			item.setOnClickListener(this);
			if (itemIds[i] == R.id.facebook || itemIds[i] == R.id.instagram) {
				item.setVisibility(View.GONE);
			}
			items.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		setContentView(items);
	}

	public void setPSContextMenuClickListener(Listeners.PS_ContextMenuClick clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.select_from_social) {
			findViewById(R.id.facebook).setVisibility(View.VISIBLE);
			findViewById(R.id.instagram).setVisibility(View.VISIBLE);
		} else {
			dismiss();
		}
		if (clickListener != null) {
			clickListener.onContextItemClick(view);
		}
	}
}
