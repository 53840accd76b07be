/*
 * Holds the agreement text Gson fills from the "doc" field and lets it pass between Android
 * components as a Parcelable that carries just that one string.
 */
package com.lorvidor.eatmelon.promote.network.agreement;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserAgreementData implements Parcelable {

    @SerializedName("doc")
    private String agreement;

    public String getAgreement() {
        return agreement;
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so there are no special content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor below: one string written, one string
        // read.
        dest.writeString(this.agreement);
    }

    /**
     * Leaves agreement null until Gson or the parcel constructor sets it.
     */
    public UserAgreementData() {
    }

    protected UserAgreementData(Parcel in) {
        this.agreement = in.readString();
    }

    public static final Parcelable.Creator<UserAgreementData> CREATOR = new Parcelable.Creator<UserAgreementData>() {
        @Override
        public UserAgreementData createFromParcel(Parcel source) {
            return new UserAgreementData(source);
        }

        @Override
        public UserAgreementData[] newArray(int size) {
            return new UserAgreementData[size];
        }
    };
}
