/*
 * Holds a result string, a curFile string and a long size, each with a plain getter and setter
 * that checks nothing.
 */
package com.torlenor.bean;

public class IRBean {

    private String result;

    private String curFile;

    private long size;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getCurFile() {
        return curFile;
    }

    public void setCurFile(String curFile) {
        this.curFile = curFile;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
