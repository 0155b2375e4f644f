/*
 * Holds one review entry: nickname, last modified date, float score and comment text.
 */
package com.torlenor.bean;

public class AuthBean {
    private String NickName;

    private String LastModifiedDate;

    private float Score;

    private String Comment;
    
    public String getNickName() {
        return NickName;
    }

    public void setNickName(String NickName) {
        this.NickName = NickName;
    }

    public String getLastModifiedDate() {
        return LastModifiedDate;
    }

    /**
     * The setters for LastModifiedDate, Score and Comment are named setWriteTime, setDetail and
     * setContent, so anything binding by setter name must use these names.
     */
    public void setWriteTime(String LastModifiedDate) {
        this.LastModifiedDate = LastModifiedDate;
    }

    public float getScore() {
        return Score;
    }

    public void setDetail(float Score) {
        this.Score = Score;
    }

    public String getComment() {
        return Comment;
    }

    public void setContent(String Comment) {
        this.Comment = Comment;
    }

}
