package ua.org.telmelix.tradingagent.data;

import android.os.Parcel;
import android.os.Parcelable;

//основные методы Parcelable
// writeToParcel - записываем поля объекта
// CREATOR - создаёт объекты из Parcel методом createFromParcel
public class HtmlObject implements Parcelable {

    private String mHtml;

    public HtmlObject(Parcel in) {

        mHtml = in.readString();
    }

    public HtmlObject(String html) {
        mHtml = html;
    }

    public String getHtml() {
        return mHtml;
    }

    @Override
    public int describeContents() {
        // 0: the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Only mHtml is written. The Parcel constructor must read fields in this same order, so
        // new fields go into both.
        dest.writeString(mHtml);
    }

    public static final Creator<HtmlObject> CREATOR = new Creator<HtmlObject>() {
        //создание HtmlObject из Parcel
        public HtmlObject createFromParcel(Parcel in) {
            return new HtmlObject(in);
        }

        //создание массива HtmlObject
        public HtmlObject[] newArray(int size) {
            return new HtmlObject[size];
        }
    };
}
