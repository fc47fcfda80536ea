/*
 * One page of a photo pager: it reads its asset path, title, caption and caption visibility from
 * its arguments, fills the photo_viewer layout in onCreateView and loads the photo from the app's
 * assets. setCaptionVisible writes the new visibility into the arguments before touching any view,
 * so a call made before the view exists, or a page rebuilt after recreation, still ends up with
 * the last state asked for. The caption style comes from CaptionSettings, passed in by newInstance
 * or read from the system in onCreateView.
 */
package com.velratix.photo.wallpaper.move;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

/**
 * One page of a gallery: the photo from the app's assets, its title and its caption. The page's
 * settings live in its arguments, so a page that the pager recreates shows the same.
 */
public class PhotoViewerFragment extends Fragment {

	private static final String ARG_ASSET_PATH = "asset_path";
	private static final String ARG_TITLE = "title";
	private static final String ARG_CAPTION = "caption";
	private static final String ARG_CAPTIONS_VISIBLE = "captions_visible";

	/**
	 * Not kept in the arguments, so a fragment that the framework recreates starts with null here
	 * and onCreateView reads the system caption preferences instead.
	 */
	private CaptionSettings captionSettings;
	private AspectRatioImageView photoView;
	private View captionPanel;
	private boolean imageLoaded;

	public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
			boolean captionsVisible, CaptionSettings captionSettings) {
		PhotoViewerFragment fragment = new PhotoViewerFragment();
		Bundle args = new Bundle();
		args.putString(ARG_ASSET_PATH, assetPath);
		args.putString(ARG_TITLE, title);
		args.putString(ARG_CAPTION, caption);
		args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
		fragment.setArguments(args);
		// Set on the instance only; this saves each page from querying the CaptioningManager when
		// the caller already holds the settings.
		fragment.captionSettings = captionSettings;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.photo_viewer, container, false);
		photoView = (AspectRatioImageView) view.findViewById(R.id.photo);
		captionPanel = view.findViewById(R.id.caption_panel);
		TextView caption = (TextView) view.findViewById(R.id.photo_caption);
		((TextView) view.findViewById(R.id.photo_title)).setText(getArguments().getString(ARG_TITLE));
		caption.setText(getArguments().getString(ARG_CAPTION));
		// Null after recreation, or when newInstance was given null.
		if (captionSettings == null) {
			captionSettings = CaptionSettings.getInstance(getActivity());
		}
		// Scales the text size the layout set, so a font scale of 1.5 turns 16 px into 24 px; a
		// colour the user left unset keeps the layout's colour.
		captionSettings.applyTo(caption);
		registerForContextMenu(photoView);
		// Reset on every new view, since an instance whose old view was destroyed still carries
		// true from before, while the new ImageView is empty.
		imageLoaded = false;
		loadImage();
		// Passing false here avoids a second load, because loadImage has just run.
		setCaptionVisible(getArguments().getBoolean(ARG_CAPTIONS_VISIBLE), false);
		return view;
	}

	/**
	 * Shows or hides the caption panel; with ensureImageLoaded, also loads the photo if it is not
	 * loaded yet.
	 */
	public void setCaptionVisible(boolean visible, boolean ensureImageLoaded) {
		// Stored first, so the state survives even when there is no view yet and is applied by the
		// next onCreateView.
		getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, visible);
		if (captionPanel == null) {
			return;
		}
		captionPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
		// Retries a photo whose earlier load failed with an IOException.
		if (ensureImageLoaded && !imageLoaded) {
			loadImage();
		}
	}

	private void loadImage() {
		String assetPath = getArguments().getString(ARG_ASSET_PATH);
		try {
			InputStream stream = getActivity().getAssets().open(assetPath);
			try {
				photoView.setImageDrawable(Drawable.createFromStream(stream, assetPath));
				imageLoaded = true;
			} finally {
				// Closed in finally, so the stream is released even if decoding throws.
				stream.close();
			}
		} catch (IOException e) {
			// On failure the photo stays empty and imageLoaded stays false, which lets
			// setCaptionVisible with ensureImageLoaded try again.
			e.printStackTrace();
		}
	}
}
