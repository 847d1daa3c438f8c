package com.sollario.phone.news12.traffic;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls its listener on the main thread every refresh period, counted from the last update time.
 * A last update time of 0 means a refresh is due now. Pausing stops the calls until
 * resumeAutoRefresh. A listener that returns false has lost its target, and no further refresh is
 * made; true restarts the period.
 */
public class RefreshNotifier
{
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final OnRefreshListener listener;

	private long refreshPeriod;

	private long lastUpdateTime;

	private boolean paused = false;

	private final Runnable refresh = new Runnable()
	{
		@Override
		public void run()
		{
			if (listener.onRefreshData(RefreshNotifier.this))
			{
				lastUpdateTime = System.currentTimeMillis();
				schedule();
			}
		}
	};

	public RefreshNotifier(OnRefreshListener listener)
	{
		this.listener = listener;
	}

	/**
	 * In milliseconds; 0 or less makes no refresh.
	 */
	public void setRefreshPeriod(long refreshPeriod)
	{
		this.refreshPeriod = refreshPeriod;
		schedule();
	}

	/**
	 * In milliseconds since 1970, or 0 to make a refresh due now.
	 */
	public void setLastUpdateTime(long lastUpdateTime)
	{
		this.lastUpdateTime = lastUpdateTime;
		schedule();
	}

	public void pauseAutoRefresh()
	{
		paused = true;
		handler.removeCallbacks(refresh);
	}

	/**
	 * A refresh that fell due while paused is made at once.
	 */
	public void resumeAutoRefresh()
	{
		paused = false;
		schedule();
	}

	private void schedule()
	{
		handler.removeCallbacks(refresh);
		if (!paused && refreshPeriod > 0)
		{
			long delay = lastUpdateTime + refreshPeriod - System.currentTimeMillis();
			handler.postDelayed(refresh, Math.max(0, delay));
		}
	}

	public interface OnRefreshListener
	{
		/**
		 * Returns false when there is nothing left to refresh.
		 */
		public boolean onRefreshData(RefreshNotifier notifier);
	}
}
