package com.zentero.qcoinpay.json.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One "set mobile password" flow as it passes from page to page: whether it resets ("Y"), whom
 * to report the result to (the broadcast action suffix), the start tag of its first activity and
 * whether that activity stays open ("Y") when the flow ends.
 */
public class SetMPProcessModel implements Parcelable {

    private final String mReset;
    private final String mCaller;
    private final int mStartTag;
    private final String mKeepStart;

    public SetMPProcessModel(String reset, String caller, int startTag, String keepStart) {
        mReset = reset;
        mCaller = caller;
        mStartTag = startTag;
        mKeepStart = keepStart;
    }

    public boolean isReset() {
        return "Y".equals(mReset);
    }

    public String getExitTarget() {
        return mCaller;
    }

    public int getStartTag() {
        return mStartTag;
    }

    public String getKeepStart() {
        return mKeepStart;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mReset);
        dest.writeString(mCaller);
        dest.writeInt(mStartTag);
        dest.writeString(mKeepStart);
    }

    public static final Creator<SetMPProcessModel> CREATOR = new Creator<SetMPProcessModel>() {
        @Override
        public SetMPProcessModel createFromParcel(Parcel source) {
            return new SetMPProcessModel(source.readString(), source.readString(),
                    source.readInt(), source.readString());
        }

        @Override
        public SetMPProcessModel[] newArray(int size) {
            return new SetMPProcessModel[size];
        }
    };
}
