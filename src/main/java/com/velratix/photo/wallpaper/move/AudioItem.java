/*
 * A Parcelable with no fields: writeToParcel writes nothing and CREATOR returns a new empty
 * instance. The constructor is private, so other classes obtain instances through CREATOR.
 */
package com.velratix.photo.wallpaper.move;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public final class AudioItem implements Parcelable {

	private AudioItem() {}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(final Parcel dest, final int flags) {}

	public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
		@Override
		public final AudioItem createFromParcel(final Parcel in) {
			return new AudioItem();
		}
		@Override
		public final AudioItem[] newArray(final int size) {
			return new AudioItem[size];
		}
	};
}
