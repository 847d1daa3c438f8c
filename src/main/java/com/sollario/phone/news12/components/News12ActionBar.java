/*
 * Custom action-bar layout that finds its child views by id and shows one left control and one
 * right control, chosen by an enum pair. It forwards taps to the listeners that have been
 * registered. initalise must run after the layout's children exist and before the other methods,
 * because the view fields stay null until it looks them up; only displayMenuButton looks up its
 * own view. Taps on the back button and the left text go to the ActionBarListener. Taps on reload,
 * share, TV channels, settings and the right text go to the ActionBarContextButtonListener with
 * the tapped view, so one handler can tell them apart.
 */
package com.sollario.phone.news12.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sentinelbd.news12.R;

public class News12ActionBar extends RelativeLayout
{
	//
	// Attributes
	//
	public ImageView _mainHeader;
	public TextView _mainText;

	private ImageView _menuButton;
	private ImageView _backButton;
	private TextView _weatherText;
	private ImageView _weatherButton;
	private ImageView _reloadButton;
	private ImageView _shareButton;
	private ImageView _settingsButton;
	private TextView _tvChannels;
	private TextView _rightText;
	private TextView _leftText;
	private ActionBarListener _listener;
	private ActionBarNumbersAndLinksListener _numListener;
	private ActionBarContextButtonListener _contextListener;
	private Context context;

	/**
	 * Selectors for chooseMenuButtons. Each switch there acts only on the values it lists, so a
	 * value meant for the other side, such as WEATHER on the left, leaves that side's views as
	 * they were.
	 */
	public enum ActionBarComponents
	{
		NONE, MENUBUTTON, BACKBUTTON, WEATHER, TVCHANNELS, REFRESHBUTTON, SHAREBUTTON, SETTINGS, RIGHTTEXT, LEFTTEXT, ROUTES, WEATHERALERTS
	}

	public News12ActionBar(Context context)
	{
		super(context);
		this.context = context;
	}

	public News12ActionBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Shows the header image and hides the alternate text, then shows the chosen left control and
	 * hides the other left views, then does the same for the right. leftButton must not be null,
	 * because switching on a null enum throws NullPointerException. A null rightButton stops after
	 * the left side. Example: (BACKBUTTON, SHAREBUTTON) leaves the back and share buttons visible
	 * and hides menu, left text, weather, reload, TV channels, settings and right text.
	 */
	public void chooseMenuButtons(ActionBarComponents leftButton, ActionBarComponents rightButton)
	{
		_mainHeader.setVisibility(View.VISIBLE);
		_mainText.setVisibility(View.GONE);

		switch(leftButton)
		{
		case BACKBUTTON:
			_menuButton.setVisibility(View.GONE);
			_leftText.setVisibility(View.GONE);
			_backButton.setVisibility(View.VISIBLE);

			break;

		case NONE:
			_menuButton.setVisibility(View.GONE);
			_backButton.setVisibility(View.GONE);
			_leftText.setVisibility(View.GONE);

			break;

		case MENUBUTTON:
			_backButton.setVisibility(View.GONE);
			_leftText.setVisibility(View.GONE);
			_menuButton.setVisibility(View.VISIBLE);

			break;

		case LEFTTEXT:
			_menuButton.setVisibility(View.GONE);
			_backButton.setVisibility(View.GONE);
			_leftText.setVisibility(View.VISIBLE);
			
			break;
		}

		// A null right component leaves the right-hand buttons unchanged
		if(rightButton == null)
		{
			return;
		}

		switch(rightButton)
		{
		case NONE:
			_weatherText.setVisibility(View.GONE);
			_weatherButton.setVisibility(View.GONE);
			_reloadButton.setVisibility(View.GONE);
			_tvChannels.setVisibility(View.GONE);
			_shareButton.setVisibility(View.GONE);
			_settingsButton.setVisibility(View.GONE);
			_rightText.setVisibility(View.GONE);
			
			break;

		case REFRESHBUTTON:
			_weatherText.setVisibility(View.GONE);
			_weatherButton.setVisibility(View.GONE);
			_tvChannels.setVisibility(View.GONE);
			_shareButton.setVisibility(View.GONE);
			_settingsButton.setVisibility(View.GONE);
			_rightText.setVisibility(View.GONE);
			_reloadButton.setVisibility(View.VISIBLE);

			break;

		case TVCHANNELS:
			_weatherText.setVisibility(View.GONE);
			_weatherButton.setVisibility(View.GONE);
			_reloadButton.setVisibility(View.GONE);
			_shareButton.setVisibility(View.GONE);
			_settingsButton.setVisibility(View.GONE);
			_rightText.setVisibility(View.GONE);
			_tvChannels.setVisibility(View.VISIBLE);

			break;

		case RIGHTTEXT:
			_weatherText.setVisibility(View.GONE);
			_weatherButton.setVisibility(View.GONE);
			_reloadButton.setVisibility(View.GONE);
			_tvChannels.setVisibility(View.GONE);
			_shareButton.setVisibility(View.GONE);
			_settingsButton.setVisibility(View.GONE);
			_rightText.setVisibility(View.VISIBLE);
			
			break;

		case SETTINGS:
			_weatherText.setVisibility(View.GONE);
			_weatherButton.setVisibility(View.GONE);
			_reloadButton.setVisibility(View.GONE);
			_tvChannels.setVisibility(View.GONE);
			_shareButton.setVisibility(View.GONE);
			_rightText.setVisibility(View.GONE);
			_settingsButton.setVisibility(View.VISIBLE);

			break;

		case SHAREBUTTON:
			_weatherText.setVisibility(View.GONE);
			_weatherButton.setVisibility(View.GONE);
			_reloadButton.setVisibility(View.GONE);
			_tvChannels.setVisibility(View.GONE);
			_settingsButton.setVisibility(View.GONE);
			_rightText.setVisibility(View.GONE);
			_shareButton.setVisibility(View.VISIBLE);

			break;

		// Shows the weather icon and hides the readout. toggleWeather(true) then sets the icon's
		// image to the alert drawable.
		case WEATHER:
			_weatherText.setVisibility(View.GONE);
			_weatherButton.setVisibility(View.VISIBLE);
			_reloadButton.setVisibility(View.GONE);
			_tvChannels.setVisibility(View.GONE);
			_shareButton.setVisibility(View.GONE);
			_settingsButton.setVisibility(View.GONE);
			_rightText.setVisibility(View.GONE);
			
			toggleWeather(true);

			break;

		// Reuses the right-text view as the routes control, so the label from setRightButtonText
		// appears and taps go to the context listener.
		case ROUTES:
			_weatherText.setVisibility(View.GONE);
			_weatherButton.setVisibility(View.GONE);
			_reloadButton.setVisibility(View.GONE);
			_tvChannels.setVisibility(View.GONE);
			_shareButton.setVisibility(View.GONE);
			_settingsButton.setVisibility(View.GONE);
			_rightText.setVisibility(View.VISIBLE);
			
			break;

		// The only case that shows two right controls at once: reload and share.
		case WEATHERALERTS:
			_weatherText.setVisibility(View.GONE);
			_weatherButton.setVisibility(View.GONE);
			_reloadButton.setVisibility(View.VISIBLE);
			_tvChannels.setVisibility(View.GONE);
			_shareButton.setVisibility(View.VISIBLE);
			_settingsButton.setVisibility(View.GONE);
			_rightText.setVisibility(View.GONE);
			
			break;
		}

	}
	

	/**
	 * Looks up each child view by id and attaches the click handlers. Any exception is printed and
	 * swallowed, so if a lookup or cast fails partway, the fields after that point stay null.
	 */
	public void initalise(Context context)
	{
		try
		{
			_mainHeader = (ImageView)findViewById(R.id.actionbar_image);
			_mainText = (TextView)findViewById(R.id.actionbar_alt_text);
			_menuButton = (ImageView)findViewById(R.id.menu_button);
			_backButton = (ImageView)findViewById(R.id.back_button);
			_backButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(_listener != null)
					{
						_listener.backButton();
					}

				}
			});

			_weatherText = (TextView)findViewById(R.id.weather_readout);
			_weatherButton = (ImageView)findViewById(R.id.weather_button);

			// The reload view's default handler forwards to the context listener;
			// setRefreshOnClick replaces it.
			_reloadButton = (ImageView)findViewById(R.id.facebook_webview_reload);
			_reloadButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(_contextListener != null)
					{
						_contextListener.contextButton(v);
					}
				}
			});

			_tvChannels = (TextView)findViewById(R.id.tv_channels_button);
			_shareButton = (ImageView)findViewById(R.id.share_button);
			_settingsButton = (ImageView)findViewById(R.id.settings_button);
			_rightText = (TextView)findViewById(R.id.rightbutton);
			_leftText = (TextView)findViewById(R.id.leftbutton);

			// The left text acts as a second back control and calls the same ActionBarListener
			// method as the back button.
			_leftText.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(_listener != null)
					{
						_listener.backButton();
					}
				}
			});

			// One shared handler for the share, TV channels, settings and right-text views. It
			// reads the listener at tap time, so a listener set after initalise still takes
			// effect.
			OnClickListener contList = new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(_contextListener != null)
					{
						_contextListener.contextButton(v);
					}
				}
			};

			_shareButton.setOnClickListener(contList);
			_tvChannels.setOnClickListener(contList);
			_settingsButton.setOnClickListener(contList);
			_rightText.setOnClickListener(contList);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * true hides the readout and switches the icon to the alert drawable. false shows the readout
	 * and removes the icon's click handler, so setupWeatherButtonListener must be called again to
	 * make the icon tappable. Neither branch changes the icon's own visibility.
	 */
	public void toggleWeather(boolean showWeatherIcon)
	{
		if(showWeatherIcon == true)
		{
			_weatherText.setVisibility(View.GONE);
			_weatherButton.setImageResource(R.drawable.icon_alert);
		}
		else
		{
			_weatherText.setVisibility(View.VISIBLE);
			_weatherButton.setOnClickListener(null);
		}
	}

	public void setupWeatherButtonListener(OnClickListener onClick)
	{
		_weatherButton.setOnClickListener(onClick);
	}

	/**
	 * Passes a null right component so that only the left side switches between the back and menu
	 * buttons. It still resets the header to the image.
	 */
	public void toggleBackButton(boolean showBackButton)
	{
		if(showBackButton == true)
		{
			chooseMenuButtons(ActionBarComponents.BACKBUTTON, null);
		}
		else
		{
			chooseMenuButtons(ActionBarComponents.MENUBUTTON, null);
		}

	}

	public void showHideMenuButton(boolean showButton)
	{
		_menuButton.setVisibility((showButton == true) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Swaps the menu button background between the selected and normal drawables according to
	 * isOpen. It looks the view up if initalise has not set it, and it prints and swallows any
	 * failure.
	 */
	public void displayMenuButton(boolean isOpen)
	{
		try
		{
			if(_menuButton == null)
			{
				_menuButton = (ImageView)findViewById(R.id.menu_button);
			}

			if(isOpen)
			{
				_menuButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_menu_selected));
			}
			else
			{
				_menuButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_menu));

			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}

	public void showHideBackButton(boolean showButton)
	{
		_backButton.setVisibility((showButton == true) ? View.VISIBLE : View.GONE);
	}

	public void showHideWeatherText(boolean showText)
	{
		_weatherText.setVisibility((showText == true) ? View.VISIBLE : View.GONE);
	}

	public void showHideWeatherButton(boolean showButton)
	{
		_weatherButton.setVisibility((showButton == true) ? View.VISIBLE : View.GONE);
	}

	public void showHideReloadButton(boolean showButton)
	{
		_reloadButton.setVisibility((showButton == true) ? View.VISIBLE : View.GONE);
	}

	public void setRefreshOnClick(OnClickListener onClick)
	{
		_reloadButton.setOnClickListener(onClick);
	}

	public void setRightButtonText(String text)
	{
		_rightText.setText(text);
	}

	public void setLeftButtonText(String text)
	{
		_leftText.setText(text);
	}

	/**
	 * Receives taps from both the back button and the left text; a null listener makes those taps
	 * do nothing.
	 */
	public void setActionbarListener(ActionBarListener listener)
	{
		_listener = listener;
	}

	/**
	 * Receives taps from reload (unless replaced by setRefreshOnClick), share, TV channels,
	 * settings and the right text.
	 */
	public void setActionBarContextButtonListener(ActionBarContextButtonListener listener)
	{
		_contextListener = listener;
	}

	public interface ActionBarListener
	{
		void backButton();
	}

	public interface ActionBarNumbersAndLinksListener
	{
		void numAndLinksButton();
	}

	public interface ActionBarContextButtonListener
	{
		public void contextButton(View v);
	}

	/**
	 * Exposes the weather views so callers can set the icon or the readout text directly.
	 */
	public ImageView get_weatherButton()
	{
		return _weatherButton;
	}
	
	public TextView get_weatherText()
	{
		return _weatherText;
	}
	
}
