/*
 * Builds alert dialogs with a custom title bar and message body inflated from layouts, and sends
 * the standard title, icon and message setters to those custom views. The constructor inflates and
 * installs both views and every setter writes into them, so each setter works on views that
 * already exist. setMessage indents the opening lines of the text by a density-scaled margin.
 * setMoreInfoLink fills the link view either with a tappable help link built from screen and theme
 * data, or with text given by the caller.
 */
package com.zendelin.otracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

public class CustomAlertDialogBuilder extends AlertDialog.Builder {

    private final Context context;

    private TextView mTitleText;
    private ImageView mTitleIcon;
    private TextView mMessage;
    private ImageView eyecandy;
    private TextView mMoreInfoLink;
    public ImageView mButtonOk;

    public CustomAlertDialogBuilder(final Context cxt) {
        super(cxt);
        this.context = cxt;

        View customTitle = View.inflate(context, R.layout.alert_dialog_title, null);

        // Get the custom title from the inflated view
        mTitleText = (TextView) customTitle.findViewById(R.id.textAlertTitle);

        // Get the custom icon from the inflated view
        mTitleIcon = (ImageView) customTitle.findViewById(R.id.iconAlertTitle);

        // Set the custom title
        setCustomTitle(customTitle);

        View customMessage = View.inflate(context, R.layout.alert_dialog_message, null);

        mMessage = (TextView) customMessage.findViewById(R.id.messageDialog);
        mMoreInfoLink = (TextView) customMessage.findViewById(R.id.linkMoreInfoDialog);
        mButtonOk = (ImageView) customMessage.findViewById(R.id.btnDialogOk);
        
        eyecandy = (ImageView) customMessage.findViewById(R.id.messagphoto);

        setView(customMessage);
    }

    /**
     * The overrides return this builder's own type, so chained calls can still reach
     * setMoreInfoLink. The icon goes to the custom title, not to the built-in one.
     */
    @Override
    public CustomAlertDialogBuilder setIcon(final int drawableResId) {
        mTitleIcon.setImageResource(drawableResId);
        return this;
    }

    @Override
    public CustomAlertDialogBuilder setIcon(final Drawable icon) {
        mTitleIcon.setImageDrawable(icon);
        return this;
    }

    @Override
    public CustomAlertDialogBuilder setTitle(final CharSequence text) {
        mTitleText.setText(text);
        return this;
    }

    /**
     * A resource message is set as plain text, without the indent span that the CharSequence
     * overload adds.
     */
    @Override
    public CustomAlertDialogBuilder setMessage(final int textResId) {
        mMessage.setText(textResId);
        return this;
    }

    @Override
    public CustomAlertDialogBuilder setMessage(final CharSequence text) {
    	
    	SpannableString ss =  new SpannableString(text);
    	
    	// Indent the first lines of the message, scaled by screen density
    	int ec_width = (int) (100.0 * CalendarView.universal_density * 1.1);
    	
        ss.setSpan(new OTLeadingMarginSpan2(7, ec_width), 0, 0, 0); 
        
        mMessage.setText(ss);
        return this;
    }

    public CustomAlertDialogBuilder setMoreInfoLink(final int textResId, final Activity context) {

    	String page = context.getString(textResId);
    	
    	// getScreenOrientation is called with the activity on a new ApplicationExt before that
    	// object's theme and screen width are read.
    	ApplicationExt ae = new ApplicationExt();
    	ae.getScreenOrientation(context);
    	
    	String theme = ae.getUserTheme();
    	
		Rect rect = new Rect();
	    Window window = context.getWindow();
	    
	    window.getDecorView().getWindowVisibleDisplayFrame(rect);
	    
	    // Gives the content height in pixels, which is 0 if the content view has not been laid out
	    // yet.
	    int height = window.findViewById(Window.ID_ANDROID_CONTENT).getHeight();

	    Locale current = context.getResources().getConfiguration().locale;

    	// The page name comes from the string resource. The theme, screen width, content height
    	// and the locale's string form, such as en_US, go into the query.
    	String str = "<a href=\"https://www.app-help.example/O-Tracker/help/" + page + ".php?t=" + theme + "&w=" + ae.getScreenWidth() + "&h=" + height + "&l=" + current + "\">More info..</a>";
       
    	// fromHtml turns the anchor into a link span, and LinkMovementMethod lets taps on it open
    	// the link; without it the text shows but does not respond.
    	CharSequence styledText = Html.fromHtml(str);
        mMoreInfoLink.setText(styledText);
        mMoreInfoLink.setMovementMethod(LinkMovementMethod.getInstance());
        return this;
    }

    /**
     * Sets the text as given, and the movement method makes any link spans already in it respond
     * to taps.
     */
    public CustomAlertDialogBuilder setMoreInfoLink(final CharSequence text) {
    	mMoreInfoLink.setText(text);
   	    mMoreInfoLink.setMovementMethod(LinkMovementMethod.getInstance());
        return this;
    }

}
