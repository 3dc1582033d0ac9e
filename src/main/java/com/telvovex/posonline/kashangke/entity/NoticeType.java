package com.telvovex.posonline.kashangke.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 推送消息（随广播以 "PULLSERVICE" 传递）
 */
public class NoticeType implements Parcelable {
    private String _id;
    private String Userid;
    private String Title;
    private String Content;
    private String Type;
    private String Time;
    // 0 未读，1 已读
    private int IsRead;

    public NoticeType() {
    }

    protected NoticeType(Parcel in) {
        _id = in.readString();
        Userid = in.readString();
        Title = in.readString();
        Content = in.readString();
        Type = in.readString();
        Time = in.readString();
        IsRead = in.readInt();
    }

    public static final Creator<NoticeType> CREATOR = new Creator<NoticeType>() {
        @Override
        public NoticeType createFromParcel(Parcel in) {
            return new NoticeType(in);
        }

        @Override
        public NoticeType[] newArray(int size) {
            return new NoticeType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(Userid);
        dest.writeString(Title);
        dest.writeString(Content);
        dest.writeString(Type);
        dest.writeString(Time);
        dest.writeInt(IsRead);
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getUserid() {
        return Userid;
    }

    public void setUserid(String userid) {
        Userid = userid;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public int getIsRead() {
        return IsRead;
    }

    public void setIsRead(int isRead) {
        IsRead = isRead;
    }
}
