/*
 * One selectable report category. Gson fills reportId and category, while selected holds a
 * selection state that setSelected changes. The Parcelable code writes reportId, category and then
 * selected as a byte, and the Parcel constructor reads them back in that order.
 */
package com.lorvidor.eatmelon.promote.param;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ReportItemData implements Parcelable {

    @SerializedName("report_id")
    private int reportId;

    @SerializedName("category")
    private String category;

    private boolean selected;

    /**
     * Gives callers a way to build an empty item; without it, only the protected Parcel
     * constructor would be declared.
     */
    public ReportItemData() {
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getReportId() {
        return reportId;
    }

    public String getCategory() {
        return category;
    }

    public boolean isSelected() {
        return selected;
    }

    protected ReportItemData(Parcel in) {
        this.reportId = in.readInt();
        this.category = in.readString();
        this.selected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ReportItemData> CREATOR = new Parcelable.Creator<ReportItemData>() {
        public ReportItemData createFromParcel(Parcel source) {
            return new ReportItemData(source);
        }

        public ReportItemData[] newArray(int size) {
            return new ReportItemData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.reportId);
        dest.writeString(this.category);
        // selected is written as byte 1 or 0 and decoded with != 0.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }
}
