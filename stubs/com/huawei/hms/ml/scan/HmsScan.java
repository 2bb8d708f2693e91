package com.huawei.hms.ml.scan;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the HMS Scan Kit's scan result: the code's text as scanned, its bytes, and the
 * text to show.
 */
public class HmsScan implements Parcelable {
    public static final int ALL_SCAN_TYPE = 0;
    private final int scanType;
    private final String originalValue;

    public HmsScan(int scanType, String originalValue) {
        this.scanType = scanType;
        this.originalValue = originalValue;
    }

    public String getOriginalValue() {
        return originalValue;
    }

    /**
     * Here the bytes are only the UTF-8 encoding of the text, while the Scan Kit gives the raw
     * bytes the code held, which differ for content that is not UTF-8.
     */
    public byte[] getOriginValueByte() {
        return originalValue.getBytes(StandardCharsets.UTF_8);
    }

    public String getShowResult() {
        return originalValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(scanType);
        dest.writeString(originalValue);
    }

    public static final Creator<HmsScan> CREATOR = new Creator<HmsScan>() {
        @Override
        public HmsScan createFromParcel(Parcel source) {
            return new HmsScan(source.readInt(), source.readString());
        }

        @Override
        public HmsScan[] newArray(int size) {
            return new HmsScan[size];
        }
    };
}
