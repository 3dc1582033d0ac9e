package com.telvovex.posonline.kashangke.entity;

/**
 * 设备记录消息（本地 RecordMsg_table 的一行）
 */
public class RecordEntity {
    private int TerId;
    private int Status;
    private int RecID;
    private int Item;
    private String SortID;
    private String FileName;
    private String Title;
    private String InsertTime;
    private String UpLoadTime;
    private long UploadTimeMil;
    private int IsRead;
    private String Content;

    public int getTerId() {
        return TerId;
    }

    public void setTerId(int terId) {
        TerId = terId;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public int getRecID() {
        return RecID;
    }

    public void setRecID(int recID) {
        RecID = recID;
    }

    public int getItem() {
        return Item;
    }

    public void setItem(int item) {
        Item = item;
    }

    public String getSortID() {
        return SortID;
    }

    public void setSortID(String sortID) {
        SortID = sortID;
    }

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getInsertTime() {
        return InsertTime;
    }

    public void setInsertTime(String insertTime) {
        InsertTime = insertTime;
    }

    public String getUpLoadTime() {
        return UpLoadTime;
    }

    public void setUpLoadTime(String upLoadTime) {
        UpLoadTime = upLoadTime;
    }

    public long getUploadTimeMil() {
        return UploadTimeMil;
    }

    public void setUploadTimeMil(long uploadTimeMil) {
        UploadTimeMil = uploadTimeMil;
    }

    public int getIsRead() {
        return IsRead;
    }

    public void setIsRead(int isRead) {
        IsRead = isRead;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }
}
