/*
 * Holds one news item or mail and carries it between screens through a Parcel. writeToParcel and
 * CREATOR.createFromParcel walk the same nineteen fields in the same order. The Parcel stores no
 * field names, so the two sequences must stay in step, or every value after the first mismatch
 * lands in the wrong field.
 */
package com.zenretix.likeStudy.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A news item or a headmaster mail (QueryNews). Parcelable, so a mail can be handed to
 * HeadmasterWebActivity whole. imageUrl and videoImageUrl are never null.
 */
public class Notice implements Parcelable {
    private String title;
    private String detail;
    private String description;
    /**
     * The body of a mail.
     */
    private String content;
    private long time;
    private int supportCount;
    private int newsId;
    private int readNum;
    private String contentType;
    private int type;
    private int isRead;
    private String audioUrl;
    private String videoUrl;
    private String userName;
    private String source;
    /**
     * The first picture of detail, or "".
     */
    private String imageUrl = "";
    /**
     * The video cover taken from detail, or "".
     */
    private String videoImageUrl = "";
    /**
     * May be null; the Parcel keeps a null list null rather than turning it into an empty one.
     */
    private ArrayList<String> imageUrls;
    /**
     * The replies to a mail; only their number is known.
     */
    private ArrayList<MailReply> replyList;

    public Notice() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setSupportCount(int supportCount) {
        this.supportCount = supportCount;
    }

    public int getNewsId() {
        return newsId;
    }

    public void setNewsId(int newsId) {
        this.newsId = newsId;
    }

    public void setReadNum(int readNum) {
        this.readNum = readNum;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVideoImageUrl() {
        return videoImageUrl;
    }

    public void setVideoImageUrl(String videoImageUrl) {
        this.videoImageUrl = videoImageUrl;
    }

    public void setImageUrls(ArrayList<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public ArrayList<MailReply> getReplyList() {
        return replyList;
    }

    public void setReplyList(ArrayList<MailReply> replyList) {
        this.replyList = replyList;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so this is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the wire format. A new field must be written at the matching place in
        // createFromParcel; reading a long as an int, for example, shifts every value after it.
        dest.writeString(title);
        dest.writeString(detail);
        dest.writeString(description);
        dest.writeString(content);
        dest.writeLong(time);
        dest.writeInt(supportCount);
        dest.writeInt(newsId);
        dest.writeInt(readNum);
        dest.writeString(contentType);
        dest.writeInt(type);
        dest.writeInt(isRead);
        dest.writeString(audioUrl);
        dest.writeString(videoUrl);
        dest.writeString(userName);
        dest.writeString(source);
        dest.writeString(imageUrl);
        dest.writeString(videoImageUrl);
        // A null list is written as a count of -1 and read back as null.
        dest.writeStringList(imageUrls);
        // Each reply is written as a presence marker plus its own content, which is empty. Three
        // replies therefore come back as three new MailReply objects: the count survives and
        // nothing else does.
        dest.writeTypedList(replyList);
    }

    public static final Creator<Notice> CREATOR = new Creator<Notice>() {
        @Override
        public Notice createFromParcel(Parcel in) {
            // Built with the empty constructor and then filled field by field. The "" defaults of
            // imageUrl and videoImageUrl are overwritten by whatever was written.
            Notice notice = new Notice();
            notice.title = in.readString();
            notice.detail = in.readString();
            notice.description = in.readString();
            notice.content = in.readString();
            notice.time = in.readLong();
            notice.supportCount = in.readInt();
            notice.newsId = in.readInt();
            notice.readNum = in.readInt();
            notice.contentType = in.readString();
            notice.type = in.readInt();
            notice.isRead = in.readInt();
            notice.audioUrl = in.readString();
            notice.videoUrl = in.readString();
            notice.userName = in.readString();
            notice.source = in.readString();
            notice.imageUrl = in.readString();
            notice.videoImageUrl = in.readString();
            notice.imageUrls = in.createStringArrayList();
            // MailReply.CREATOR rebuilds each element; any other creator would have to read
            // exactly what MailReply writes, which is nothing.
            notice.replyList = in.createTypedArrayList(MailReply.CREATOR);
            return notice;
        }

        @Override
        public Notice[] newArray(int size) {
            // Used by the platform to size arrays when a Notice[] is unparcelled.
            return new Notice[size];
        }
    };
}
