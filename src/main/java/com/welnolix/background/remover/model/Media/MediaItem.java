/*
 * Describes one media entry by file path and uri string, plus name, id, width, height and a type
 * code, and can be passed between Android components as a Parcelable. Availability is checked in
 * two ways: canUse asks the bitmap helper whether the uri decodes, while isExist checks the path
 * on the file system. Parcel writing and the Parcel constructor must keep the same field order.
 */
package com.welnolix.background.remover.model.Media;

import android.os.Parcel;
import android.os.Parcelable;

import com.welnolix.background.remover.bitmap.BitmapUtil;

import java.io.File;

public class MediaItem implements Parcelable {
	private String path;
	private String uri;
	private String name;//图片的名字
	private int id;
	private int w;
	private int h;
	private int mType;

	public MediaItem(String path, String uri) {
		this.path = path;
		this.uri = uri;
	}

	public boolean canUse(){
		return BitmapUtil.isDecodable(uri);
	}

	public int getH() {
		return h;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;

	}

	public String getPath() {
		return path;
	}

	public int getType(){
		return mType;
	}

	public String getUri() {
		return uri;
	}

	public int getW() {
		return w;
	}

	/**
	 * new File(path) throws NullPointerException when path is null, as with an item built only
	 * from a type code.
	 */
	public boolean isExist(){
		return new File(path).exists();


	}


	public void setH(int h) {
		this.h = h;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setType(int mType){
		this.mType = mType;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public void setW(int w) {
		this.w = w;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match the reads in the Parcel constructor: three strings, then id, w
		// and h.
		dest.writeString(this.path);
		dest.writeString(this.uri);
		dest.writeString(this.name);
		dest.writeInt(this.id);
		dest.writeInt(this.w);
		dest.writeInt(this.h);
	}

	public MediaItem(String path, String uri, String name, int id, int w, int h) {
		this.path = path;
		this.uri = uri;
		this.name = name;
		this.id = id;
		this.w = w;
		this.h = h;
	}

	public MediaItem(int mType) {
		this.mType = mType;
	}

	protected MediaItem(Parcel in) {
		this.path = in.readString();
		this.uri = in.readString();
		this.name = in.readString();
		this.id = in.readInt();
		this.w = in.readInt();
		this.h = in.readInt();
	}

	public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
		@Override
		public MediaItem createFromParcel(Parcel source) {
			return new MediaItem(source);
		}

		@Override
		public MediaItem[] newArray(int size) {
			return new MediaItem[size];
		}
	};
}
