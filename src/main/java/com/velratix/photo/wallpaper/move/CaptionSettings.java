package com.velratix.photo.wallpaper.move;

import android.content.Context;
import android.os.Build;
import android.view.accessibility.CaptioningManager;
import android.widget.TextView;

/**
 * The caption style that the user chose in the system's caption preferences.
 */
public final class CaptionSettings {

	private final float fontScale;
	private final Integer foregroundColor;
	private final Integer backgroundColor;

	private CaptionSettings(float fontScale, Integer foregroundColor, Integer backgroundColor) {
		this.fontScale = fontScale;
		this.foregroundColor = foregroundColor;
		this.backgroundColor = backgroundColor;
	}

	/**
	 * Reads the system's caption preferences; before KitKat, or with captions off, the text keeps
	 * its own style.
	 */
	public static CaptionSettings getInstance(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			CaptioningManager manager = (CaptioningManager) context.getSystemService(Context.CAPTIONING_SERVICE);
			if (manager != null && manager.isEnabled()) {
				CaptioningManager.CaptionStyle style = manager.getUserStyle();
				return new CaptionSettings(manager.getFontScale(), style.foregroundColor, style.backgroundColor);
			}
		}
		return new CaptionSettings(1f, null, null);
	}

	public void applyTo(TextView caption) {
		caption.setTextSize(0, caption.getTextSize() * fontScale);
		if (foregroundColor != null) {
			caption.setTextColor(foregroundColor);
		}
		if (backgroundColor != null) {
			caption.setBackgroundColor(backgroundColor);
		}
	}
}
