package com.zenretix.likeStudy.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A reply to a headmaster mail. The replies are only counted (HeadmasterActivity), so it carries no
 * data; it is Parcelable because Notice parcels its reply list.
 */
public class MailReply implements Parcelable {

    public MailReply() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<MailReply> CREATOR = new Creator<MailReply>() {
        @Override
        public MailReply createFromParcel(Parcel in) {
            return new MailReply();
        }

        @Override
        public MailReply[] newArray(int size) {
            return new MailReply[size];
        }
    };
}
