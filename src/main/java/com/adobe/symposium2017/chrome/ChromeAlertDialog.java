/*
 * Alert dialog builder that, when given a chrome style descriptor, builds the dialog from its own
 * inflated layout and applies the descriptor's colors, opacities and fonts to the title, message,
 * divider and buttons. init inflates that layout once at construction and caches its views. The
 * overridden setters write into those cached views and fall back to the stock builder when there
 * is no descriptor or no inflated view. show creates and shows the dialog before styling its
 * buttons, while setCustomStyle only swaps the descriptor and fonts.
 */
package com.adobe.symposium2017.chrome;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.adobe.symposium2017.R;
import com.adobe.symposium2017.utils.FontUtils;

public class ChromeAlertDialog extends AlertDialog.Builder implements ChromeView {

    /**
     * May be null; every styled path checks it before use.
     */
    private ChromeStyleDescriptor _styleDescriptor;

    private View _dialogView;
    private TextView _title;
    private TextView _message;
    private View _divider;

    private LinearLayout _topPanel;
    private LinearLayout _contentPanel;

    /**
     * Read only where the descriptor has a font face, and must be non-null in that case.
     */
    private FontUtils _fontUtils;

    public ChromeAlertDialog(Context context, ChromeStyleDescriptor ccsd, FontUtils fontUtils) {
        super(context);
        this._styleDescriptor = ccsd;
        _fontUtils = fontUtils;
        init(context);
    }

    /**
     * Runs only from the constructor, so a descriptor supplied later through setCustomStyle never
     * triggers inflation and all cached views stay null.
     */
    private void init(Context context) {
        if(_styleDescriptor != null) {
            _dialogView = View.inflate(context, R.layout.chrome_alert_dialog, null);
            // super.setView bypasses this class's setView override, which would add the layout
            // into its own content panel instead.
            super.setView(_dialogView);

            if (_styleDescriptor.backgroundColor != null) {
                _dialogView.setBackgroundColor(_styleDescriptor.backgroundColor);
            }

            if (_styleDescriptor.backgroundOpacity != null) {
                // Opacity values go straight to setAlpha, so they are expected as fractions from 0
                // to 1.
                _dialogView.setAlpha(_styleDescriptor.backgroundOpacity);
            }

            _title = (TextView) _dialogView.findViewById(R.id.alertTitle);
            _message = (TextView) _dialogView.findViewById(R.id.message);
            _divider = (View) _dialogView.findViewById(R.id.titleDivider);

            _dialogView.bringToFront();
            _dialogView.setVisibility(View.VISIBLE);

            if (_styleDescriptor.secondaryColor != null) {
                _divider.setBackgroundColor(_styleDescriptor.secondaryColor);
            }

            if (_styleDescriptor.secondaryOpacity != null) {
                _divider.setAlpha(_styleDescriptor.secondaryOpacity);
            }

            // Containers for setCustomTitle and setView; a layout without these ids leaves them
            // null, and those setters then fall back to the stock builder.
            _topPanel = (LinearLayout) _dialogView.findViewById(R.id.topPanel);
            _contentPanel = (LinearLayout) _dialogView.findViewById(R.id.contentPanel);
        }
    }

    // set methods apply the chrome styling to the dialog items
    @Override
    public ChromeAlertDialog setTitle(CharSequence title) {
        // Like setMessage, this branch needs the title view from the layout inflated in init.
        if(_styleDescriptor != null && _title != null) {
            _title.setText(title);

            if (_styleDescriptor.fontColor != null) {
                _title.setTextColor(_styleDescriptor.fontColor);
            }
            if (_styleDescriptor.backgroundColor != null) {
                _title.setBackgroundColor(_styleDescriptor.backgroundColor);
            }
            // This overload applies the background opacity as alpha but not the font face or size,
            // while setTitle(int) applies face and size but no alpha.
            if (_styleDescriptor.backgroundOpacity != null) {
                _title.setAlpha(_styleDescriptor.backgroundOpacity);
            }
        }
        else {
            super.setTitle(title);
        }

        return this;
    }

    @Override
    public ChromeAlertDialog setTitle(int titleId) {
        if(_styleDescriptor != null && _title != null) {
            _title.setText(titleId);
            if (_styleDescriptor.fontColor != null) {
                _title.setTextColor(_styleDescriptor.fontColor);
            }
            if (_styleDescriptor.backgroundColor != null) {
                _title.setBackgroundColor(_styleDescriptor.backgroundColor);
            }

            if (_styleDescriptor.fontFace != null) {
                _title.setTypeface(_fontUtils.getFontFace(_styleDescriptor.fontFace));
            }
            if (_styleDescriptor.fontSize != null) {
                _title.setTextSize(_styleDescriptor.fontSize);
            }
        }
        else {
            super.setTitle(titleId);
        }
        return this;
    }

    @Override
    public ChromeAlertDialog setCustomTitle(View customTitleView){
        if(_styleDescriptor != null && _topPanel != null) {
            // Adds to the panel on each call, so calling it twice shows two title views.
            _topPanel.addView(customTitleView);
        }
        else {
            super.setCustomTitle(customTitleView);
        }
        return this;
    }

    @Override
    public ChromeAlertDialog setMessage(int messageId){
        // Unlike the CharSequence title setter, both message setters apply alpha, font face and
        // font size.
        if(_styleDescriptor != null && _message != null) {
            _message.setText(messageId);
            if (_styleDescriptor.fontColor != null) {
                _message.setTextColor(_styleDescriptor.fontColor);
            }
            if (_styleDescriptor.backgroundColor != null) {
                _message.setBackgroundColor(_styleDescriptor.backgroundColor);
            }
            if (_styleDescriptor.backgroundOpacity != null) {
                _message.setAlpha(_styleDescriptor.backgroundOpacity);
            }
            if (_styleDescriptor.fontFace != null) {
                _message.setTypeface(_fontUtils.getFontFace(_styleDescriptor.fontFace));
            }
            if (_styleDescriptor.fontSize != null) {
                _message.setTextSize(_styleDescriptor.fontSize);
            }
        }
        else {
            super.setMessage(messageId);
        }
        return this;
    }

    @Override
    public ChromeAlertDialog setMessage(CharSequence message){
        if(_styleDescriptor != null && _message != null) {
            _message.setText(message);
            if (_styleDescriptor.fontColor != null) {
                _message.setTextColor(_styleDescriptor.fontColor);
            }
            if (_styleDescriptor.backgroundColor != null) {
                _message.setBackgroundColor(_styleDescriptor.backgroundColor);
            }
            if (_styleDescriptor.backgroundOpacity != null) {
                _message.setAlpha(_styleDescriptor.backgroundOpacity);
            }
            if (_styleDescriptor.fontFace != null) {
                _message.setTypeface(_fontUtils.getFontFace(_styleDescriptor.fontFace));
            }
            if (_styleDescriptor.fontSize != null) {
                _message.setTextSize(_styleDescriptor.fontSize);
            }
        }
        else {
            super.setMessage(message);
        }
        return this;
    }

    @Override
    public ChromeAlertDialog setView(View customView) {
        // All three views exist only after init inflated the layout; otherwise the fallback makes
        // the custom view the builder's single view, replacing the layout init set.
        if(_styleDescriptor!= null && _contentPanel != null && _dialogView != null) {
            // Each call appends another view to the content panel.
            _contentPanel.addView(customView);
            ScrollView scrollView = (ScrollView)_dialogView.findViewById(R.id.scrollView);
            scrollView.setVisibility(View.GONE);
        }
        else {
            super.setView(customView);
        }
        return this;
    }

    @Override
    public AlertDialog show(){
        // The buttons are created with the dialog, so they are looked up only after it is shown;
        // the created dialog is returned so the caller can dismiss it.
        AlertDialog dialog = create();
        dialog.show();
        if(_styleDescriptor != null) {
            Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);

            // Buttons that were never configured come back null and are skipped by
            // customizeButton.
            customizeButton(negativeButton);
            customizeButton(positiveButton);
            customizeButton(neutralButton);
        }

        return dialog;
    }

    private void customizeButton(Button button) {
        if(button != null && _styleDescriptor != null) {
            if (_styleDescriptor.primaryColor != null) {
                button.setBackgroundColor(_styleDescriptor.primaryColor);
            }
            if (_styleDescriptor.fontColorHighlighted != null) {
                button.setTextColor(_styleDescriptor.fontColorHighlighted);
            }

            if (_styleDescriptor.backgroundColor != null) {
                // The button's root view is the dialog window's root, so each styled button
                // repaints the same background.
                button.getRootView().setBackgroundColor(_styleDescriptor.backgroundColor);
            }

            if (_styleDescriptor.primaryOpacity != null ) {
                // Alpha here fades the whole button, text included, not just its background.
                button.setAlpha(_styleDescriptor.primaryOpacity);
            }

            if (_styleDescriptor.fontFace != null) {
                button.setTypeface(_fontUtils.getFontFace(_styleDescriptor.fontFace));
            }

            if (_styleDescriptor.fontSize != null) {
                button.setTextSize(_styleDescriptor.fontSize);
            }
        }
    }

    @Override
    public void setCustomStyle(ChromeStyleDescriptor ccsd, FontUtils fontUtils) {
        // Does not call init, so switching from a null descriptor to a real one leaves the cached
        // views null. The setters keep using the stock builder; only show starts styling buttons.
        this._styleDescriptor = ccsd;
        _fontUtils = fontUtils;
    }
}
