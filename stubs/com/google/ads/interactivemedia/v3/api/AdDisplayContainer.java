// Stand-in for Google IMA: holds the player, ad container and companion slots an ad would be shown in.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.Collection;

public final class AdDisplayContainer {

	private VideoAdPlayer mPlayer;
	private ViewGroup mAdContainer;
	private Collection<CompanionAdSlot> mCompanionSlots = new ArrayList<CompanionAdSlot>();

	AdDisplayContainer() {
	}

	public void setPlayer(VideoAdPlayer player) {
		mPlayer = player;
	}

	public void setAdContainer(ViewGroup container) {
		mAdContainer = container;
	}

	public void setCompanionSlots(Collection<CompanionAdSlot> companionSlots) {
		mCompanionSlots = companionSlots;
	}
}
